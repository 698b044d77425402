package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;

import com.zalsaza.gpuimagefilter.utils.FilterHelper;
import com.zalsaza.gpuimagefilter.utils.FilterParamKeys;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters of an effect over composited video sources. The compositor source JSON ("videos",
 * "outWidth"/"outHeight", "cliprects") is parsed by parseFunctions into videoPaths, clipSize and
 * clipRects. Entry keys: 1 source JSON, 4 sourceParam, 32 current video path, 128 source handler.
 */
public class EffectFilterParameterBase extends FilterInfo {
    public String sourceJson = null;
    public ArrayList<String> videoPaths = null;
    public ArrayList<RectF> clipRects = null;
    public Point clipSize = null;
    public EffectFilterParameterBase sourceParam = null;
    private String videoPath = null;
    private Handler sourceHandler = null;

    public Handler getSourceHandler() {
        return sourceHandler;
    }

    public String getVideoPath() {
        return videoPath;
    }

    protected void parseFunctions(String jsonStringFuncs) {
        sourceJson = jsonStringFuncs;
        try {
            videoPaths = FilterHelper.parseVideos(jsonStringFuncs);
            clipSize = FilterHelper.parseOutSize(jsonStringFuncs);
            clipRects = FilterHelper.parseClipRects(jsonStringFuncs);
        } catch (RuntimeException e) {
            Logger.error(this, "[exception] parseFunctions: " + e);
        }
    }

    @Override
    public void applyEntry(Map.Entry<Integer, Object> entry) {
        super.applyEntry(entry);
        switch (entry.getKey()) {
            case 1:
                parseFunctions((String) entry.getValue());
                break;
            case 4:
                sourceParam = (EffectFilterParameterBase) entry.getValue();
                break;
            case 32:
                videoPath = (String) entry.getValue();
                break;
            case 128:
                sourceHandler = (Handler) entry.getValue();
                break;
            default:
                break;
        }
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        EffectFilterParameterBase info = (EffectFilterParameterBase) other;
        sourceJson = info.sourceJson;
        videoPaths = info.videoPaths;
        clipRects = info.clipRects;
        clipSize = info.clipSize;
        sourceParam = info.sourceParam;
        videoPath = info.videoPath;
        sourceHandler = info.sourceHandler;
    }

    @Override
    public void marshall(JSONObject parent) {
        super.marshall(parent);
        try {
            parent.put(FilterParamKeys.compositorSourceJsonKey, sourceJson);
        } catch (JSONException e) {
            Logger.error(this, "[exception] EffectFilterParameterBase.marshall: " + e.toString());
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);
        if (!obj.isNull(FilterParamKeys.compositorSourceJsonKey)) {
            parseFunctions(obj.getString(FilterParamKeys.compositorSourceJsonKey));
        }
    }
}
