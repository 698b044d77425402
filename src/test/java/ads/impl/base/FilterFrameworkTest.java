package ads.impl.base;

import static lanvivan.FromAppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zalsaza.gpuimagefilter.utils.FilterItem;
import com.zalsaza.gpuimagefilter.utils.FilterTemplates;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;

import lanvivan.AppTestRunner;
import z1.FilterCenter;

/** The filter registry: FilterCenter's store and events, routed by FilterDispatcher to the filters. */
@RunWith(AppTestRunner.class)
public class FilterFrameworkTest {
    static final String SOURCES = "{\"videos\":[\"/d/a.mp4\",\"/d/b.mp4\"],\"outWidth\":720,\"outHeight\":1280,"
            + "\"cliprects\":[{\"left\":0,\"top\":1,\"right\":1,\"bottom\":0}],"
            + "\"transitions\":[{\"transitionName\":\"fade\",\"duration\":500}]}";

    static TransitionEffectFilterParameter transition(String currentVideo) {
        TransitionEffectFilterParameter param = new TransitionEffectFilterParameter();
        param.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(1, SOURCES));
        param.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(32, currentVideo));
        return param;
    }

    @Test
    public void filterEventsReachTheFilterOfTheirTypeInTheGroup() {
        FilterCenter center = FilterCenter.getInstance();
        int group = center.createHandle().id();
        FilterDispatcher dispatcher = new FilterDispatcher(Looper.getMainLooper(), group);
        TransitionSourceFilter filter = new TransitionSourceFilter();
        dispatcher.addCallback(23, filter);

        int id = center.addFilterWithOptions(23, "{}", transition("/d/b.mp4"), 1, group);
        assertNull(filter.videoPaths);
        idle();
        assertEquals(Arrays.asList("/d/a.mp4", "/d/b.mp4"), filter.videoPaths);
        assertEquals(1, filter.currentVideoIndex);
        // a bare file name finds its clip too
        new TransitionSourceFilter().applyFilterInfo(transition("b.mp4"));

        assertEquals(-1, center.applyParams(7, transition("/d/a.mp4"), group));
        int stamp = center.applyParams(23, transition("/d/a.mp4"), group);
        assertTrue(stamp > 0);
        idle();
        assertEquals(0, filter.currentVideoIndex);
        // removing that parameter set leaves the first one
        center.removeFilterOne(group, id, stamp);
        idle();
        assertEquals(1, filter.currentVideoIndex);

        // a parameter set handed to the group's frame processor applies at once
        center.dispatchToProcessor(group, 23, 1024, "", transition("/d/a.mp4"));
        assertEquals(0, filter.currentVideoIndex);

        // removing all parameter sets is an update of the group's filter
        center.removeFilterAt(group, id);
        idle();
        assertTrue(filter.getFilterInfo().parameters.isEmpty());

        assertTrue(center.removeFilter(group, id));
        assertFalse(center.removeFilter(group, id));
        idle();
        assertNull(filter.videoPaths);

        // a filter announced removed from the group is told and dropped
        int again = center.addFilterWithOptions(23, "{}", transition("/d/b.mp4"), 1, group);
        idle();
        center.removeGroupFilter(group, again);
        idle();
        assertNull(filter.videoPaths);

        dispatcher.release();
        TransitionSourceFilter late = new TransitionSourceFilter();
        dispatcher.addCallback(23, late);
        center.addFilterWithOptions(23, "{}", transition("/d/b.mp4"), 1, group);
        idle();
        assertNull(late.videoPaths);
    }

    @Test
    public void groupsSaveAsTemplatesAndLoadBack() {
        FilterCenter center = FilterCenter.getInstance();
        int group = center.createHandle().id();
        center.addFilterWithOptions(23, "{\"k\":1}", transition("/d/b.mp4"), 4, group);
        BeautyFaceFilterParameter beauty = new BeautyFaceFilterParameter();
        beauty.beautyFaceLevel = 0.5f;
        beauty.startTime = 1000;
        beauty.endTime = 2000;
        center.addFilterWithOptions(5, null, beauty, 2, group);
        assertEquals(2, center.getFilterListById(group).size());

        String template = null;
        for (FilterTemplates.TemplateEntry entry : center.getAllTemplates()) {
            if (entry.group == group) {
                template = entry.config;
            }
        }
        int copy = center.createHandle().id();
        ArrayList<Integer> ids = center.addFiltersFromString(template, copy, true);
        assertEquals(2, ids.size());
        ArrayList<FilterItem> loaded = center.getFilterListById(copy);
        assertEquals(5, loaded.get(0).type);
        assertEquals(0.5f, ((BeautyFaceFilterParameter) loaded.get(0).parameters.firstEntry().getValue()).beautyFaceLevel, 0f);
        TransitionEffectFilterParameter restored = (TransitionEffectFilterParameter) loaded.get(1).parameters.firstEntry().getValue();
        assertEquals("{\"k\":1}", loaded.get(1).config);
        assertEquals(Arrays.asList("/d/a.mp4", "/d/b.mp4"), restored.videoPaths);
        assertEquals("fade", restored.transitions.get(0).transitionName);

        // only the parameter sets active in the range are loaded
        ArrayList<FilterItem> ranged = center.loadFilterObjects(template, 3000, 4000, center.createHandle().id());
        assertEquals(1, ranged.size());
        assertEquals(23, ranged.get(0).type);

        assertNull(center.addFiltersFromString("{not json", copy, true));

        // a template loaded with its own (older) ids moves no id back: a later filter gets a new one
        center.addFiltersFromString(template, center.createHandle().id(), false);
        int next = center.addFilterWithOptions(5, null, beauty, 2, copy);
        assertTrue(next > Collections.max(ids));
    }
}
