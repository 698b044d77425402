/*
 * Describes MomentEntity to ObjectBox: its names, entity id, Property objects, id property, id
 * getter and cursor factory. Static fields initialize in source order, so __INSTANCE exists before
 * the Property fields that take it as their owner. MomentEntityCursor reads property ids and
 * __ID_GETTER from here, and MomentEntityModel registers __INSTANCE with the store builder.
 */
package com.dorvarex.lanvivan.objectbox.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class MomentEntity_ implements EntityInfo<MomentEntity> {

    public static final String __DB_NAME = "MomentEntity";
    /**
     * Must match the entity id 1 given in MomentEntityModel.
     */
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "MomentEntity";

    public static final Class<MomentEntity> __ENTITY_CLASS = MomentEntity.class;
    public static final CursorFactory<MomentEntity> __CURSOR_FACTORY = new MomentEntityCursor.MomentEntityCursorFactory();
    @Internal
    static final MomentEntityIdGetter __ID_GETTER = new MomentEntityIdGetter();
    public static final MomentEntity_ __INSTANCE = new MomentEntity_();

    /**
     * Arguments are owner, ordinal, property id, Java type and name; for id, true marks the id
     * property and the last argument is its database name.
     */
    public static final Property<MomentEntity> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<MomentEntity> time = new Property<>(__INSTANCE, 1, 2, long.class, "time");
    public static final Property<MomentEntity> fileName = new Property<>(__INSTANCE, 2, 3, String.class, "fileName");
    public static final Property<MomentEntity> path = new Property<>(__INSTANCE, 3, 4, String.class, "path");
    public static final Property<MomentEntity> duration = new Property<>(__INSTANCE, 4, 5, long.class, "duration");
    /**
     * From here on, ordinal and property id differ; coverPath has ordinal 5 but id 7, and the
     * cursor's collect calls use the id.
     */
    public static final Property<MomentEntity> coverPath = new Property<>(__INSTANCE, 5, 7, String.class, "coverPath");
    public static final Property<MomentEntity> coverName = new Property<>(__INSTANCE, 6, 10, String.class, "coverName");
    public static final Property<MomentEntity> quality = new Property<>(__INSTANCE, 7, 8, String.class, "quality");
    public static final Property<MomentEntity> size = new Property<>(__INSTANCE, 8, 9, long.class, "size");
    public static final Property<MomentEntity> type = new Property<>(__INSTANCE, 9, 6, int.class, "type");
    public static final Property<MomentEntity> editState = new Property<>(__INSTANCE, 10, 11, int.class, "editState");
    public static final Property<MomentEntity> selected = new Property<>(__INSTANCE, 11, 12, int.class, "selected");

    /**
     * Order follows the ordinals 0 to 11, so the element at index i is the property with ordinal
     * i.
     */
    @SuppressWarnings("unchecked")
    public static final Property<MomentEntity>[] __ALL_PROPERTIES = new Property[]{
            id,
            time,
            fileName,
            path,
            duration,
            coverPath,
            coverName,
            quality,
            size,
            type,
            editState,
            selected
    };

    public static final Property<MomentEntity> __ID_PROPERTY = id;

    @Internal
    static final class MomentEntityIdGetter implements IdGetter<MomentEntity> {

        @Override
        public long getId(MomentEntity object) {
            return object.getId();
        }
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<MomentEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<MomentEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MomentEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MomentEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MomentEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
