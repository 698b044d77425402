package com.dorvarex.lanvivan.utils;

class IniProperty {
    private String key;
    private String value;

    /**
     * Values starting with "r." are kept as given; any other value is read as two-character codes
     * and decoded. If the result holds exactly one '=', it is split and the part before it
     * replaces the given key. Example: "184448" decodes to "a=1", giving key "a" and value "1".
     */
    public IniProperty(String key, String value) {
        if (value.startsWith("r.")) {
            this.value = value;
        } else {
            //handle the special characters in the ini file
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < (value.length() + 1) / 2; i++) {
                if (value.length() > i * 2 + 1) {
                    sb.append(CodeTable.decodeCode(value.substring(i * 2, i * 2 + 2)));
                } else {
                    sb.append(CodeTable.decodeCode(value.substring(i * 2, i * 2 + 1)));
                }
            }
            this.value = sb.toString();
        }
        String vlass[] = this.value.split("=");
        if (vlass.length == 2) {
            this.key = vlass[0];
            this.value = vlass[1];
        } else {
            this.key = key;
        }
    }


    public String getKey() {
        return key;
    }


    public String getValue() {
        return value;
    }


    public void setKey(String key) {
        this.key = key;
    }


    /**
     * Same decoding as the constructor, but values Float.valueOf can parse are also kept as given.
     * The key changes only when the result splits into exactly two parts.
     */
    public void setValue(String value) {
        boolean isNumeric = false;
        try {
            Float.valueOf(value);
            isNumeric = true;
        } catch (NumberFormatException e) {
            isNumeric = false;
        }
        if (value.startsWith("r.") || isNumeric) {
            this.value = value;
        } else {
            //handle the special characters in the ini file
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < (value.length() + 1) / 2; i++) {
                if (value.length() > i * 2 + 1) {
                    sb.append(CodeTable.decodeCode(value.substring(i * 2, i * 2 + 2)));
                } else {
                    sb.append(CodeTable.decodeCode(value.substring(i * 2, i * 2 + 1)));
                }
            }
            this.value = sb.toString();
        }
        String vlass[] = this.value.split("=");
        if (vlass.length == 2) {
            this.key = vlass[0];
            this.value = vlass[1];
        }
    }
}
