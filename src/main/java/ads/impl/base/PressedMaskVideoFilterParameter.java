package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PressedMaskVideoFilterParameter extends FilterInfo {
    public String maskEffectPath;
    public int seekTimeOffset;
    /**
     * assign copies maskMode, but it is never marshalled or set from an entry.
     */
    public MaskVideoFilter.PlaybackListener maskMode;

    public PressedMaskVideoFilterParameter() {
        super();

        maskEffectPath = null;
        seekTimeOffset = 0;
        maskMode = null;
    }

    @Override
    public void applyEntry(Map.Entry<Integer, Object> entry) {
        super.applyEntry(entry);
        switch (entry.getKey()) {
            case 1:
                maskEffectPath = (String) entry.getValue();
                break;
            case 64:
                // The value must be a boxed Integer.
                seekTimeOffset = (int) entry.getValue();
                break;
            default:
                break;
        }
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        PressedMaskVideoFilterParameter info = (PressedMaskVideoFilterParameter) other;
        this.maskEffectPath = info.maskEffectPath;
        this.seekTimeOffset = info.seekTimeOffset;
        this.maskMode = info.maskMode;
    }

    @Override
    public void marshall(JSONObject parent) {
        try {
            super.marshall(parent);
            parent.put("key_maskvideo_effectpath", maskEffectPath);
            parent.put("key_seekTimeOffset", seekTimeOffset);

        } catch (Exception e) {
            Logger.error(this, "[exception] PressedMaskVideoFilterParameter.marshall: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);
        // The effect path is required and getString throws without it. seekTimeOffset is optional
        // and defaults to 0.
        maskEffectPath = obj.getString("key_maskvideo_effectpath");
        if (obj.has("key_seekTimeOffset")) {
            seekTimeOffset = obj.getInt("key_seekTimeOffset");
        } else {
            seekTimeOffset = 0;
        }
    }
}
