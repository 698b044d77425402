// Stand-in for the athena SDK's emptiness checks (tv.athena.util.i, not served).
package tv.athena.util;

public final class i {

    private i() {
    }

    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean a(Object[] items) {
        return items == null || items.length == 0;
    }
}
