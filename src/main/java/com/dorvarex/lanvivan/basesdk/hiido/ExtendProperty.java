/*
 * Stores event properties as key-to-PropertyPair entries in insertion order and renders them as
 * one comma-separated string through getConnectedPropertys. Both put methods drop keys that are
 * empty or longer than 256 bytes in the platform default charset. A put for an existing key
 * replaces the pair but keeps the key's original position. putDouble also ignores every put once
 * 30 entries are held. Custom writeObject and readObject serialize only the map, and a null map
 * read back becomes an empty one.
 */
package com.dorvarex.lanvivan.basesdk.hiido;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.defs.obj.PropertyPair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ads.impl.base.StringUtils;

public class ExtendProperty extends Property {

    private static final long serialVersionUID = -6839046473425691434L;
    /**
     * Insertion-ordered, so the joined output lists properties in the order their keys were first
     * put.
     */
    private LinkedHashMap<String, PropertyPair> mParams;
    private static final int MAX_EVENT_FIELD_BYTES = 256;
    private static final String DIVIDE_PROPERTY = ",";
    private static final int MAX_SIZE = 30;

    public ExtendProperty() {
        mParams = new LinkedHashMap<>(30);
    }

    @Override
    public void putString(String key, String value) {
        if (StringUtils.isEmpty(key)) {
            return;
        } else if (key.getBytes().length > 256) {
            return;
        } else {
            int len = 0;
            if (!StringUtils.isEmpty(value)) {
                len = value.length();
            }

            mParams.put(key, new PropertyPair(key, value));
        }
    }

    @Override
    public synchronized Property copy() {
        ExtendProperty p = new ExtendProperty();
        if (mParams != null) {
            // The copy gets its own map, but both maps hold the same PropertyPair objects.
            p.mParams.putAll(mParams);
        }

        return p;
    }

    @Override
    public void putDouble(String key, double value) {
        // Checked before the key, so at 30 entries even a double for a key already present is not
        // updated.
        if (this.isOverSize()) {
            return;
        } else if (StringUtils.isEmpty(key)) {
            return;
        } else if (key.getBytes().length > 256) {
            return;
        } else {
            mParams.put(key, new PropertyPair(key, value));
        }
    }

    @Override
    public boolean containsKey(String key) {
        return mParams.containsKey(key);
    }

    @Override
    public boolean removeProperty(String s) {
        return mParams.remove(s) != null;
    }

    @Override
    public String getConnectedPropertys() {
        if (mParams != null && mParams.size() != 0) {
            if (mParams.size() == 1) {
                Iterator iter = mParams.values().iterator();
                PropertyPair pair = (PropertyPair) iter.next();
                return StringUtils.join(pair.getConnectedPair(), DIVIDE_PROPERTY);
            } else {
                StringBuilder builder = new StringBuilder();

                for (PropertyPair pair : mParams.values()) {
                    builder.append(StringUtils.join(pair.getConnectedPair(), DIVIDE_PROPERTY));
                    builder.append(DIVIDE_PROPERTY);
                }

                // Removes the comma appended after the last pair. For example, two pairs whose
                // joined text is X and Y build "X,Y," and end as "X,Y".
                builder.replace(builder.length() - DIVIDE_PROPERTY.length(), builder.length(), "");
                return builder.toString();
            }
        } else {
            // An empty or absent map gives null, not an empty string.
            return null;
        }
    }


    @Override
    public void clear() {
        mParams.clear();
    }

    @Override
    public int size() {
        return this.mParams.size();
    }

    private boolean isOverSize() {
        return this.mParams.size() >= MAX_SIZE;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(mParams);

    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads back the single object written by writeObject, so the two methods must stay in
        // step.
        LinkedHashMap<String, PropertyPair> definedSerializeField = (LinkedHashMap<String, PropertyPair>) in.readObject();
        if (null == definedSerializeField) {
            mParams = new LinkedHashMap<>();
            return;
        }
        mParams = definedSerializeField;


    }

}
