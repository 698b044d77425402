package ads.impl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.flatbuffers.FlatBufferBuilder;

import org.junit.Test;

public class FbTablesTest {

    @Test
    public void appTableRoundTripsItsFieldsCategoriesAndInlineStructs() {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int title = builder.createString("maps");
        FbCategoryTable.startCategoryTable(builder);
        FbCategoryTable.addTitle(builder, title);
        FbCategoryTable.addRank(builder, 4294967295L);
        int category = FbCategoryTable.endCategoryTable(builder);
        int items = FbAppTable.createItemsVector(builder, new int[]{category});
        int name = builder.createString("helper");
        FbAppTable.startAppTable(builder);
        FbAppTable.addVersion(builder, 0x1FFFFFFFFL);
        FbAppTable.addName(builder, name);
        FbAppTable.addItems(builder, items);
        FbAppTable.addIcon(builder, FbStatsTable.createStats(builder, -1L, 123L));
        FbAppTable.finishAppTableBuffer(builder, FbAppTable.endAppTable(builder));

        FbAppTable app = FbAppTable.getRootAsAppTable(builder.dataBuffer());
        assertEquals(0xFFFFFFFFL, app.getVersion());
        assertEquals("helper", app.getName());
        assertEquals(0L, app.getSize());
        assertEquals(1, app.getItemsLength());
        assertEquals("maps", app.getItems(0).getTitle());
        assertEquals(4294967295L, app.getItems(0).getRank());
        assertEquals(0, app.getItems(0).getTagsLength());
        assertEquals(4294967295L, app.getIcon().getLowWord());
        assertEquals(123L, app.getIcon().getTimestamp());
        assertNull(app.getBanner());
    }
}
