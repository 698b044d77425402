/*
 * Holds one beauty-face strength on top of the base FilterInfo fields and moves it between JSON,
 * another instance and keyed parameter entries. Each method runs the FilterInfo step first and
 * then handles beautyFaceLevel.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import com.zalsaza.gpuimagefilter.utils.FilterParamKeys;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyFaceFilterParameter extends FilterInfo {

    public float beautyFaceLevel;

    public BeautyFaceFilterParameter() {
        super();
        // -1.0f stays in place until unmarshall, assign or entry 32 sets a level.
        beautyFaceLevel = -1.0f;
    }

    @Override
    public void marshall(JSONObject parent) {
        try {
            super.marshall(parent);
            parent.put(FilterParamKeys.beautyFaceParamKey, beautyFaceLevel);
        } catch (JSONException e) {
            Logger.error(this, "[exception] BeautyFaceFilterParameter.marshall: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);
        // getDouble throws JSONException when the key is missing, so JSON without it fails here
        // after the base fields are already read.
        this.beautyFaceLevel = (float) obj.getDouble(FilterParamKeys.beautyFaceParamKey);
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        // Throws ClassCastException if other is a different FilterInfo subclass.
        BeautyFaceFilterParameter info = (BeautyFaceFilterParameter) other;
        this.beautyFaceLevel = info.beautyFaceLevel;
        Logger.info(this, "BeautyFaceFilterParameter assgine, mBeautyFaceParam:" + this.beautyFaceLevel);
    }

    @Override
    public void applyEntry(Map.Entry<Integer, Object> entry) {
        super.applyEntry(entry);

        switch (entry.getKey()) {
            case 32:
                // The value must be a boxed Float; a Double or Integer here throws
                // ClassCastException on the cast.
                this.beautyFaceLevel = (float) (entry.getValue());
                break;
            default:
                break;
        }
    }
}
