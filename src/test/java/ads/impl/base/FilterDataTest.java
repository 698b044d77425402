package ads.impl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.RectF;

import com.zalsaza.gpuimagefilter.utils.FilterHelper;
import com.zalsaza.gpuimagefilter.utils.FilterItem;
import com.zalsaza.gpuimagefilter.utils.FrameEntry;
import com.zalsaza.gpuimagefilter.utils.FrameIndex;
import com.zalsaza.gpuimagefilter.utils.FrameTimeIndex;
import com.zalsaza.gpuimagefilter.utils.KeyedMap;
import com.zalsaza.gpuimagefilter.utils.TimestampIndex;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import lanvivan.AppTestRunner;

/** Parameter sets in JSON, and the timing helpers the filters rely on. */
@RunWith(AppTestRunner.class)
public class FilterDataTest {
    private static <T extends FilterInfo> T roundTrip(T info) throws Exception {
        JSONObject json = new JSONObject();
        info.marshall(json);
        T back = (T) info.getClass().newInstance();
        back.unmarshall(new JSONObject(json.toString()));
        return back;
    }

    @Test
    public void parameterSetsSurviveJsonAndCopy() throws Exception {
        DoubleColorTableFilterParameter tables = new DoubleColorTableFilterParameter();
        tables.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(1, new String[]{"/lut/a.png", "/lut/b.png"}));
        tables.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(32, 0.25f));
        tables.uiConf.put(3, 0.5f);
        tables.startTime = 100;
        DoubleColorTableFilterParameter tablesBack = roundTrip(tables);
        assertEquals("/lut/b.png", tablesBack.colorTableParam2);
        assertEquals(0.25f, tablesBack.ratio, 0f);
        assertEquals(0.5f, tablesBack.uiConf.get(3), 0f);
        assertEquals(100, tablesBack.startTime);
        assertEquals(1 | 32, tables.copy().opType);

        PressedDecodedVideoFilterParameter decoded = new PressedDecodedVideoFilterParameter();
        decoded.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(1, "/fx/e.json"));
        decoded.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(64, "[{\"a\":\"/v/1.mp4\",\"b\":3000}]"));
        PressedDecodedVideoFilterParameter decodedBack = roundTrip(decoded);
        assertEquals("/fx/e.json", decodedBack.effectPath);
        assertEquals("/v/1.mp4", decodedBack.segments.get(0).label);
        assertEquals(3000, decodedBack.segments.get(0).timeMs);

        PressedMaskVideoFilterParameter mask = new PressedMaskVideoFilterParameter();
        mask.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(1, "/fx/mask.json"));
        mask.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(0x100, 1500L));
        assertEquals(1500L, ((PressedMaskVideoFilterParameter) mask.copy()).maskMode);
        assertEquals("/fx/mask.json", roundTrip(mask).maskEffectPath);
        // a set whose table or path was never given reads back without it
        assertNull(roundTrip(new ColorTableFilterParameter()).colorTable);
        assertNull(roundTrip(new PressedMaskVideoFilterParameter()).maskEffectPath);

        EffectFilterParameter effect = new EffectFilterParameter();
        effect.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(1, "/fx/o.ofeffect"));
        effect.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(32, 1));
        EffectFilterParameter effectBack = roundTrip(effect);
        assertEquals("/fx/o.ofeffect", effectBack.effectParam);
        assertEquals(1, effectBack.supportSeeking);

        TransitionEffectFilterParameter transition = FilterFrameworkTest.transition("/d/a.mp4");
        transition.applyEntry(new AbstractMap.SimpleEntry<Integer, Object>(0x200, "{\"gl_functions\":[]}"));
        TransitionEffectFilterParameter transitionBack = roundTrip(transition);
        assertEquals("{\"gl_functions\":[]}", transitionBack.transitionFuncsJson);
        assertEquals(500, transitionBack.transitions.get(0).duration);
        assertEquals(new Point(720, 1280), transitionBack.clipSize);
        assertEquals(new RectF(0, 1, 1, 0), transitionBack.clipRects.get(0));
        assertEquals("/d/a.mp4", ((TransitionEffectFilterParameter) transition.copy()).getVideoPath());
    }

    @Test
    public void timingHelpers() {
        long stamp = (7L << 32) | 0x80000001L;
        assertEquals(stamp, FilterHelper.packInts(FilterHelper.lowInt(stamp), FilterHelper.highInt(stamp)));

        LinkedHashMap<String, TimeRange> clips = new LinkedHashMap<String, TimeRange>();
        for (String name : new String[]{"/a.mp4", "/b.mp4"}) {
            TimeRange range = new TimeRange();
            range.mEndDts = name.equals("/a.mp4") ? 100 : 50;
            clips.put(name, range);
        }
        LinkedHashMap<String, TimeRange> joined = FilterHelper.offsetTimeRanges(clips);
        assertEquals(100, joined.get("/b.mp4").mStartDts);
        assertEquals(150, joined.get("/b.mp4").mEndDts);
        assertEquals(0, FilterHelper.findRangeIndex(clips, 100));
        assertEquals(1, FilterHelper.findRangeIndex(clips, 120));
        assertEquals(-1, FilterHelper.findRangeIndex(clips, 200));

        LinkedHashMap<Integer, RectF> rects = new LinkedHashMap<Integer, RectF>();
        rects.put(10, new RectF(0, 0, 1, 1));
        rects.put(20, new RectF(0, 0, 2, 2));
        assertNull(FilterHelper.findRect(rects, 5));
        assertEquals(new RectF(0, 0, 1, 1), FilterHelper.findRect(rects, 19));
        assertEquals(1, FilterHelper.findRectIndex(rects, 25));

        assertNull(FilterHelper.parseVideos("{}"));
        assertNull(FilterHelper.parseOutSize("{\"outWidth\":720}"));

        FrameTimeIndex times = new FrameTimeIndex();
        times.frames = Arrays.asList(new FrameEntry(0), new FrameEntry(33), new FrameEntry(66));
        assertEquals(2, times.findNearest(50).index);
        assertEquals(0, times.findNearest(10).index);
        assertFalse(times.findNearest(200).found);
        TimestampIndex stamps = new TimestampIndex();
        FrameIndex frames = new FrameIndex();
        frames.entries = new ArrayList<FrameIndex.FrameEntry>();
        for (long pts : new long[]{0, 33}) {
            FrameIndex.FrameEntry entry = new FrameIndex.FrameEntry();
            entry.index = 1;
            entry.pts = pts;
            frames.insertEntry(entry, frames.entries.size());
        }
        stamps.entries = frames.entries;
        assertTrue(stamps.findNearest(20).found);
        assertEquals(0, stamps.findNearest(0).index);
        assertFalse(frames.findNearestDefault(20).found);
        assertEquals(1, frames.findNearestWithin(30, 10).index);
    }

    private static BaseFilter filterWith(String groupId, long start, long end) {
        BaseFilter filter = new BaseFilter();
        FilterItem item = new FilterItem(5, null);
        item.groupId = groupId;
        BeautyFaceFilterParameter param = new BeautyFaceFilterParameter();
        param.stamp = 1;
        param.startTime = start;
        param.endTime = end;
        item.addParams(param);
        filter.onAdd(item);
        return filter;
    }

    @Test
    public void selectorAppliesEveryUngroupedFilterAndTheNewestOfEachGroup() {
        KeyedMap<Integer, BaseFilter> filters = new KeyedMap<Integer, BaseFilter>();
        filters.put(1, 0, filterWith("-1", -1, -1));
        filters.put(2, 0, filterWith("-1", 0, 500));
        filters.put(3, 0, filterWith("looks", 0, 2000));
        filters.put(4, 0, filterWith("looks", 0, 1000));
        VideoFilterSelector selector = new VideoFilterSelector(filters);
        for (int id = 1; id <= 4; id++) {
            selector.addFilterId(id);
        }
        YYMediaSample sample = new YYMediaSample();
        sample.mTimestampMs = 800;
        selector.processMediaSample(sample, null);
        assertEquals(Arrays.asList(1, 4), sample.mApplyFilterIDs);
        selector.removeFilterId(4);
        sample.mTimestampMs = 400;
        selector.processMediaSample(sample, null);
        assertEquals(Arrays.asList(2, 1, 3), sample.mApplyFilterIDs);
    }
}
