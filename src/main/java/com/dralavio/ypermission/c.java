package com.dralavio.ypermission;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/** Headless framework fragment that requests permissions for a plain Activity. */
public class c extends Fragment {
    private static final int REQUEST_CODE = 0x51;
    private String[] permissions;
    private PermissionManager.b listener;

    static void request(FragmentManager manager, String[] permissions, PermissionManager.b listener) {
        c fragment = new c();
        fragment.permissions = permissions;
        fragment.listener = listener;
        manager.beginTransaction().add(fragment, "PermissionApplyFragment").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        PermissionManager.b answer = listener;
        listener = null;
        PermissionManager.answer(this.permissions, grantResults, answer);
    }
}
