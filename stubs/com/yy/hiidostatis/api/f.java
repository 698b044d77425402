// Stand-in for the Hiido analytics SDK: the key/value content of one statistics record.
package com.yy.hiidostatis.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class f {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void a(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
