/*
 * Plain data holder for device details: model, brand, manufacturer, SDK level, version code, ROM
 * type, MIUI version and app name. It also keeps one hint string per phone brand, a color id array
 * and five integer-keyed string maps. Every accessor stores or returns the value as given, with no
 * copying, checks or lookups, so arrays and maps are shared with whoever set or read them. Unset
 * object fields stay null and int fields stay 0.
 */
package ads.impl.base;

import java.util.Map;

public class GuideStrings {
    private String model;

    private int versionCode;

    private String brand;

    /**
     * Stored by reference, so edits made to the map after setProperties are visible through
     * getProperties.
     */
    private Map<String, String> properties;

    /**
     * Kept as a String, so no parsing or comparison of versions happens here.
     */
    private String miuiVersion;

    private String miuiAppName;

    /**
     * One hint per brand, each null until its setter is called. No method here picks a hint by
     * brand or manufacturer.
     */
    private String vivoHint;
    private String huaweiHint;
    private String oppoHint;
    private String samsungHint;
    private String meizuHint;
    private String lenovoHint;
    private String oneplusHint;
    private String smartisanHint;
    private String coolpadHint;
    private String zteHint;
    private String letvHint;
    private String asusHint;
    private String htcHint;
    private String lgHint;
    private String sonyHint;
    private String motoHint;

    /**
     * Returns the same array that was set, so writing into it changes the stored ids too.
     */
    public int[] getColorIds() {
        return colorIds;
    }

    public void setColorIds(int[] colorIds) {
        this.colorIds = colorIds;
    }

    /**
     * Declared after its accessors, which Java field order does not affect; it is null until set.
     */
    private int[] colorIds;
    public String getBrand() {
        return brand;
    }

    /**
     * Stored exactly as passed, with no trimming or change of case.
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * versionCode and sdkLevel are separate ints, and neither setter range-checks its value.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }


    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public String getMiuiVersion() {
        return miuiVersion;
    }

    public void setMiuiVersion(String miuiVersion) {
        this.miuiVersion = miuiVersion;
    }

    public String getVivoHint() {
        return vivoHint;
    }

    public void setVivoHint(String vivoHint) {
        this.vivoHint = vivoHint;
    }

    public String getOppoHint() {
        return oppoHint;
    }

    public void setOppoHint(String oppoHint) {
        this.oppoHint = oppoHint;
    }

    public String getSmartisanHint() {
        return smartisanHint;
    }

    public void setSmartisanHint(String smartisanHint) {
        this.smartisanHint = smartisanHint;
    }

    public String getZteHint() {
        return zteHint;
    }

    public void setZteHint(String zteHint) {
        this.zteHint = zteHint;
    }

    public String getAsusHint() {
        return asusHint;
    }

    public void setAsusHint(String asusHint) {
        this.asusHint = asusHint;
    }

    public String getHtcHint() {
        return htcHint;
    }

    public void setHtcHint(String htcHint) {
        this.htcHint = htcHint;
    }

    public String getSonyHint() {
        return sonyHint;
    }

    public void setSonyHint(String sonyHint) {
        this.sonyHint = sonyHint;
    }

    public String getMeizuHint() {
        return meizuHint;
    }

    public void setMeizuHint(String meizuHint) {
        this.meizuHint = meizuHint;
    }

    public String getCoolpadHint() {
        return coolpadHint;
    }

    public void setCoolpadHint(String coolpadHint) {
        this.coolpadHint = coolpadHint;
    }

    public String getSamsungHint() {
        return samsungHint;
    }

    public void setSamsungHint(String samsungHint) {
        this.samsungHint = samsungHint;
    }

    public String getLenovoHint() {
        return lenovoHint;
    }

    public void setLenovoHint(String lenovoHint) {
        this.lenovoHint = lenovoHint;
    }

    public String getLetvHint() {
        return letvHint;
    }

    public void setLetvHint(String letvHint) {
        this.letvHint = letvHint;
    }

    public String getLgHint() {
        return lgHint;
    }

    public void setLgHint(String lgHint) {
        this.lgHint = lgHint;
    }

    public String getMiuiAppName() {
        return miuiAppName;
    }

    public void setMiuiAppName(String miuiAppName) {
        this.miuiAppName = miuiAppName;
    }

    public String getHuaweiHint() {
        return huaweiHint;
    }

    public void setHuaweiHint(String huaweiHint) {
        this.huaweiHint = huaweiHint;
    }

    public String getOneplusHint() {
        return oneplusHint;
    }

    public void setOneplusHint(String oneplusHint) {
        this.oneplusHint = oneplusHint;
    }


    /**
     * Five maps from an integer key to a string, stored and returned by reference. Nothing here
     * fills them or checks their keys.
     */
    private Map<Integer, String> permissionTitles;
    private Map<Integer, String> permissionMessages;
    private Map<Integer, String> settingsLabels;
    private Map<Integer, String> actionLabels;
    private Map<Integer, String> stepLabels;

    public Map<Integer, String> getPermissionTitles() {
        return permissionTitles;
    }

    public void setPermissionTitles(Map<Integer, String> permissionTitles) {
        this.permissionTitles = permissionTitles;
    }

    public Map<Integer, String> getPermissionMessages() {
        return permissionMessages;
    }

    public void setPermissionMessages(Map<Integer, String> permissionMessages) {
        this.permissionMessages = permissionMessages;
    }

    public Map<Integer, String> getSettingsLabels() {
        return settingsLabels;
    }

    public void setSettingsLabels(Map<Integer, String> settingsLabels) {
        this.settingsLabels = settingsLabels;
    }

    public Map<Integer, String> getActionLabels() {
        return actionLabels;
    }

    public void setActionLabels(Map<Integer, String> actionLabels) {
        this.actionLabels = actionLabels;
    }

    public Map<Integer, String> getStepLabels() {
        return stepLabels;
    }

    public void setStepLabels(Map<Integer, String> stepLabels) {
        this.stepLabels = stepLabels;
    }

    public String getMotoHint() {
        return motoHint;
    }

    public void setMotoHint(String motoHint) {
        this.motoHint = motoHint;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getSdkLevel() {
        return sdkLevel;
    }

    public void setSdkLevel(int sdkLevel) {
        this.sdkLevel = sdkLevel;
    }

    /**
     * A bare int with no constants defined in this class; it defaults to 0.
     */
    public int getRomType() {
        return romType;
    }

    public void setRomType(int romType) {
        this.romType = romType;
    }

    /**
     * manufacturer is kept apart from brand; both are free-form strings set independently.
     */
    private String manufacturer;
    private int sdkLevel;
    private int romType;
}
