/*
 * Writes MomentEntity objects into an ObjectBox store through the library's native collect calls,
 * and supplies the id reader and cursor factory the library uses. The static fields cache property
 * ids and the id getter from MomentEntity_ when the class loads. The nested factory is what
 * MomentEntity_ hands the library for creating a cursor within a transaction. put sends the four
 * path and name strings first, then sends quality and every numeric property in a second call that
 * also returns the stored id.
 */
package com.dorvarex.lanvivan.objectbox.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class MomentEntityCursor extends Cursor {
    private final static MomentEntity_.MomentEntityIdGetter ID_GETTER = MomentEntity_.__ID_GETTER;

    /**
     * Each id is the property id from MomentEntity_, which must equal the one MomentEntityModel
     * declares; for example, coverPath is 7 in both.
     */
    private final static int __ID_time = MomentEntity_.time.id;
    private final static int __ID_fileName = MomentEntity_.fileName.id;
    private final static int __ID_path = MomentEntity_.path.id;
    private final static int __ID_duration = MomentEntity_.duration.id;
    private final static int __ID_coverPath = MomentEntity_.coverPath.id;
    private final static int __ID_coverName = MomentEntity_.coverName.id;
    private final static int __ID_quality = MomentEntity_.quality.id;
    private final static int __ID_size = MomentEntity_.size.id;
    private final static int __ID_type = MomentEntity_.type.id;
    private final static int __ID_editState = MomentEntity_.editState.id;
    private final static int __ID_selected = MomentEntity_.selected.id;

    public MomentEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MomentEntity_.__INSTANCE, boxStore);
    }

    // Library hook that stores the entity
    @Override
    public long put(Object entity) {
        return put((MomentEntity) entity);
    }

    // Library hook that reads the entity's id
    @Override
    public long getId(Object entity) {
        return getId((MomentEntity) entity);
    }

    public final long getId(MomentEntity entity) {
        return ID_GETTER.getId(entity);
    }

    public final long put(MomentEntity entity) {
        String fileName = entity.getFileName();
        // A null string is paired with id 0 instead of its property id, which marks that slot as
        // unused for this call.
        int __id3 = fileName != null ? __ID_fileName : 0;
        String path = entity.getPath();
        int __id4 = path != null ? __ID_path : 0;
        String coverPath = entity.getCoverPath();
        int __id7 = coverPath != null ? __ID_coverPath : 0;
        String coverName = entity.getCoverName();
        int __id10 = coverName != null ? __ID_coverName : 0;
        // This call must run before the call that passes the entity's id, because only that later
        // call completes the put and returns an id.
        collect400000(cursor, 0, 1, __id3, fileName, __id4, path, __id7, coverPath,
                __id10, coverName);
        String quality = entity.getQuality();
        int __id8 = quality != null ? __ID_quality : 0;
        long __id = entity.getId();
        // Unused string slots get id 0 and null, and the trailing unused numeric slots get 0.
        // Every numeric property is sent with its real id, so a zero value is still written.
        long __assignedId = collect313311(cursor, __id, 2, __id8, quality, 0, null, 0, null,
                0, null, __ID_time, entity.getTime(), __ID_duration, entity.getDuration(),
                __ID_size, entity.getSize(), __ID_type, entity.getType(), __ID_editState,
                entity.getEditState(), __ID_selected, entity.getSelected(), 0, 0, 0, 0);
        // The assigned id is written back so the object now carries the id the store chose, for
        // example when it was new.
        entity.setId(__assignedId);
        return __assignedId;
    }

    /**
     * Builds one cursor for each native cursor handle and transaction that the library passes in.
     */
    @Internal
    static final class MomentEntityCursorFactory implements CursorFactory<MomentEntity> {
        @Override
        public Cursor<MomentEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new MomentEntityCursor(tx, cursor, boxStore);
        }
    }


}
