package com.zalsaza.gpuimagefilter.utils;

/**
 * Saved filter configurations.
 */
public class FilterTemplates {
    /**
     * One group's filters written in FilterLoader's JSON form, so that FilterCenter can load them
     * back with addFiltersFromString.
     */
    public static class TemplateEntry {
        public int group;
        public String config;

        public TemplateEntry(int group, String config) {
            this.group = group;
            this.config = config;
        }
    }
}
