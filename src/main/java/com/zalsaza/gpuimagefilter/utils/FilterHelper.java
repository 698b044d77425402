package com.zalsaza.gpuimagefilter.utils;

import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elbedex.ElbeDex;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import base.TypeCapture;

public class FilterHelper {

    // Texture descriptor fields: c = format, d = width, e = height, b = target, a = texture id.
    public static ElbeDex.al[] fromSample(YYMediaSample sample) {
        if (sample == null) {
            return null;
        }

        ElbeDex.al[] regions = new ElbeDex.al[1];
        regions[0] = new ElbeDex.al();
        regions[0].c = GLES20.GL_RGBA;
        regions[0].d = sample.mWidth;
        regions[0].e = sample.mHeight;
        regions[0].b = GLES20.GL_TEXTURE_2D;
        regions[0].a = sample.mTextureId;
        return regions;

    }

    /**
     * Same single-element layout as fromSample, but built from explicit values.
     */
    public static ElbeDex.al[] fromTexture(int width, int height, int textureid) {
        ElbeDex.al[] regions = new ElbeDex.al[1];
        regions[0] = new ElbeDex.al();
        regions[0].c = GLES20.GL_RGBA;
        regions[0].d = width;
        regions[0].e = height;
        regions[0].b = GLES20.GL_TEXTURE_2D;
        regions[0].a = textureid;
        return regions;
    }

    /**
     * Holds textureIds.length + 1 slots: the given ids in order, then the sample's own texture
     * last. Every entry uses the sample's width and height.
     */
    public static ElbeDex.al[] fromTextures(int[] textureIds, YYMediaSample sample) {
        if (sample == null) {
            return null;
        }
        int index = 0;
        ElbeDex.al[] regions = new ElbeDex.al[textureIds.length+  1];
        for (int texId : textureIds) {
            regions[index] = new ElbeDex.al();
            regions[index].c = GLES20.GL_RGBA;
            regions[index].d = sample.mWidth;
            regions[index].e = sample.mHeight;
            regions[index].b = GLES20.GL_TEXTURE_2D;
            regions[index].a = texId;
            index++;
        }

        if (sample.mTextureId != -1) {
            regions[index] = new ElbeDex.al();
            regions[index].c = GLES20.GL_RGBA;
            regions[index].d = sample.mWidth;
            regions[index].e = sample.mHeight;
            regions[index].b = GLES20.GL_TEXTURE_2D;
            regions[index].a = sample.mTextureId;
        }

        return regions;
    }

    /**
     * Reads the "videos" member as a list of strings, or returns null when the lookup gives null.
     * Gson throws if the config is not a JSON object.
     */
    public static ArrayList<String> parseVideos(String filterconfig) {
        JsonParser pser = new JsonParser();
        JsonElement je = pser.parse(filterconfig);

        JsonObject oe = je.getAsJsonObject();
        com.google.gson.h videos = oe.e("videos");
        String videosDesc = null;
        if (videos != null) {
            Gson gson = new Gson();
            videosDesc = videos.toString();
            ArrayList<String> videolist = gson.fromJson(videosDesc, new TypeCapture<List<String>>() {
            }.getType());
            return videolist;
        }
        return null;
    }

    public static Point parseOutSize(String filterconfig) {
        JsonParser pser = new JsonParser();
        JsonElement je = pser.parse(filterconfig);

        JsonObject oe = je.getAsJsonObject();
        // Both lookups must be non-null, otherwise null is returned.
        if (oe.c("outWidth") != null && oe.c("outHeight") != null) {
            int outWidth = oe.c("outWidth").getAsInt();
            int outHeight = oe.c("outHeight").getAsInt();
            return new Point(outWidth, outHeight);
        }

        return null;
    }

    public static ArrayList<RectF> parseClipRects(String filterconfig) {
        JsonParser pser = new JsonParser();
        JsonElement je = pser.parse(filterconfig);

        JsonObject oe = je.getAsJsonObject();
        com.google.gson.h rects = oe.e("cliprects");
        String rectDesc = null;
        if (rects != null) {
            Gson gson = new Gson();
            rectDesc = rects.toString();
            // Gson fills RectF by field name, so entries are expected to use left, top, right and
            // bottom.
            ArrayList<RectF> cliprects = gson.fromJson(rectDesc, new TypeCapture<List<RectF>>() {
            }.getType());
            return cliprects;
        }
        return null;
    }

    /**
     * Shifts each range by the sum of the mEndDts values before it, in insertion order. For
     * example, A [0,100] and B [0,50] become A [0,100] and B [100,150].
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
                offset += entry.getValue().mEndDts;
            }
            return offsetRanges;
        }
        return null;
    }

    /**
     * Walks the ranges in insertion order, subtracting each mEndDts, and returns the first index
     * whose end is not passed. With ends 100 and 50, pts 100 gives 0, pts 120 gives 1 and pts 200
     * gives -1.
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
     * Relies on keys being in ascending insertion order. Returns the rect of the last key not
     * above currentFrameIndex, or null when the index precedes the first key.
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
     * Counts the keys not above currentFrameIndex, minus one, so it gives -1 before the first key.
     * It relies on the same ascending order as findRect.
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

    public static long packInts(int a, int b) {
        // b fills the high 32 bits and a the low 32. For example, packInts(5, 7) is
        // 0x0000000700000005, lowInt gives 5 and highInt gives 7.
        return ((long) b << 32) | a;
    }

    public static int lowInt(long token) {
        return (int) token;
    }

    public static int highInt(long token) {
        return (int) (token >> 32);
    }
}
