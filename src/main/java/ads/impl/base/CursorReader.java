package ads.impl.base;

import android.database.Cursor;

/**
 * Reads a probe's cursor through, so a ROM that hands back a cursor but denies the data fails
 * while reading rather than passing.
 */
public class CursorReader {

    public static class Reader {
        public static void read(Cursor cursor) {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    cursor.getString(i);
                }
            }
        }
    }
}
