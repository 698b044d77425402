package com.zalsaza.gpuimagefilter.utils;

import java.util.ArrayList;
import java.util.List;

import ads.impl.base.FilterInfo;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import z1.FilterCenter;

/**
 * Reads and writes filter configurations:
 * {"key_filter_setting": [{"key_filter_id", "key_filter_type", "key_z_order",
 * "key_filter_group_type", "key_filter_cfg", "key_parameter": [parameter sets]}]}.
 * Each parameter set is read by the parameter class FilterCenter registers for the filter type.
 */
public class FilterLoader {
    private static final String TAG = "FilterLoader";
    public List<FilterItem> items = null;

    public void load(String configData) {
        loadRange(configData, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * Keeps the parameter sets active somewhere in [startTime, endTime] and the filters left with
     * one, or that had none. A malformed configuration leaves items empty.
     */
    public void loadRange(String configData, long startTime, long endTime) {
        items = new ArrayList<FilterItem>();
        try {
            JSONArray filters = new JSONObject(configData).getJSONArray(FilterParamKeys.filterSettingKey);
            for (int i = 0; i < filters.length(); i++) {
                JSONObject obj = filters.getJSONObject(i);
                FilterItem item = new FilterItem(obj.getInt(FilterParamKeys.filterTypeKey), obj.optString(FilterParamKeys.filterCfgKey, null));
                item.id = obj.optInt(FilterParamKeys.filterIdKey, -1);
                item.order = obj.optInt(FilterParamKeys.zOrderKey, 0);
                item.groupId = obj.optString(FilterParamKeys.filterGroupTypeKey, "-1");
                JSONArray params = obj.optJSONArray(FilterParamKeys.parameterKey);
                int count = params == null ? 0 : params.length();
                for (int j = 0; j < count; j++) {
                    FilterInfo info = newParameter(item.type);
                    info.unmarshall(params.getJSONObject(j));
                    boolean always = info.startTime == -1 && info.endTime == -1;
                    if (always || (info.startTime <= endTime && info.endTime >= startTime)) {
                        item.addParams(info);
                    }
                }
                if (count == 0 || !item.parameters.isEmpty()) {
                    items.add(item);
                }
            }
        } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
            Logger.error(TAG, "load failed: " + e);
            items.clear();
        }
    }

    private static FilterInfo newParameter(int type) throws ReflectiveOperationException {
        ClassPair pair = FilterCenter.getInstance().getFilterInfo(type);
        if (pair == null) {
            throw new ClassNotFoundException("no parameter class for type " + type);
        }
        java.lang.reflect.Constructor<?> constructor = pair.secondType.getDeclaredConstructor();
        constructor.setAccessible(true);
        return (FilterInfo) constructor.newInstance();
    }

    public static String toJson(List<FilterItem> filters) {
        JSONArray array = new JSONArray();
        try {
            for (FilterItem item : filters) {
                JSONObject obj = new JSONObject();
                obj.put(FilterParamKeys.filterIdKey, item.id);
                obj.put(FilterParamKeys.filterTypeKey, item.type);
                obj.put(FilterParamKeys.zOrderKey, item.order);
                obj.put(FilterParamKeys.filterGroupTypeKey, item.groupId);
                obj.put(FilterParamKeys.filterCfgKey, item.config);
                JSONArray params = new JSONArray();
                for (FilterInfo info : item.parameters.values()) {
                    JSONObject param = new JSONObject();
                    info.marshall(param);
                    params.put(param);
                }
                obj.put(FilterParamKeys.parameterKey, params);
                array.put(obj);
            }
            return new JSONObject().put(FilterParamKeys.filterSettingKey, array).toString();
        } catch (JSONException e) {
            Logger.error(TAG, "toJson failed: " + e);
            return null;
        }
    }
}
