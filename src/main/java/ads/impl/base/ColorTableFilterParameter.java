/*
 * Carries a single color-table string alongside the base FilterInfo fields, writing and reading it
 * under FilterParamKeys.colorTableParamKey after the base fields, and copying it in assign.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import com.zalsaza.gpuimagefilter.utils.FilterParamKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorTableFilterParameter extends FilterInfo {
    /**
     * Within this class it is set only by unmarshall or assign.
     */
    public String colorTable;

    public ColorTableFilterParameter() {
        super();
        colorTable = null;
    }

    @Override
    public void marshall(JSONObject parent) {
        try {
            super.marshall(parent);
            // org.json drops the key when the value is null. unmarshall then reads it back as
            // null.
            parent.put(FilterParamKeys.colorTableParamKey, colorTable);
        } catch (JSONException e) {
            Logger.error(this, "[exception] ColorTableFilterParameter.marshall: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);
        // Yields null when the key is absent.
        colorTable = obj.optString(FilterParamKeys.colorTableParamKey, null);
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        // Throws ClassCastException when other is not a ColorTableFilterParameter; the string
        // reference is shared, not rebuilt.
        ColorTableFilterParameter colorTableFilterParameter = (ColorTableFilterParameter) other;
        this.colorTable = colorTableFilterParameter.colorTable;
    }

}
