/*
 * Adds no fields: marshall and unmarshall only delegate to FilterInfo, so it carries just the base
 * filter state.
 */
package ads.impl.base;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainFilterParameter extends FilterInfo {
    public PlainFilterParameter() {
        super();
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
