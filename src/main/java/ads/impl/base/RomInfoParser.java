/*
 * Loads ROM detection rules from JSON into a FeatureInfo and caches the result for RomInfoManager.
 * parseRomInfo tries the rule file in the permission directory first, then the bundled
 * rom_info_data.json opened through the context. It streams the file with android.util.JsonReader
 * into a version, ROM entries and their feature rules. A state field taken from ParseStatus blocks
 * new parsing while a parse or release is in progress, and release drops the cached data so that
 * the next getFeatureInfo parses again.
 */
package ads.impl.base;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.util.LinkedHashMap;

public class RomInfoParser {

    private String TAG = "RomInfoParser";

    private static RomInfoParser instance;
    private Context context;
    private FeatureInfo featureInfo;
    private int state = ParseStatus.IDLE;

    private RomInfoParser() {
    }

    private RomInfoParser(Context context) {
        this.context = context;
    }

    public static RomInfoParser getInstance(Context context) {
        // The context given on the first call is kept, and later arguments are ignored.
        if (instance != null) {
            return instance;
        }

        instance = new RomInfoParser(context);
        return instance;
    }

    public FeatureInfo getFeatureInfo() {
        // A null cache, for example after a failed parse, makes every call try to parse again.
        if (featureInfo == null) {
            parseRomInfo();
        }
        return featureInfo;
    }

    public void release() {
        // Skipped while a parse is running. The map is emptied before the reference is dropped, so
        // code still holding the old FeatureInfo sees no entries.
        if (null != featureInfo && state != ParseStatus.PARSING) {
            state = ParseStatus.RELEASING;
            featureInfo.getRomMap().clear();
            featureInfo = null;
            state = ParseStatus.IDLE;
        }
    }

    protected int parseRomInfo() {
        // Returns the current state without parsing while another parse or release is in progress.
        if (state == ParseStatus.RELEASING || state == ParseStatus.PARSING) {
            return state;
        }

        // Cleared first, so a failed parse leaves no stale rules behind.
        featureInfo = null;
        state = ParseStatus.PARSING;
        android.util.JsonReader reader = JsonFileOpener.open(PermissionUtils.getPermissionDir(), RomInfo.RULE_FILE_NAME);
        // When the permission directory yields no reader, the bundled file opened through the
        // context is used instead.
        if (reader == null) {
            reader = JsonFileOpener.open(context, "rom_info_data.json");
        }

        if (reader != null) {
            try {
                //start parsing
                reader.beginObject();
                // Built in a local variable and published only after the whole object is read, so
                // an IOException part way through leaves featureInfo null.
                FeatureInfo featureInfo = new FeatureInfo();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("version".equals(name)) {
                        featureInfo.setVersion(reader.nextInt());
                    } else if ("rom_items".equals(name)) {
                        reader.beginArray();
                        // Keyed by rom_id. A later entry with the same id replaces the earlier
                        // value but keeps the first entry's position in iteration order.
                        LinkedHashMap<Integer, RomItem> romMap = new LinkedHashMap<Integer, RomItem>();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            RomItem romItem = new RomItem();
                            while (reader.hasNext()) {
                                String key = reader.nextName();
                                if ("rom_id".equals(key)) {
                                    romItem.setId(reader.nextInt());
                                } else if ("rom_name".equals(key)) {
                                    romItem.setName(reader.nextString());
                                } else if ("feature_items".equals(key)) {
                                    reader.beginArray();
                                    FeatureRuleList featureRules = new FeatureRuleList();
                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        FeatureRuleList.FeatureRule featureItem = new FeatureRuleList.FeatureRule();
                                        while (reader.hasNext()) {
                                            key = reader.nextName();
                                            if ("key".equals(key)) {
                                                featureItem.setKey(reader.nextString());
                                            } else if ("value".equals(key)) {
                                                featureItem.setValue(reader.nextString());
                                            } else if ("condition".equals(key)) {
                                                featureItem.setCondition(reader.nextString());
                                            } else {
                                                // Unknown fields are skipped at every nesting level,
                                                // so extra JSON keys do not stop parsing.
                                                reader.skipValue();
                                            }
                                        }
                                        // A rule is added even when some of its fields were absent
                                        // from the JSON.
                                        featureRules.addRule(featureItem);
                                        reader.endObject();
                                    }
                                    romItem.setFeatureInfo(featureRules);
                                    reader.endArray();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            romMap.put(romItem.getId(), romItem);
                            reader.endObject();
                        }
                        featureInfo.setRomMap(romMap);
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                this.featureInfo = featureInfo;
                state = ParseStatus.SUCCESS;
            } catch (IOException e) {
                e.printStackTrace();
                state = ParseStatus.FAILED;
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When neither source yields a reader, the state becomes FAILED.
            state = ParseStatus.FAILED;
        }
        return state;
    }
}
