package ads.impl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.zalsaza.gpuimagefilter.utils.FilterItem;

import java.io.File;
import java.io.FileWriter;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import lanvivan.AppTestRunner;

/** The video filters' own logic up to the native effect engine, which is not loaded here. */
@RunWith(AppTestRunner.class)
public class VideoFilterTest {
    @Test
    public void transitionFilterTakesItsTransitionsFromItsParameters() {
        GLTransitionsFilter filter = new GLTransitionsFilter();
        FilterItem item = new FilterItem(23, null);
        TransitionEffectFilterParameter param = new TransitionEffectFilterParameter();
        param.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(1, "{\"videos\":[\"/d/a.mp4\",\"/d/b.mp4\",\"/d/c.mp4\"],"
                + "\"transitions\":[{\"transitionName\":\"fade\",\"duration\":500},{\"transitionName\":\"wipe\",\"duration\":800}]}"));
        item.addParams(param);
        filter.onAdd(item);
        assertEquals(Arrays.asList(500000, 800000), filter.sendVideoPaths());
        assertEquals(1_300_000L, filter.getTransitionOffsetUs(2));
        TransitionFunction none = new TransitionFunction();
        none.transitionName = "";
        assertFalse(filter.checkTransitions(Collections.singletonList(none)));
    }

    @Test
    public void maskFilterReadsItsSlotsFromTheEffectsUiConfig() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mask");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "uiinfo.conf"))) {
            out.write("{\"videoConfig\":{\"cameraIndex\":0,\"mergedVideo\":{\"url\":\"m.mp4\","
                    + "\"videoConfig\":{\"rect\":[{\"x\":0,\"y\":0,\"width\":360,\"height\":640}]}}}}");
        }
        MaskVideoFilter filter = new MaskVideoFilter();
        filter.init(RuntimeEnvironment.getApplication(), 720, 1280, false, 1);
        PressedMaskVideoFilterParameter param = new PressedMaskVideoFilterParameter();
        param.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(1, dir + "/mask.json"));
        FilterItem item = new FilterItem(22, null);
        item.addParams(param);
        // the effect is then created by the native engine
        assertThrows(UnsatisfiedLinkError.class, () -> filter.onAdd(item));
        assertEquals(dir + "/m.mp4", filter.mergedVideoPath);
        assertEquals(360, filter.mOutputWidth);
        assertEquals(640, filter.mOutputHeight);
    }
}
