package ads.impl.base;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * A table of the category's children vector; read through FbCategoryTable.
 */
public final class FbChildTable extends Table {
    public FbChildTable assign(int _i, ByteBuffer _bb) { __reset(_i, _bb); return this; }
}
