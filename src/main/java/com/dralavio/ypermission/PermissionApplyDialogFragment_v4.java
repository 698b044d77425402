package com.dralavio.ypermission;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/** Headless support fragment that requests permissions and removes itself on the answer. */
public class PermissionApplyDialogFragment_v4 extends Fragment {
    private static final int REQUEST_CODE = 0x51;
    private String[] permissions;
    private PermissionManager.b listener;

    static void request(FragmentManager manager, String[] permissions, PermissionManager.b listener) {
        PermissionApplyDialogFragment_v4 fragment = new PermissionApplyDialogFragment_v4();
        fragment.permissions = permissions;
        fragment.listener = listener;
        manager.beginTransaction().add(fragment, "PermissionApplyDialogFragment_v4").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // Re-created by the system without its request: nothing to answer.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        PermissionManager.b answer = listener;
        listener = null;
        PermissionManager.answer(this.permissions, grantResults, answer);
    }
}
