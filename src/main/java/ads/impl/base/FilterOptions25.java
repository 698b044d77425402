package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.zalsaza.gpuimagefilter.utils.FilterParamKeys;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Options of the repeat-segment filter (type 25): where the repeated segment starts and the video
 * it is taken from. Entry keys: 1 video path, 32 start pts (ms).
 */
public class FilterOptions25 extends FilterInfo {
    public long startPtsMs = 0;
    public String videoPath = null;

    @Override
    public void applyEntry(Map.Entry<Integer, Object> entry) {
        super.applyEntry(entry);
        switch (entry.getKey()) {
            case 1:
                videoPath = (String) entry.getValue();
                break;
            case 32:
                startPtsMs = (long) entry.getValue();
                break;
            default:
                break;
        }
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        FilterOptions25 info = (FilterOptions25) other;
        startPtsMs = info.startPtsMs;
        videoPath = info.videoPath;
    }

    @Override
    public void marshall(JSONObject parent) {
        super.marshall(parent);
        try {
            parent.put(FilterParamKeys.segmentStartPtsKey, startPtsMs);
            parent.put(FilterParamKeys.segmentVideoPathKey, videoPath);
        } catch (JSONException e) {
            Logger.error(this, "[exception] FilterOptions25.marshall: " + e.toString());
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);
        startPtsMs = obj.optLong(FilterParamKeys.segmentStartPtsKey, 0);
        videoPath = obj.isNull(FilterParamKeys.segmentVideoPathKey) ? null : obj.getString(FilterParamKeys.segmentVideoPathKey);
    }
}
