package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PressedMaskVideoFilterParameter extends FilterInfo {
    public String maskEffectPath;
    public int seekTimeOffset;
    /**
     * The position (ms) the mask video seeks to when opType has 0x100; set from entry 0x100 and
     * copied by assign, never marshalled.
     */
    public long maskMode;

    public PressedMaskVideoFilterParameter() {
        super();

        maskEffectPath = null;
        seekTimeOffset = 0;
        maskMode = 0;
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
            case 0x100:
                maskMode = (long) entry.getValue();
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
        // An absent or null path (marshall drops the key when maskEffectPath is null) reads back as
        // null. seekTimeOffset is optional and defaults to 0.
        maskEffectPath = obj.isNull("key_maskvideo_effectpath") ? null : obj.getString("key_maskvideo_effectpath");
        if (obj.has("key_seekTimeOffset")) {
            seekTimeOffset = obj.getInt("key_seekTimeOffset");
        } else {
            seekTimeOffset = 0;
        }
    }
}
