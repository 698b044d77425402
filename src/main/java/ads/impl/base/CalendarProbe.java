/*
 * Reports whether the calendar provider answers a query for calendar IDs and names. A non-null
 * cursor is passed to CursorReader.Reader, closed, and counted as success, while a null cursor
 * gives false.
 */
package ads.impl.base;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;

class CalendarProbe {

    static boolean canReadCalendars(@NonNull Context context) {
        String[] projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.NAME
        };
        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI, projection, null, null, null
        );
        if (cursor != null) {
            try {
                // The cursor is closed in finally even if reading throws; exceptions from the
                // query or the read reach the caller.
                CursorReader.Reader.read(cursor);
            } finally {
                cursor.close();
            }
            return true;
        } else {
            return false;
        }
    }

}
