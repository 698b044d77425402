/*
 * Stores two color-table strings, a blend ratio and an orientation flag, and moves them through
 * JSON, assign and keyed entries. marshall and unmarshall use fixed literal keys after the base
 * FilterInfo fields.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleColorTableFilterParameter extends FilterInfo {
    public String colorTableParam1;
    public String colorTableParam2;
    public float ratio;
    public boolean isVertical;

    public DoubleColorTableFilterParameter() {
        super();
        colorTableParam1 = null;
        colorTableParam2 = null;
        // ratio starts at 0 and isVertical at true until unmarshall, assign or an entry changes
        // them.
        ratio = 0.0f;
        isVertical = true;
    }

    @Override
    public void marshall(JSONObject parent) {
        try {
            super.marshall(parent);
            // A null table drops its key, which unmarshall then skips.
            parent.put("key_color_table_param1", colorTableParam1);
            parent.put("key_color_table_param2", colorTableParam2);
            parent.put("key_ratio", ratio);
            parent.put("key_isvertical", isVertical);
        } catch (JSONException e) {
            Logger.error(this, "[exception] DoubleColorTableFilterParameter.marshall: " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);
        // isNull is true for an absent key as well as for JSON null, so a missing table leaves the
        // current value in place rather than resetting it to null.
        if (!obj.isNull("key_color_table_param1")) {
            colorTableParam1 = obj.getString("key_color_table_param1");
        }
        if (!obj.isNull("key_color_table_param2")) {
            colorTableParam2 = obj.getString("key_color_table_param2");
        }
        // Unlike the tables, ratio and isVertical are required: getDouble and getBoolean throw
        // JSONException when the key is missing.
        ratio = (float) obj.getDouble("key_ratio");
        isVertical = obj.getBoolean("key_isvertical");
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        DoubleColorTableFilterParameter doubleColorTableFilterParameter = (DoubleColorTableFilterParameter) other;

        this.colorTableParam1 = doubleColorTableFilterParameter.colorTableParam1;
        this.colorTableParam2 = doubleColorTableFilterParameter.colorTableParam2;
        this.ratio = doubleColorTableFilterParameter.ratio;
        this.isVertical = doubleColorTableFilterParameter.isVertical;
    }

    @Override
    public void applyEntry(Map.Entry<Integer, Object> entry) {
        super.applyEntry(entry);
        switch (entry.getKey()) {
            case 1:
                // Entry 1 must hold a String[] of at least two elements: for {"lutA", "lutB"}
                // param1 becomes "lutA" and param2 "lutB", extra elements are ignored, and a
                // shorter array throws ArrayIndexOutOfBoundsException.
                String[] params = (String[]) entry.getValue();
                colorTableParam1 = params[0];
                colorTableParam2 = params[1];
                break;
            case 32:
                // Needs a boxed Float; entry 64 likewise needs a boxed Boolean.
                ratio = (float) (entry.getValue());
                break;
            case 64:
                isVertical = (boolean) (entry.getValue());
                break;
            default:
                break;
        }
    }

}
