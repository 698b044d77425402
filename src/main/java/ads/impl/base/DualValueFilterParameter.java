/*
 * Adds a string and a float to the base FilterInfo fields but carries them only through assign:
 * marshall and unmarshall just delegate to FilterInfo, so neither value reaches or comes back from
 * JSON.
 */
package ads.impl.base;

import org.json.JSONException;
import org.json.JSONObject;

public class DualValueFilterParameter extends FilterInfo {
    public String stringValue;
    public float floatValue;

    public DualValueFilterParameter() {
        super();

        stringValue = null;
        floatValue = 0.0f;
    }

    @Override
    public void assign(FilterInfo other) {
        super.assign(other);
        // Throws ClassCastException if other is another subclass.
        DualValueFilterParameter dualValueFilterParameter = (DualValueFilterParameter) other;

        this.stringValue = dualValueFilterParameter.stringValue;
        this.floatValue = dualValueFilterParameter.floatValue;
    }

    @Override
    public void marshall(JSONObject parent) {
        super.marshall(parent);
    }

    @Override
    public void unmarshall(JSONObject obj) throws JSONException {
        super.unmarshall(obj);
    }
}
