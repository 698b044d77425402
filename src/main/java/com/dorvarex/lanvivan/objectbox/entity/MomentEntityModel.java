/*
 * Builds the binary ObjectBox schema for MomentEntity and wraps it in a BoxStoreBuilder registered
 * with MomentEntity_'s entity info. buildModelBytes declares one entity with twelve properties.
 * Each element carries a local id and a long unique id, and those local ids must stay equal to the
 * ones MomentEntity_ and MomentEntityCursor use.
 */
package com.dorvarex.lanvivan.objectbox.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MomentEntityModel {

    public static BoxStoreBuilder createModel() {
        BoxStoreBuilder modelBuilder = new BoxStoreBuilder(buildModelBytes());
        modelBuilder.entity(MomentEntity_.__INSTANCE);
        return modelBuilder;
    }


    private static byte[] buildModelBytes() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last-id calls record the highest ids in use together with their unique ids; 0 with
        // 0L means no index or relation exists.
        modelBuilder.lastEntityId(1, 6012673310391902193L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MomentEntity");
        // lastPropertyId 12 must name the highest property id, which belongs to selected, with the
        // same unique id.
        entityBuilder.id(1, 6012673310391902193L).lastPropertyId(12, 7470384114013088784L);

        entityBuilder.property("id", 6/*LONG*/).id(1, 5286277624228506491L).flags(1/*ID*/);
        // Flag 4 is set on every long and int property and on no string property.
        entityBuilder.property("time", 6/*LONG*/).id(2, 8982155799978948701L).flags(4);
        entityBuilder.property("fileName", 9/*STRING*/).id(3, 868278723556988517L);
        entityBuilder.property("path", 9/*STRING*/).id(4, 5235807943390437785L);
        entityBuilder.property("duration", 6/*LONG*/).id(5, 4987897602715185543L).flags(4);
        // Property ids do not follow declaration order: coverPath is 7, coverName 10 and quality
        // 8, while type, declared later, has 6.
        entityBuilder.property("coverPath", 9/*STRING*/).id(7, 2542574310374695253L);
        entityBuilder.property("coverName", 9/*STRING*/).id(10, 9131823159724879946L);
        entityBuilder.property("quality", 9/*STRING*/).id(8, 1803165936948689993L);
        entityBuilder.property("size", 6/*LONG*/).id(9, 3795318645391106228L).flags(4);
        entityBuilder.property("type", 5/*INT*/).id(6, 2527208780544662674L).flags(4);
        entityBuilder.property("editState", 5/*INT*/).id(11, 1696728177061781842L).flags(4);
        entityBuilder.property("selected", 5/*INT*/).id(12, 7470384114013088784L).flags(4);
        entityBuilder.entityDone();
        return modelBuilder.build();
    }
}
