package com.yy.permission.sdk.onekeyfixpermissions;

/**
 * Follows the states of a one-key fix.
 */
public interface OneKeyProcessListener {

    void onStateChanged(RepairState state);

    enum RepairState {
        /** scanned: problems found, waiting for the user */
        READY,
        /** walking the permissions through their guides */
        REPAIRING,
        /** done; the final state (ALLSUCCESS or MANUALLY) says how */
        REPAIROVER,
        /** some permissions are still off and must be switched on by hand */
        MANUALLY,
        /** every permission is on */
        ALLSUCCESS
    }
}
