package common;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import ads.impl.base.RomDetector;
import ads.impl.base.RomInfoManager;

/**
 * OEM ROMs are those the ROM rule file matches; on them the accessibility settings are opened
 * together with the step guide.
 */
public class OemSettingsHelper {

    public static boolean isOemDevice() {
        return RomDetector.getRomId() != RomInfoManager.DEFAULT_ROM_ID;
    }

    public static Intent getSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }
}
