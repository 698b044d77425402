/*
 * Holds a static, mutable list of brand and model pairs plus two checks against the running
 * device's Build values. One check matches a single hard-coded model string, and the other scans
 * the list. The loaded flag is exposed but not read in this code.
 */
package ads.impl.base;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceBlocklist {
    public static List<String[]> blockedDevices = new ArrayList<>();
    public static boolean loaded = false;

    public DeviceBlocklist() {
    }
	
    static class R9sModelCheck {
        static final String MODEL = "OPPO R9S";

        @SuppressWarnings({"ConstantConditions"})
        static boolean isR9s() {
            // Upper-casing here uses the default locale, unlike the Locale.ROOT used in the list
            // check.
            String mModel = Build.MODEL.toUpperCase();

            byte match = -1;
            // String switch form: hashCode selects the case and equals confirms it, then control
            // falls through to default, where match 0 returns true.
            switch(mModel.hashCode()) {
                case 593237644:
                    if (mModel.equals("OPPO R9S")) {
                        match = 0;
                    }
                default:
                    switch(match) {
                        case 0:
                            return true;
						
                        default:
                            return false;
                    }
            }
        }
    }

    static class BlocklistCheck {

        static boolean isListedDevice() {
            // A null list is replaced with an empty one, and the method returns false.
            if (blockedDevices == null) {
                blockedDevices = new ArrayList<>();
            } else {
                for (String[] deviceIds : blockedDevices) {
                    // Entries must have exactly two upper-case elements, brand then model; for
                    // example, {"BRAND","MODEL"} matches only when both Build values upper-case to
                    // those strings.
                    if (deviceIds.length == 2 && TextUtils.equals(deviceIds[0], Build.BRAND.toUpperCase(Locale.ROOT)) && TextUtils.equals(deviceIds[1], Build.MODEL.toUpperCase(Locale.ROOT))) {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
