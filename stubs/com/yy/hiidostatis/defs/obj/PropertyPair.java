// Stand-in for the Hiido analytics SDK: one property, a key and its (text or number) value.
package com.yy.hiidostatis.defs.obj;

import java.io.Serializable;

public class PropertyPair implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String value;

    public PropertyPair(String key, String value) {
        this.key = key;
        this.value = value == null ? "" : value;
    }

    public PropertyPair(String key, double value) {
        this.key = key;
        this.value = String.valueOf(value);
    }

    /** The key and the value, for joining with the divider. */
    public String[] getConnectedPair() {
        return new String[]{key, value};
    }
}
