package com.yy.permission.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.yy.permission.sdk.action.ActionSequencer;
import com.yy.permission.sdk.onekeyfixpermissions.OneKeyProcessListener.RepairState;
import com.yy.permission.sdk.ui.view.PortalAnimationLayout;

import java.util.List;

import ads.impl.base.GuideConfig;
import ads.impl.base.R;

/**
 * The one-key repair screen (OneKeyRepairController): scans the session's permissions, and on a
 * tap of the portal walks the ungranted ones through their settings screens and guides, then
 * shows the result and reports it.
 *
 * Extras (OneKeyPermissionController): guide_type 1 or 2 (the repair mode), onekey_need_scan (0
 * walks every permission of the session unchecked), onekey_need_ui (0 starts the repair without
 * waiting for the tap), onekey_function (the feature named in the guide popups).
 */
public class OneKeyPermissionActivity extends Activity implements ActionSequencer.ActionListener {

    private static OnResultCallback resultCallback;

    private OneKeyPermissionController controller;
    private OneKeyRepairController repairController;
    private PortalAnimationLayout portalLayout;
    private ActionSequencer sequencer;
    private int total;
    private int repaired;
    private boolean waitingForUser;

    /** Who hears the result of the next repair. */
    public static void setResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_super_one_key_activity);
        View root = findViewById(R.id.one_key_root);
        portalLayout = (PortalAnimationLayout) findViewById(R.id.one_key_portal_layout);
        controller = OneKeyPermissionController.getInstance(this);
        repairController = OneKeyRepairController.getInstance();
        repairController.init(this, root);
        repairController.setBackgroundView(root);
        repairController.setRepairMode(getIntent().getIntExtra("guide_type", 1));
        repairController.setListener(new OnResultCallback() {
            @Override
            public void onResult(boolean success) {
                portalLayout.setOnInnerClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                if (resultCallback != null) {
                    resultCallback.onResult(success);
                }
            }
        });
        repairController.playPortalAnimation(new PortalAnimationLayout.PortalAnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDelay(long delay) {
            }
        }, null);
        if (getIntent().getIntExtra("onekey_need_scan", 1) == 1) {
            controller.startPermissionAction(this);
        } else {
            ActionSequencer.ActionListener.set(this);
            onScanFinished(controller.getPermissionList());
        }
    }

    @Override
    public void onScanFinished(List<GuideConfig> ungranted) {
        total = ungranted.size();
        sequencer = new ActionSequencer(this, ungranted, getIntent().getStringExtra("onekey_function"));
        if (total == 0) {
            finishRepair();
            return;
        }
        repairController.setWarningEnabled(true);
        repairController.setFailedCount(total);
        repairController.onStateChanged(RepairState.READY);
        if (getIntent().getIntExtra("onekey_need_ui", 1) == 0) {
            startRepair();
            return;
        }
        portalLayout.setOnInnerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRepair();
            }
        });
    }

    private void startRepair() {
        portalLayout.setOnInnerClickListener(null);
        repairController.onStateChanged(RepairState.REPAIRING);
        nextAction();
    }

    private void nextAction() {
        if (sequencer.next()) {
            waitingForUser = true;
        } else {
            finishRepair();
        }
    }

    /** Back from a permission's settings screen: check it and go on. */
    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForUser) {
            waitingForUser = false;
            nextAction();
        }
    }

    @Override
    public void onActionFinished(GuideConfig permission, boolean granted) {
        if (granted) {
            repaired++;
            repairController.updateProgress(repaired);
        }
        controller.setProgress(100 * (repaired) / Math.max(total, 1));
    }

    private void finishRepair() {
        boolean success = sequencer.getGrantedCount() == total;
        RepairState finalState = success ? RepairState.ALLSUCCESS : RepairState.MANUALLY;
        repairController.setRepairSuccess(success);
        repairController.setCurrentState(finalState);
        repairController.onStateChanged(finalState);
        repairController.onStateChanged(RepairState.REPAIROVER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActionSequencer.ActionListener.set(null);
        repairController.release();
    }

    public interface OnResultCallback {
        void onResult(boolean success);
    }

    public interface OnCompleteCallback {
        void onComplete();
    }
}
