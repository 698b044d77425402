package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalsaza.gpuimagefilter.utils.FilterParamKeys;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of the merged-video filter: the effect and the videos merged into it, each from its
 * start time. Entry keys: 1 effect path, 64 video segments.
 */
public class EffectParams extends FilterInfo {
    public static class VideoSegment {
        public String videoPath;
        public long startTimeMs;
    }

    public String effectPath = null;
    public List<VideoSegment> videoSegments = null;

    @Override
    public void applyEntry(Map.Entry<Integer, Object> entry) {
        super.applyEntry(entry);
        switch (entry.getKey()) {
            case 1:
                effectPath = (String) entry.getValue();
                break;
            case 64:
                videoSegments = (List<VideoSegment>) entry.getValue();
                break;
            default:
                break;
        }
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        EffectParams info = (EffectParams) other;
        effectPath = info.effectPath;
        videoSegments = info.videoSegments;
    }

    @Override
    public void marshall(JSONObject parent) {
        super.marshall(parent);
        try {
            parent.put(FilterParamKeys.mergedVideoEffectPathKey, effectPath);
            if (videoSegments != null) {
                parent.put(FilterParamKeys.decodedVideoInfoKey, new Gson().toJson(videoSegments));
            }
        } catch (JSONException e) {
            Logger.error(this, "[exception] EffectParams.marshall: " + e.toString());
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);
        effectPath = obj.isNull(FilterParamKeys.mergedVideoEffectPathKey) ? null : obj.getString(FilterParamKeys.mergedVideoEffectPathKey);
        if (!obj.isNull(FilterParamKeys.decodedVideoInfoKey)) {
            videoSegments = new Gson().fromJson(obj.getString(FilterParamKeys.decodedVideoInfoKey),
                    new TypeToken<List<VideoSegment>>() {
                    }.getType());
        }
    }
}
