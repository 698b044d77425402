// Stand-in for ObjectBox's BoxStoreBuilder (io.objectbox:objectbox-java): configures and opens a BoxStore.
// Used instead of ObjectBox on Arm machines, for which no native library is served (see README).
package io.objectbox;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    /** The store's folder name, as ObjectBox names it. */
    public static final String DEFAULT_NAME = "objectbox";

    final byte[] model;
    final List<EntityInfo<?>> entityInfoList = new ArrayList<>();
    private File baseDirectory;

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    /** The store lives in <filesDir>/objectbox/objectbox, as ObjectBox places it on Android. */
    public BoxStoreBuilder androidContext(Object context) {
        baseDirectory = new File(((Context) context).getFilesDir(), DEFAULT_NAME);
        return this;
    }

    /** Kept for the call only: the stand-in has no native library to load. */
    public BoxStoreBuilder androidReLinker(Object reLinkerInstance) {
        return this;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entityInfoList.add(entityInfo);
    }

    public BoxStore build() {
        return new BoxStore(this, new File(baseDirectory, DEFAULT_NAME));
    }
}
