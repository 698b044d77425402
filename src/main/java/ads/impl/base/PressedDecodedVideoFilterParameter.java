/*
 * Describes a decoded-video effect by its path, a list of timed segments and an optional seek
 * time. Segments arrive as a JSON string, through entry 64 or unmarshall, and are parsed with Gson
 * into Segment objects, while the raw string is kept in infoJson for marshall to write back.
 * seekEnabled and seekTime come only from entry 32 or assign and are not written to JSON.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PressedDecodedVideoFilterParameter extends FilterInfo {
    //OF滤镜特效路径
    public String effectPath;
    public String infoJson; //用来保存segments字符串的json
    public List<Segment> segments;
    /**
     * Turned on by entry 32; in this class only assign can turn it off again.
     */
    public boolean seekEnabled;
    public long seekTime;

    public PressedDecodedVideoFilterParameter() {
        super();

        effectPath = null;
        seekEnabled = false;
        seekTime = 0;
    }

    // The JSON keys Gson reads the fields from are "a" (the video path) and "b" (its start, ms).
    public static class Segment {
        @SerializedName("a")
        public String label;
        @SerializedName("b")
        public long timeMs;
    }

    @Override
    public void applyEntry(Map.Entry<Integer, Object> entry) {
        super.applyEntry(entry);
        switch (entry.getKey()) {
            case 1:
                effectPath = (String) entry.getValue();
                break;
            case 32:
                seekEnabled = true;
                // Needs a boxed Long; an Integer value throws ClassCastException on unboxing.
                seekTime = (long) entry.getValue();
                break;
            case 64:
                infoJson = (String) entry.getValue();
                Gson gson = new Gson();
                // For "[{\"a\":\"clip.mp4\",\"b\":1500}]" this yields one Segment with label
                // "clip.mp4" and timeMs 1500.
                segments = gson.fromJson(infoJson,
                        new TypeToken<List<Segment>>() {
                        }.getType());
                break;
            default:
                break;
        }
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        PressedDecodedVideoFilterParameter info = (PressedDecodedVideoFilterParameter) other;
        this.infoJson = info.infoJson;
        this.effectPath = info.effectPath;
        // Shares the same segments list with other rather than copying it.
        this.segments = info.segments;
        this.seekEnabled = info.seekEnabled;
        this.seekTime = info.seekTime;
    }

    @Override
    public void marshall(JSONObject parent) {
        try {
            super.marshall(parent);
            parent.put("key_decodedvideo_effectpath", effectPath);
            if (infoJson != null) {
                parent.put("key_decodedvideo_info", infoJson);
            }

        } catch (Exception e) {
            Logger.error(this, "[exception] PressedDecodedVideoFilterParameter.marshall: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);
        // An absent or null path (marshall drops the key when effectPath is null) reads back as null.
        effectPath = obj.isNull("key_decodedvideo_effectpath") ? null : obj.getString("key_decodedvideo_effectpath");
        // When the key is absent or null, infoJson and segments keep their current values instead
        // of being cleared.
        if (!obj.isNull("key_decodedvideo_info")) {
            infoJson = obj.getString("key_decodedvideo_info");
            Gson gson = new Gson();
            segments = gson.fromJson(infoJson,
                    new TypeToken<List<Segment>>() {
                    }.getType());
        }

    }
}
