package ads.impl.base;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the display strings and permission ids for one scene from the scene rule JSON. sceneId
 * selects the scene, and romId selects the rom-specific entries and permission lists.
 */
public class SceneRuleLoader {

    private static final String SCENE_FILE_NAME = "cm_cn_scenes.json";

    private static final String KEY_VERSION = "version";
    private static final String KEY_SCENE_ITEMS = "scene_items";

    private static final String KEY_SCENE_ID = "scene_id";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_MIUI_SUMMARY = "miui_summary";
    private static final String KEY_ROM_ITEMS = "rom_items";
    private static final String KEY_PRODUCT_SPEC = "product_spec";

    private static final String KEY_KEY = "key";
    private static final String KEY_VALUE = "value";

    private static final String KEY_REQUEST_PERMISSIONS = "request_permissions";
    private static final String KEY_ROM_IDS = "rom_ids";
    private static final String KEY_DEFAULT_PERMISSIONS = "default_permissions";

    private static final String KEY_ID = "id";
    private static final String KEY_TEXT = "text";

    private static final String KEY_ACCESSIBILITY_SERVICE_NAME = "accessibility_service_name";
    private static final String KEY_NEED_SCAN = "need_scan";
    private static final String KEY_NEED_UI = "need_ui";

    private static final String KEY_SCAN_PROGRESS_TEXT = "scan_progress_text";
    private static final String KEY_SCAN_PROGRESS_SUB_TEXT = "scan_progress_sub_text";
    private static final String KEY_FIX_PROGRESS_TEXT = "fix_progress_text";
    private static final String KEY_FIX_PROGRESS_SUB_TEXT = "fix_progress_sub_text";
    private static final String KEY_PROBLEM_TITLE = "problem_title";
    private static final String KEY_PROBLEM_SUB_TITLE = "problem_sub_title";
    private static final String KEY_PROBLEM_TITLE_MANUALLY = "problem_title_manually";
    private static final String KEY_PROBLEM_SUB_TITLE_MANUALLY = "problem_sub_title_manually";
    private static final String KEY_PROBLEM_ITEM_TITLE_MANUALLY = "problem_item_title_manually";
    private static final String KEY_PROBLEM_BUTTON_TEXT = "problem_button_text";
    private static final String KEY_PROBLEM_BUTTON_TEXT_MANUALLY = "problem_button_text_manually";
    private static final String KEY_SUCCESS_TITLE = "success_title";
    private static final String KEY_SUCCESS_SUB_TITLE = "success_sub_title";
    private static final String KEY_SUCCESS_BUTTON_TEXT = "success_button_text";
    private static final String KEY_FAIL_TITLE = "fail_title";
    private static final String KEY_FAIL_SUB_TITLE = "fail_sub_title";
    private static final String KEY_FAIL_BUTTON_TEXT = "fail_button_text";
    private static final String KEY_SUCCESS_AUTO_TEXT = "success_auto_text";
    private static final String KEY_FAIL_AUTO_TEXT = "fail_auto_text";
    private static final String KEY_SUCCESS_MANUALLY_TEXT = "success_manually_text";
    private static final String KEY_FAIL_MANUALLY_TEXT = "fail_manually_text";
    private static final String KEY_MANUALLY_GUIDE_TEXT = "manually_guide_text";
    private static final String KEY_PRODUCT_NAME = "product_name";

    private int sceneId = 0;
    private int romId = 0;
    /**
     * Both ids are matched against integers in the JSON. A scene with no "scene_id" counts as id
     * 0.
     */
    public SceneRuleLoader(int sceneId, int romId){
        this.sceneId = sceneId;
        this.romId = romId;
    }

    // Reads the rule file from the permission directory, falling back to the bundled asset
    public GuideStrings loadRule(){
        InputStream inputStream = null;
        GuideStrings result = null;
        // The outer try only guarantees that the last opened stream is closed. The inner try/catch
        // provides the fallback to the bundled asset.
        try {
            try {
                inputStream = openRuleFile(PermissionUtils.getPermissionDir());
                // A null stream means the rule directory is unset or the file is absent, so the
                // bundled asset is used without treating it as an error.
                if(inputStream == null){
                    Logger.log("PermissionTest", "permission test parseRuleFile openRuleFile fail");
                    inputStream = openAssetRuleStream();
                }

                result = parseRule(inputStream);
            }catch (Exception e1){
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    inputStream = openAssetRuleStream();
                    result = parseRule(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                e1.printStackTrace();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private InputStream openAssetRuleStream() {
        InputStream inputStream = null;
        AssetManager assetManager = BasicConfig.getInstance().getAppContext().getResources().getAssets();
        try {
             inputStream = assetManager.open("lanvivan_scene_lib.json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Returns null for an empty directory or a missing file. FileNotFoundException is thrown only
     * when the file exists but cannot be opened, and the caller's fallback path handles that.
     */
    private InputStream openRuleFile(String ruleDir) throws FileNotFoundException {
        if (TextUtils.isEmpty(ruleDir)) {
            return null;
        }

        File ruleFile = new File(ruleDir, SCENE_FILE_NAME);
        if (!ruleFile.exists()) {
            return null;
        }

        FileInputStream inputStream = new FileInputStream(ruleFile);
        return inputStream;
    }

    /**
     * Returns the first scene whose id equals sceneId, so duplicate ids after the first are
     * ignored. Returns null when none match or the array is null.
     */
    private JSONObject findSceneItem(JSONArray sceneItems, int sceneId) throws JSONException {
        if (sceneItems == null) {
            return null;
        }

        for (int i=0;i<sceneItems.length();i++) {
            JSONObject scene = sceneItems.getJSONObject(i);
            if (scene == null) {
                continue;
            }

            // Defaulting to 0 lets an entry without "scene_id" match a loader created with sceneId
            // 0.
            int id = 0;
            if (scene.has(KEY_SCENE_ID)) {
                id = scene.getInt(KEY_SCENE_ID);
            }

            if (id == sceneId) {
                return scene;
            }
        }

        return null;
    }

    /**
     * The version is recorded before any scene lookup. A file without "scene_items", or without a
     * matching scene, still yields a GuideStrings carrying only that version.
     */
    private GuideStrings parseRule(InputStream inputStream) throws IOException, JSONException {
        GuideStrings guideStrings = new GuideStrings();

        String fileContent = StreamUtils.readToString(inputStream);
        JSONObject json = new JSONObject(fileContent);

        if (json.has(KEY_VERSION)) {
            int version = json.getInt(KEY_VERSION);
            guideStrings.setVersionCode(version);
        }

        if (!json.has(KEY_SCENE_ITEMS)) {
           return guideStrings;
        }

        JSONArray sceneItems = json.getJSONArray(KEY_SCENE_ITEMS);
        JSONObject sceneItem = findSceneItem(sceneItems, sceneId);
        if (sceneItem == null) {
            return guideStrings;
        }

        // Scene texts are applied first. Permission ids are set afterwards, so rom-specific lists
        // can overwrite the scene-level list.
        applySceneInfo(guideStrings, sceneItem);

        if (sceneItem.has(KEY_REQUEST_PERMISSIONS)) {
            applyRequestPermissions(guideStrings, sceneItem.getJSONObject(KEY_REQUEST_PERMISSIONS));
        }

        // Every matching rom item calls setColorIds again, so the last matching item in array
        // order wins.
        if (sceneItem.has(KEY_ROM_ITEMS)) {
            JSONArray romItems = sceneItem.getJSONArray(KEY_ROM_ITEMS);
            if (romItems != null) {
                for (int i=0;i<romItems.length();i++) {
                    JSONObject romItems2 = romItems.getJSONObject(i);
                    if (romItems2 == null) {
                        continue;
                    }

                    // A matched rom item is searched for its own romId or "default_permissions"
                    // key, not for a nested "request_permissions" object.
                    if (isRomMatched(romItems2)) {
                        applyRequestPermissions(guideStrings, romItems2);
                    }
                }

            }
        }

        return guideStrings;
    }

    /**
     * Returns true when any entry of "rom_ids" equals romId. An entry without "rom_ids" never
     * matches, and getInt throws on non-numeric ids.
     */
    private boolean isRomMatched(JSONObject romItems) throws JSONException {
        if (!romItems.has(KEY_ROM_IDS)) {
            return false;
        }

        JSONArray romIds = romItems.getJSONArray(KEY_ROM_IDS);
        if (romIds == null) {
            return false;
        }

        for (int i = 0;i<romIds.length();i++) {
            int rId = romIds.getInt(i);
            if (rId == romId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Overwrites the permission ids only when a list is found. Otherwise, ids set by an earlier
     * call stay in place.
     */
    private void applyRequestPermissions(GuideStrings guideStrings, JSONObject parent) throws JSONException {
        if (parent == null) {
            return;
        }

        JSONArray requestPermissions = null;
        // A key equal to romId in decimal takes precedence over the default. For example, romId 7
        // looks for key "7" before "default_permissions".
        if (parent.has(String.valueOf(romId))) {
            requestPermissions = parent.getJSONArray(String.valueOf(romId));
        } else if (parent.has(KEY_DEFAULT_PERMISSIONS)) {
            requestPermissions = parent.getJSONArray(KEY_DEFAULT_PERMISSIONS);
        }

        if (requestPermissions == null) {
            return;
        }

        // Element order is kept. An empty JSON array produces an empty int array, which still
        // replaces any earlier ids.
        int[] permissionArr = new int[requestPermissions.length()];
        for (int i=0;i<requestPermissions.length();i++) {
            permissionArr[i] = requestPermissions.getInt(i);
        }

        guideStrings.setColorIds(permissionArr);
    }

    /**
     * Copies scene-level texts and flags. Absent keys leave fields untouched, except "need_ui",
     * which defaults to 1.
     */
    private void applySceneInfo(GuideStrings guideStrings, JSONObject sceneItem) throws JSONException {
        if (sceneItem == null) {
            return;
        }

        applyProblemTexts(guideStrings, sceneItem);

        if (sceneItem.has(KEY_ACCESSIBILITY_SERVICE_NAME)) {
            guideStrings.setModel(sceneItem.getString(KEY_ACCESSIBILITY_SERVICE_NAME));
        }

        if (sceneItem.has(KEY_DESCRIPTION)) {
            guideStrings.setBrand(sceneItem.getString(KEY_DESCRIPTION));
        }

        if (sceneItem.has(KEY_MIUI_SUMMARY)) {
            guideStrings.setManufacturer(sceneItem.getString(KEY_MIUI_SUMMARY));
        }

        // Entries missing either "key" or "value" are skipped. For a duplicate key, the later
        // value wins.
        if (sceneItem.has(KEY_PRODUCT_SPEC)) {
            Map<String, String> productSpecMap = new HashMap<>();
            JSONArray productSpecs = sceneItem.getJSONArray(KEY_PRODUCT_SPEC);

            if (productSpecs != null) {
                for (int i=0;i<productSpecs.length();i++) {
                    JSONObject prodSpec = productSpecs.getJSONObject(i);
                    if (prodSpec == null) {
                        continue;
                    }

                    if (prodSpec.has(KEY_KEY) && prodSpec.has(KEY_VALUE)) {
                        String key = prodSpec.getString(KEY_KEY);
                        String value = prodSpec.getString(KEY_VALUE);

                        productSpecMap.put(key, value);
                    }
                }
            }

            guideStrings.setProperties(productSpecMap);
        }

        if (sceneItem.has(KEY_NEED_SCAN)) {
            guideStrings.setSdkLevel(sceneItem.getInt(KEY_NEED_SCAN));
        }

        if (sceneItem.has(KEY_NEED_UI)) {
            guideStrings.setRomType(sceneItem.getInt(KEY_NEED_UI));
        } else {
            guideStrings.setRomType(1);
        }
    }

    /**
     * Each key is copied only when present. Text lists are turned into id-to-text maps by
     * parseTextMap.
     */
    private void applyProblemTexts(GuideStrings guideStrings, JSONObject sceneItem) throws JSONException {
        if (sceneItem.has(KEY_SCAN_PROGRESS_TEXT)) {
            guideStrings.setMiuiVersion(sceneItem.getString(KEY_SCAN_PROGRESS_TEXT));
        }

        if (sceneItem.has(KEY_SCAN_PROGRESS_SUB_TEXT)) {
            guideStrings.setMiuiAppName(sceneItem.getString(KEY_SCAN_PROGRESS_SUB_TEXT));
        }

        if (sceneItem.has(KEY_FIX_PROGRESS_TEXT)) {
            guideStrings.setVivoHint(sceneItem.getString(KEY_FIX_PROGRESS_TEXT));
        }

        if (sceneItem.has(KEY_FIX_PROGRESS_SUB_TEXT)) {
            guideStrings.setHuaweiHint(sceneItem.getString(KEY_FIX_PROGRESS_SUB_TEXT));
        }

        if (sceneItem.has(KEY_PROBLEM_TITLE)) {
            guideStrings.setOppoHint(sceneItem.getString(KEY_PROBLEM_TITLE));
        }

        if (sceneItem.has(KEY_PROBLEM_SUB_TITLE)) {
            guideStrings.setSamsungHint(sceneItem.getString(KEY_PROBLEM_SUB_TITLE));
        }

        if (sceneItem.has(KEY_PROBLEM_TITLE_MANUALLY)) {
            guideStrings.setMeizuHint(sceneItem.getString(KEY_PROBLEM_TITLE_MANUALLY));
        }

        if (sceneItem.has(KEY_PROBLEM_SUB_TITLE_MANUALLY)) {
            guideStrings.setLenovoHint(sceneItem.getString(KEY_PROBLEM_SUB_TITLE_MANUALLY));
        }

        if (sceneItem.has(KEY_PROBLEM_ITEM_TITLE_MANUALLY)) {
            guideStrings.setOneplusHint(sceneItem.getString(KEY_PROBLEM_ITEM_TITLE_MANUALLY));
        }

        if (sceneItem.has(KEY_PROBLEM_BUTTON_TEXT)) {
            guideStrings.setSmartisanHint(sceneItem.getString(KEY_PROBLEM_BUTTON_TEXT));
        }

        if (sceneItem.has(KEY_PROBLEM_BUTTON_TEXT_MANUALLY)) {
            guideStrings.setCoolpadHint(sceneItem.getString(KEY_PROBLEM_BUTTON_TEXT_MANUALLY));
        }

        if (sceneItem.has(KEY_SUCCESS_TITLE)) {
            guideStrings.setZteHint(sceneItem.getString(KEY_SUCCESS_TITLE));
        }

        if (sceneItem.has(KEY_SUCCESS_SUB_TITLE)) {
            guideStrings.setLetvHint(sceneItem.getString(KEY_SUCCESS_SUB_TITLE));
        }

        if (sceneItem.has(KEY_SUCCESS_BUTTON_TEXT)) {
            guideStrings.setAsusHint(sceneItem.getString(KEY_SUCCESS_BUTTON_TEXT));
        }

        if (sceneItem.has(KEY_FAIL_TITLE)) {
            guideStrings.setHtcHint(sceneItem.getString(KEY_FAIL_TITLE));
        }

        if (sceneItem.has(KEY_FAIL_SUB_TITLE)) {
            guideStrings.setLgHint(sceneItem.getString(KEY_FAIL_SUB_TITLE));
        }

        if (sceneItem.has(KEY_FAIL_BUTTON_TEXT)) {
            guideStrings.setSonyHint(sceneItem.getString(KEY_FAIL_BUTTON_TEXT));
        }

        if (sceneItem.has(KEY_SUCCESS_AUTO_TEXT)) {
            JSONArray autoSuccess = sceneItem.getJSONArray(KEY_SUCCESS_AUTO_TEXT);
            Map<Integer, String> autoSuccessMap = parseTextMap(autoSuccess);
            guideStrings.setPermissionTitles(autoSuccessMap);
        }

        if (sceneItem.has(KEY_FAIL_AUTO_TEXT)) {
            JSONArray autoFail = sceneItem.getJSONArray(KEY_FAIL_AUTO_TEXT);
            Map<Integer, String> autoFailMap = parseTextMap(autoFail);
            guideStrings.setPermissionMessages(autoFailMap);
        }

        if (sceneItem.has(KEY_SUCCESS_MANUALLY_TEXT)) {
            JSONArray autoSuccess = sceneItem.getJSONArray(KEY_SUCCESS_MANUALLY_TEXT);
            Map<Integer, String> autoSuccessMap = parseTextMap(autoSuccess);
            guideStrings.setSettingsLabels(autoSuccessMap);
        }

        if (sceneItem.has(KEY_FAIL_MANUALLY_TEXT)) {
            JSONArray autoSuccess = sceneItem.getJSONArray(KEY_FAIL_MANUALLY_TEXT);
            Map<Integer, String> autoSuccessMap = parseTextMap(autoSuccess);
            guideStrings.setActionLabels(autoSuccessMap);
        }

        if (sceneItem.has(KEY_MANUALLY_GUIDE_TEXT)) {
            JSONArray autoSuccess = sceneItem.getJSONArray(KEY_MANUALLY_GUIDE_TEXT);
            Map<Integer, String> autoSuccessMap = parseTextMap(autoSuccess);
            guideStrings.setStepLabels(autoSuccessMap);
        }

        if (sceneItem.has(KEY_PRODUCT_NAME)) {
            guideStrings.setMotoHint(sceneItem.getString(KEY_PRODUCT_NAME));
        }
    }

    /**
     * Returns null only for a null array. Entries lacking "id" or "text" are skipped, a repeated
     * id keeps its last text, and a non-object entry throws.
     */
    private Map<Integer, String> parseTextMap(JSONArray autoFail) throws JSONException {
        if (autoFail == null) {
            return null;
        }

        Map<Integer, String> textMap = new HashMap<>();
        for(int j=0;j < autoFail.length();j++) {
            JSONObject text = autoFail.getJSONObject(j);
            if (text.has(KEY_ID) && text.has(KEY_TEXT)) {
                int id = text.getInt(KEY_ID);
                String prodSpecText = text.getString(KEY_TEXT);

                textMap.put(id, prodSpecText);
            }
        }

        return textMap;
    }
}
