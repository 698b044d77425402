/*
 * Holds the parsed ROM rule file: a format version and the ROM entries keyed by id, kept in file
 * order because the map is a LinkedHashMap.
 */
package ads.impl.base;

import java.util.LinkedHashMap;

public class FeatureInfo {

    private int version;
    private LinkedHashMap<Integer, RomItem> romMap;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRomMap(LinkedHashMap<Integer, RomItem> romMap) {
        this.romMap = romMap;
    }

    public int getVersion() {
        return version;
    }

    public LinkedHashMap<Integer, RomItem> getRomMap() {
        return romMap;
    }

    @Override
    public String toString() {
        return "{ FeatureInfo : mVersion = " + version + " mRomMap = " + romMap + " }";
    }
}
