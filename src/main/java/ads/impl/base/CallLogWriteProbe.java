/*
 * Tests call-log write access by inserting an incoming-call row for number "1" and checking that
 * the provider returns a positive row ID. The finally block deletes rows with that number whether
 * the insert succeeded or threw.
 */
package ads.impl.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.support.annotation.NonNull;

class CallLogWriteProbe {

    static boolean canWriteCallLog(@NonNull Context context) {
        ContentResolver resolver = context.getContentResolver();
        String number = "1";
        try {
            ContentValues cv = new ContentValues();
            cv.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            cv.put(CallLog.Calls.NUMBER, number);
            cv.put(CallLog.Calls.DATE, 20080808);
            cv.put(CallLog.Calls.NEW, "0");
            // parseId reads the trailing ID segment of the returned URI.
            return ContentUris.parseId(resolver.insert(CallLog.Calls.CONTENT_URI, cv)) > 0;
        } finally {
            // The delete matches on number alone, so any existing rows with number "1" are removed
            // as well.
            resolver.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{number});
        }
    }

}
