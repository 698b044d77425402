// Stand-in for the athena SDK's locale helper (tv.athena.util.e, not served).
package tv.athena.util;

import java.util.Locale;

public final class e {

    private e() {
    }

    /** The device's country code. */
    public static String b() {
        return Locale.getDefault().getCountry();
    }
}
