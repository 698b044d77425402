package com.dorvarex.lanvivan.objectbox.entity;

import io.objectbox.f;

public class MomentEntityModel {

    /**
     * Builds the model from the serialized bytes and registers the MomentEntity_ metadata with it.
     */
    public static io.objectbox.b createModel() {
        io.objectbox.b modelBuilder = new io.objectbox.b(buildModelBytes());
        modelBuilder.a(MomentEntity_.__INSTANCE);
        return modelBuilder;
    }


    private static byte[] buildModelBytes() {
        f modelBuilder = new f();
        // Entity id 1 and this uid must match the entity header below and __ENTITY_ID.
        modelBuilder.a(1, 6012673310391902193L);
        modelBuilder.b(0, 0L);
        modelBuilder.c(0, 0L);

        f.a entityBuilder = modelBuilder.a("MomentEntity");
        // Property id 12 with this uid is the highest one, the same as selected's.
        entityBuilder.a(1, 6012673310391902193L).b(12, 7470384114013088784L);

        // Every property id and type here must agree with the matching Property in MomentEntity_.
        entityBuilder.a("id", 6/*LONG*/).a(1, 5286277624228506491L).b(5);
        entityBuilder.a("time", 6/*LONG*/).a(2, 8982155799978948701L).b(4);
        entityBuilder.a("fileName", 9/*STRING*/).a(3, 868278723556988517L);
        entityBuilder.a("path", 9/*STRING*/).a(4, 5235807943390437785L);
        entityBuilder.a("duration", 6/*LONG*/).a(5, 4987897602715185543L).b(4);
        entityBuilder.a("coverPath", 9/*STRING*/).a(7, 2542574310374695253L);
        entityBuilder.a("coverName", 9/*STRING*/).a(10, 9131823159724879946L);
        entityBuilder.a("quality", 9/*STRING*/).a(8, 1803165936948689993L);
        entityBuilder.a("size", 6/*LONG*/).a(9, 3795318645391106228L).b(4);
        entityBuilder.a("type", 5/*INT*/).a(6, 2527208780544662674L).b(4);
        entityBuilder.a("editState", 5/*INT*/).a(11, 1696728177061781842L).b(4);
        entityBuilder.a("selected", 5/*INT*/).a(12, 7470384114013088784L).b(4);
        entityBuilder.b();
        return modelBuilder.a();
    }
}
