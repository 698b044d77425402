package com.dorvarex.lanvivan.utils;

import java.util.ArrayList;

public class IniSection {
    private String name;
    private ArrayList<IniProperty> properties;
    private IniProperty currentProperty;

    public IniSection() {
        properties = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public ArrayList<IniProperty> getProperties() {
        return properties;
    }

    /**
     * Properties keep insertion order and duplicate keys are allowed; IniConfig.getValue returns
     * the first one.
     */
    public void addProperty(String key, String value) {
        currentProperty = new IniProperty(key, value);
        properties.add(currentProperty);
    }

    public void setName(String name) {
        this.name = name;
    }
}
