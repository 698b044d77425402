/*
 * Describes one effect by a parameter string, a runtime frame handle, a seek flag, a layer id and
 * a seek offset. Only the parameter string, seek flag and seek offset go through JSON; the handle
 * travels only through assign, and layerId through assign and entry 128.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import com.elbedex.ElbeDex;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectFilterParameter extends FilterInfo {
    public String effectParam;
    //OF效果
    public ElbeDex.FrameData effectHandle;


    public int supportSeeking;//支持seek的效果
    public int layerId; //OF的layerId标识某一层效果
    public int seekTimeOffset;


    public EffectFilterParameter() {
        super();

        effectParam = null;
        effectHandle = null;
        layerId = -1; //默认值
        // supportSeeking is not set here and keeps Java's default of 0.
        seekTimeOffset = 0;

    }

    @Override
    public void marshall(JSONObject parent) {
        try {
            super.marshall(parent);
            // A null effectParam drops the key, and unmarshall then reads it back as "" rather
            // than null.
            parent.put("key_effectParam", effectParam);
            // layerId is not written.
            parent.put("key_supportSeeking", supportSeeking);
            parent.put("key_seekTimeOffset", seekTimeOffset);
        } catch (JSONException e) {
            Logger.error(this, "[exception] EffectFilterParameter.marshall: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);

        // Each field falls back to a default when its key is absent, "" for effectParam and 0 for
        // the two ints, so JSON missing any of them still loads.
        if (obj.has("key_effectParam")) {
            this.effectParam = obj.getString("key_effectParam");
        } else {
            this.effectParam = "";
        }

        if (obj.has("key_supportSeeking")) {
            supportSeeking = obj.getInt("key_supportSeeking");
        } else {
            supportSeeking = 0;
        }

        if (obj.has("key_seekTimeOffset")) {
            seekTimeOffset = obj.getInt("key_seekTimeOffset");
        } else {
            seekTimeOffset = 0;
        }

    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        EffectFilterParameter effectFilterParameter = (EffectFilterParameter) other;

        this.effectParam = effectFilterParameter.effectParam;
        // The frame handle reference is shared with other, so both instances point to the same
        // FrameData.
        this.effectHandle = effectFilterParameter.effectHandle;

        this.supportSeeking = effectFilterParameter.supportSeeking;
        this.layerId = effectFilterParameter.layerId;
        this.seekTimeOffset = effectFilterParameter.seekTimeOffset;
    }

    @Override
    public void applyEntry(Map.Entry<Integer, Object> entry) {
        super.applyEntry(entry);
        switch (entry.getKey()) {
            case 1:
                // Entries 32, 128 and 64 need a boxed Integer; any other boxed type throws
                // ClassCastException when unboxed.
                effectParam = (String) entry.getValue();
                break;
            case 32:
                supportSeeking = (int) entry.getValue();
                break;
            case 128:
                layerId = (int) entry.getValue();
                break;
            case 64:
                seekTimeOffset = (int) entry.getValue();
                break;
            default:
                break;
        }
    }

}
