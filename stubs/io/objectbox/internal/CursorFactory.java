// Stand-in for ObjectBox's CursorFactory (io.objectbox:objectbox-java): creates an entity's generated cursor.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {
    Cursor<T> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore);
}
