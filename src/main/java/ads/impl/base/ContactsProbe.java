/*
 * Reports whether the contacts provider returns a cursor over phone-number rows with ID and
 * number. The cursor is read through CursorReader.Reader and closed, and only a null cursor yields
 * false. Exceptions from the query are not caught here and reach the caller.
 */
package ads.impl.base;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

class ContactsProbe {

    @SuppressWarnings({"ConstantConditions"})
    static boolean canReadContacts(@NonNull Context context) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null
        );
        if (cursor != null) {
            try {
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
