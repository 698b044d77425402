/*
 * Static helpers for a filter pipeline, holding no state. They wrap GL texture ids in arrays of
 * RGBA 2D region descriptors and read output size, video paths and clip rectangles from a JSON
 * config string with Gson. They also lay per-clip time ranges end to end and find which range or
 * rectangle applies at a timestamp or frame index. The lookups walk LinkedHashMap insertion order,
 * so entries must be inserted in ascending order for the results to hold.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elbedex.ElbeDex;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterHelper {

    // Texture descriptor fields: c = format, d = width, e = height, b = target, a = texture id.
    public static ElbeDex.Region[] fromSample(YYMediaSample sample) {
        // A null sample gives null rather than an array, so callers check before indexing.
        if (sample == null) {
            return null;
        }

        // The result is one descriptor sized from the sample and pointing at the sample's current
        // texture.
        ElbeDex.Region[] regions = new ElbeDex.Region[1];
        regions[0] = new ElbeDex.Region();
        regions[0].format = GLES20.GL_RGBA;
        regions[0].width = sample.mWidth;
        regions[0].height = sample.mHeight;
        regions[0].target = GLES20.GL_TEXTURE_2D;
        regions[0].textureId = sample.mTextureId;
        return regions;

    }

    /**
     * Builds the same single descriptor as fromSample, with size and id passed in directly; it
     * never returns null.
     */
    public static ElbeDex.Region[] fromTexture(int width, int height, int textureid) {
        ElbeDex.Region[] regions = new ElbeDex.Region[1];
        regions[0] = new ElbeDex.Region();
        regions[0].format = GLES20.GL_RGBA;
        regions[0].width = width;
        regions[0].height = height;
        regions[0].target = GLES20.GL_TEXTURE_2D;
        regions[0].textureId = textureid;
        return regions;
    }

    public static ElbeDex.Region[] fromTextures(int[] textureIds, YYMediaSample sample) {
        if (sample == null) {
            return null;
        }
        int index = 0;
        // There is one slot per extra texture plus a final one for the sample's own texture, all
        // using the sample's size. If mTextureId is -1 that last slot stays null, so the array
        // ends with a null entry.
        ElbeDex.Region[] regions = new ElbeDex.Region[textureIds.length+  1];
        for (int texId : textureIds) {
            regions[index] = new ElbeDex.Region();
            regions[index].format = GLES20.GL_RGBA;
            regions[index].width = sample.mWidth;
            regions[index].height = sample.mHeight;
            regions[index].target = GLES20.GL_TEXTURE_2D;
            regions[index].textureId = texId;
            index++;
        }

        if (sample.mTextureId != -1) {
            regions[index] = new ElbeDex.Region();
            regions[index].format = GLES20.GL_RGBA;
            regions[index].width = sample.mWidth;
            regions[index].height = sample.mHeight;
            regions[index].target = GLES20.GL_TEXTURE_2D;
            regions[index].textureId = sample.mTextureId;
        }

        return regions;
    }

    /**
     * The config root must be a JSON object. A missing "videos" key gives null. The array is
     * turned back into text and read by Gson as a string list, e.g. {"videos":["a.mp4","b.mp4"]}
     * gives [a.mp4, b.mp4].
     */
    public static ArrayList<String> parseVideos(String filterconfig) {
        JsonParser pser = new JsonParser();
        JsonElement je = pser.parse(filterconfig);

        JsonObject oe = je.getAsJsonObject();
        JsonArray videos = oe.getAsJsonArray("videos");
        String videosDesc = null;
        if (videos != null) {
            Gson gson = new Gson();
            videosDesc = videos.toString();
            ArrayList<String> videolist = gson.fromJson(videosDesc, new TypeToken<List<String>>() {
            }.getType());
            return videolist;
        }
        return null;
    }

    public static Point parseOutSize(String filterconfig) {
        JsonParser pser = new JsonParser();
        JsonElement je = pser.parse(filterconfig);

        JsonObject oe = je.getAsJsonObject();
        // Both keys must be present, otherwise the result is null; e.g.
        // {"outWidth":720,"outHeight":1280} gives Point(720, 1280).
        if (oe.get("outWidth") != null && oe.get("outHeight") != null) {
            int outWidth = oe.get("outWidth").getAsInt();
            int outHeight = oe.get("outHeight").getAsInt();
            return new Point(outWidth, outHeight);
        }

        return null;
    }

    public static ArrayList<RectF> parseClipRects(String filterconfig) {
        JsonParser pser = new JsonParser();
        JsonElement je = pser.parse(filterconfig);

        JsonObject oe = je.getAsJsonObject();
        // Gson fills each RectF by field name, so elements look like
        // {"left":0,"top":0,"right":1,"bottom":1}. A missing "cliprects" key gives null.
        JsonArray rects = oe.getAsJsonArray("cliprects");
        String rectDesc = null;
        if (rects != null) {
            Gson gson = new Gson();
            rectDesc = rects.toString();
            ArrayList<RectF> cliprects = gson.fromJson(rectDesc, new TypeToken<List<RectF>>() {
            }.getType());
            return cliprects;
        }
        return null;
    }

    /**
     * Shifts each range by the sum of the end values of all earlier ranges, in map order, keeping
     * the keys. For example a=[0,100], b=[0,50] become a=[0,100], b=[100,150]. New TimeRange
     * objects are built and the input map is left as it was; a null map gives null.
     */
    public static LinkedHashMap<String, TimeRange> offsetTimeRanges(LinkedHashMap<String, TimeRange> timerangesAll) {
        if (timerangesAll != null) {
            LinkedHashMap<String, TimeRange> offsetRanges = new LinkedHashMap<>();
            long offset = 0;
            for (Map.Entry<String, TimeRange> entry : timerangesAll.entrySet()) {
                TimeRange time = new TimeRange();
                time.mStartDts = entry.getValue().mStartDts + offset;
                time.mEndDts = entry.getValue().mEndDts + offset;
                offsetRanges.put(entry.getKey(), time);
                // The offset grows by the range's original end, not its length, so a range that
                // does not start at zero still pushes later ones by its full end value.
                offset += entry.getValue().mEndDts;
            }
            return offsetRanges;
        }
        return null;
    }

    /**
     * Walks the ranges in map order, subtracting each range's end from the timestamp until it
     * fits. With ends 100 and 50 and framePTS 120: 120 > 100, so 20 is tested against 50 and index
     * 1 is returned. A timestamp equal to an end belongs to that range. A timestamp past all
     * ranges, or a null map, gives -1.
     */
    public static int findRangeIndex(LinkedHashMap<String, TimeRange> timerangesAll, long framePTS) {
        if (timerangesAll != null) {
            int index = 0;
            for (Map.Entry<String, TimeRange> entry : timerangesAll.entrySet()) {
                if (framePTS <= entry.getValue().mEndDts) {
                    return index;
                }
                framePTS = framePTS - entry.getValue().mEndDts;
                index++;
            }
        }
        return -1;
    }

    /**
     * Returns the value of the last key not greater than the frame index, stopping at the first
     * larger key. Keys 0, 10, 20 and frame 15 give the rect for key 10. A frame before the first
     * key, or a null map, gives null.
     */
    public static RectF findRect(LinkedHashMap<Integer, RectF> list, int currentFrameIndex) {

        RectF result = null;
        if (list == null) {
            return null;
        }

        for (Map.Entry<Integer, RectF> entry : list.entrySet()) {
            if (currentFrameIndex >= entry.getKey()) {
                result = entry.getValue();
            } else {
                break;
            }
        }

        return result;
    }

    /**
     * Uses the same scan as findRect but returns the matched entry's position: keys 0, 10, 20 and
     * frame 15 give 1. A frame before the first key gives -1.
     */
    public static int findRectIndex(LinkedHashMap<Integer, RectF> list, int currentFrameIndex) {
        int index = -1;
        if (list == null) {
            return -1;
        }

        for (Map.Entry<Integer, RectF> entry : list.entrySet()) {
            if (currentFrameIndex >= entry.getKey()) {
                index++;
            } else {
                break;
            }
        }

        return index;
    }

    /**
     * Puts b in the high 32 bits and a in the low 32. Masking a keeps its sign bits out of the
     * high half, e.g. a = -1, b = 2 gives 0x00000002FFFFFFFF.
     */
    public static long packInts(int a, int b) {
        return ((long) b << 32) | (a & 0xFFFFFFFFL);
    }

    /**
     * The cast keeps only the low 32 bits, so the example above gives back -1.
     */
    public static int lowInt(long token) {
        return (int) token;
    }

    /**
     * An arithmetic shift, then a cast, restores b with its sign: 2 in the example, and a negative
     * b comes back unchanged.
     */
    public static int highInt(long token) {
        return (int) (token >> 32);
    }
}
