package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.zalsaza.gpuimagefilter.utils.FilterMessage;
import com.zalsaza.gpuimagefilter.utils.FilterMessageListener;
import com.zalsaza.gpuimagefilter.utils.FilterParamKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One parameter set of a filter. Subclasses add their own fields and extend marshall, unmarshall,
 * assign and applyEntry. An applyEntry key is also the opType bit that tells the filter what to
 * update: 2 ui config, 8 frame data, 16 message callback; subclasses use 1, 32, 64, 128 and up.
 */
public class FilterInfo {
    public int stamp = -1;
    /** Active range in ms; -1 and -1 mean always active. */
    public long startTime = -1;
    public long endTime = -1;
    public boolean enabled = true;
    public int opType = 0;
    public FilterMessageListener filterMessageCallbackRef = null;
    public FrameState frameState = null;
    public List<FilterMessage> filterMessages = new ArrayList<FilterMessage>();
    /** Effect parameter type to value, handed to the effect by BaseFilter.setFilterUIConf. */
    public Map<Integer, Float> uiConf = new HashMap<Integer, Float>();

    public FilterInfo() {
    }

    /**
     * A new instance of the same class, made through its no-argument constructor and filled by
     * assign.
     */
    public FilterInfo copy() {
        try {
            java.lang.reflect.Constructor<? extends FilterInfo> constructor = getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            FilterInfo info = constructor.newInstance();
            info.assign(this);
            return info;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no " + ProcessorOptions.getOptionName(ProcessorOptions.DEFAULT_OPTION_ID) + " for " + getClass(), e);
        }
    }

    public void assign(FilterInfo other) {
        stamp = other.stamp;
        startTime = other.startTime;
        endTime = other.endTime;
        enabled = other.enabled;
        opType = other.opType;
        filterMessageCallbackRef = other.filterMessageCallbackRef;
        frameState = other.frameState;
        filterMessages = new ArrayList<FilterMessage>(other.filterMessages);
        uiConf = new HashMap<Integer, Float>(other.uiConf);
    }

    public void applyEntry(Map.Entry<Integer, Object> entry) {
        opType |= entry.getKey();
        switch (entry.getKey()) {
            case 2:
                uiConf = (Map<Integer, Float>) entry.getValue();
                break;
            case 8:
                frameState = (FrameState) entry.getValue();
                break;
            case 16:
                filterMessageCallbackRef = (FilterMessageListener) entry.getValue();
                break;
            default:
                break;
        }
    }

    public void marshall(JSONObject parent) {
        try {
            parent.put(FilterParamKeys.parameterIdKey, stamp);
            parent.put(FilterParamKeys.startPtsKey, startTime);
            parent.put(FilterParamKeys.endPtsKey, endTime);
            parent.put(FilterParamKeys.opTypeKey, opType);
            JSONArray keys = new JSONArray();
            JSONArray values = new JSONArray();
            for (Map.Entry<Integer, Float> e : uiConf.entrySet()) {
                keys.put(e.getKey());
                values.put(e.getValue().doubleValue());
            }
            parent.put(FilterParamKeys.uiconfLenKey, keys.length());
            parent.put(FilterParamKeys.uiconfKeyKey, keys);
            parent.put(FilterParamKeys.uiconfValueKey, values);
        } catch (JSONException e) {
            Logger.error(this, "[exception] FilterInfo.marshall: " + e.toString());
        }
    }

    public void unmarshall(JSONObject obj) throws JSONException {
        stamp = obj.optInt(FilterParamKeys.parameterIdKey, stamp);
        startTime = obj.optLong(FilterParamKeys.startPtsKey, -1);
        endTime = obj.optLong(FilterParamKeys.endPtsKey, -1);
        opType = obj.optInt(FilterParamKeys.opTypeKey, 0);
        uiConf = new HashMap<Integer, Float>();
        int len = obj.optInt(FilterParamKeys.uiconfLenKey, 0);
        for (int i = 0; i < len; i++) {
            uiConf.put(obj.getJSONArray(FilterParamKeys.uiconfKeyKey).getInt(i),
                    (float) obj.getJSONArray(FilterParamKeys.uiconfValueKey).getDouble(i));
        }
    }
}
