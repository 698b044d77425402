/*
 * Reports whether the call log provider returns a cursor for ID, number and type. The cursor is
 * handed to CursorReader.Reader and then closed, and only a null cursor gives false.
 */
package ads.impl.base;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.annotation.NonNull;

class CallLogProbe {

    static boolean canReadCallLog(@NonNull Context context) {
        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE
        };
        Cursor cursor = context.getContentResolver().query(
                CallLog.Calls.CONTENT_URI, projection, null, null, null
        );
        if (cursor != null) {
            try {
                CursorReader.Reader.read(cursor);
            } finally {
                // Closing in finally keeps the cursor from leaking when the read throws.
                cursor.close();
            }
            return true;
        } else {
            return false;
        }
    }

}
