package ads.impl.base;

/**
 * Text helpers of the analytics properties.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** The items' texts with the divider between them ("a,b" for {a, b} and ","). */
    public static String join(Object[] items, String divider) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(divider);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
}
