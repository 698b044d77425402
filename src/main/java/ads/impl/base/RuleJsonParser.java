package ads.impl.base;

import com.yy.permission.sdk.model.PermissionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds GuideGroup objects from the permission rule JSON. Every key is optional: a missing key
 * leaves the matching setter uncalled, except "checkable", which defaults to enabled.
 */
public class RuleJsonParser {
    private static final String KEY_ALLOW_SKIP = "allow_skip";
    private static final String KEY_LOCATE_NODE = "locate_node";

    private static final String KEY_FIND_TEXTS = "find_texts";
    private static final String VARIABLE_PREFIX = "$";
    private static final String KEY_SCROLL_NODE = "scroll_node";
    private static final String KEY_CLASS_NAME = "class_name";
    private static final String KEY_CHECK_NODE = "check_node";
    private static final String KEY_CLASS_NAME_ALT = "class_name";
    private static final String KEY_CORRECT_STATUS = "correct_status";
    private static final String KEY_PARENT_DEEP = "parent_deep";
    private static final String KEY_CORRECT_TEXT = "correct_text";
    private static final String KEY_CHILD_INDEX = "child_index";
    private static final String KEY_OPERATION_NODE = "operation_node";
    private static final String KEY_BEHAVIOR = "behavior";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PERMISSION = "permission";
    private static final String KEY_TITLE = "title";
    private static final String KEY_INTENT = "intent";
    private static final String KEY_ACTION = "action";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_CHECKABLE = "checkable";
    private static final String KEY_GUIDE_ANIMATION_TYPE = "guide_animation_type";
    private static final String KEY_GUIDE_TEXT = "guide_text";
    private static final String KEY_GUIDE_PERMISSION = "guide_permission";
    private static final String KEY_DESCRIBE = "describe";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_ACTION_ALT = "action";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_DATA = "data";
    private static final String KEY_NEW_EXTRA = "new_extra";
    private static final String KEY_NEW_DATA = "new_data";
    private static final String KEY_ID = "id";
    private static final String KEY_DESCRIBE_ALT = "describe";
    private static final String KEY_NOT_NEED_PERFORM_BACK = "not_need_perform_back";
    private static final String KEY_NEED_WAIT_WINDOW = "need_wait_window";
    private static final String KEY_NEED_WAIT_TIME = "need_wait_time";
    private static final String KEY_IDENTIFY_NODE = "identify_node";
    private static final String KEY_FIND_TEXTS_ALT = "find_texts";

    /**
     * Any exception from the text or from any nested entry is caught here, so one malformed entry
     * makes the whole call return null rather than a partial group.
     */
    public GuideGroup parse(String permissionFileContent) {
        GuideGroup config = null;
        try {
            JSONObject json = new JSONObject(permissionFileContent);
            config = parseConfig(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    private GuideGroup parseConfig(JSONObject json) throws JSONException {
        if (json == null){
            return null;
        }

        GuideGroup config = new GuideGroup();

        // getInt throws when "version" is present but not numeric, which aborts the whole parse
        // through the catch in parse().
        if (json.has(KEY_VERSION)) {
            config.setGroupId(json.getInt(KEY_VERSION));
        }

        // Entries keep their JSON order in the list. getJSONObject throws on a non-object element
        // instead of skipping it.
        if (json.has(KEY_PERMISSION)) {
            JSONArray array = json.getJSONArray(KEY_PERMISSION);
            if (array != null) {
                List<GuideConfig> permissions = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    permissions.add(parsePermission(jsonObject));
                }
                config.setGuides(permissions);
            }
        }

        return config;
    }

    /**
     * Converts one "permission" entry. A key whose value has the wrong JSON type throws and
     * discards the whole group.
     */
    private GuideConfig parsePermission(JSONObject json) throws JSONException {
        if (json == null){
            return null;
        }

        GuideConfig pePermission = new GuideConfig();

        if (json.has(KEY_TITLE)) {
            pePermission.setTitle(json.getString(KEY_TITLE));
        }

        if (json.has(KEY_TYPE)) {
            pePermission.setGuideType(json.getInt(KEY_TYPE));
        }

        if (json.has(KEY_PRIORITY)) {
            pePermission.setLevel(json.getInt(KEY_PRIORITY));
        }

        // Only 0 and 1 are recognised. Any other number leaves setEnabled uncalled, and an absent
        // key means enabled.
        if (json.has(KEY_CHECKABLE)) {
            int num = json.getInt(KEY_CHECKABLE);
            if (num == 0) {
                pePermission.setEnabled(false);
            } else if (num == 1) {
                pePermission.setEnabled(true);
            }
        }else{
            pePermission.setEnabled(true);
        }

        if (json.has(KEY_GUIDE_ANIMATION_TYPE)) {
            pePermission.setForcedType(json.getInt(KEY_GUIDE_ANIMATION_TYPE));
        }

        if (json.has(KEY_GUIDE_PERMISSION)) {
            pePermission.setMessage(json.getString(KEY_GUIDE_PERMISSION));
        }

        if (json.has(KEY_GUIDE_TEXT)) {
            // optJSONArray is used here, so a "guide_text" that is not an array is silently
            // skipped. The other arrays in this class use getJSONArray and throw instead.
            JSONArray array = json.optJSONArray(KEY_GUIDE_TEXT);
            if (array != null) {
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String text = array.getString(i);
                    texts.add(text);
                }
                pePermission.setHtmlTips(texts);
            }
        }

        // "intent" must be an object. Its extra and data strings may carry "$" variables, which
        // are resolved while parsing.
        if (json.has(KEY_INTENT)) {
            JSONObject intentJson = json.getJSONObject(KEY_INTENT);
            pePermission.setIntentSpec(parseIntent(intentJson));
        }

        // Steps keep their JSON order. The "id" inside each step is stored separately and is not
        // used for sorting here.
        if (json.has(KEY_ACTION)) {
            JSONArray array = json.getJSONArray(KEY_ACTION);
            if (array != null) {
                List<GuideStep> actions = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    actions.add(parseAction(jsonObject));
                }
                pePermission.setSteps(actions);
            }
        }
        return pePermission;
    }

    /**
     * The keys "action", "activity", "describe" and "package" map straight to the intent fields.
     * Only new_extra and new_data pass through variable resolution.
     */
    private IntentSpec parseIntent(JSONObject json) throws JSONException {
        if (json == null){
            return null;
        }

        IntentSpec peIntent = new IntentSpec();

        if (json.has(KEY_ACTION)) {
            peIntent.setAction(json.getString(KEY_ACTION));
        }

        if (json.has(KEY_ACTIVITY)) {
            peIntent.setClassName(json.getString(KEY_ACTIVITY));
        }

        if (json.has(KEY_DESCRIBE)) {
            peIntent.setLabel(json.getString(KEY_DESCRIBE));
        }

        if (json.has(KEY_PACKAGE)) {
            peIntent.setPackageName(json.getString(KEY_PACKAGE));
        }

        if (json.has(KEY_NEW_EXTRA)) {
            String pairs = json.getString(KEY_NEW_EXTRA);
            // Substitution runs only when a "$" is present, so plain strings pass through
            // unchanged. A string with "$" can come back empty if no config or tags are available.
            if (pairs.contains(VARIABLE_PREFIX)) {
                pairs = resolveVariables(pairs);
            }
            peIntent.setExtraPair(pairs);
        }

        if (json.has(KEY_NEW_DATA)) {
            String data = json.getString(KEY_NEW_DATA);
            if (data.contains(VARIABLE_PREFIX)) {
                data = resolveVariables(data);
            }
            peIntent.setDataUri(data);
        }

        return peIntent;
    }

    /**
     * Converts one "action" entry. Nested node objects are parsed only when their key is present,
     * so an absent key leaves that part of the step null.
     */
    private GuideStep parseAction(JSONObject json) throws JSONException {
        if (json == null){
            return null;
        }

        GuideStep action = new GuideStep();

        if (json.has(KEY_ID)) {
            action.setStepIndex(json.getInt(KEY_ID));
        }

        if (json.has(KEY_DESCRIBE)) {
            action.setTitle(json.getString(KEY_DESCRIBE));
        }

        if (json.has(KEY_NEED_WAIT_TIME)) {
            action.setKind(json.getInt(KEY_NEED_WAIT_TIME));
        }

        if (json.has(KEY_NEED_WAIT_WINDOW)) {
            action.setEnabled(json.getBoolean(KEY_NEED_WAIT_WINDOW));
        }

        if (json.has(KEY_SCROLL_NODE)) {
            action.setSpec(parseScrollNode(json.getJSONObject(KEY_SCROLL_NODE)));
        }

        if (json.has(KEY_CHECK_NODE)) {
            action.setOption(parseCheckNode(json.getJSONObject(KEY_CHECK_NODE)));
        }

        if (json.has(KEY_IDENTIFY_NODE)) {
            action.setInfo(parseIdentifyNode(json.getJSONObject(KEY_IDENTIFY_NODE)));
        }

        if (json.has(KEY_LOCATE_NODE)) {
            action.setTips(parseLocateNode(json.getJSONObject(KEY_LOCATE_NODE)));
        }

        if (json.has(KEY_OPERATION_NODE)) {
            action.setExtra(parseOperationNode(json.getJSONObject(KEY_OPERATION_NODE)));
        }

        if (json.has(KEY_NOT_NEED_PERFORM_BACK)) {
            action.setVisible(json.getBoolean(KEY_NOT_NEED_PERFORM_BACK));
        }

        return action;
    }

    private GuideSpec parseScrollNode(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        GuideSpec scrollNode = new GuideSpec();

        if (json.has(KEY_CLASS_NAME)) {
            scrollNode.setClassName(json.getString(KEY_CLASS_NAME));
        }
        return scrollNode;
    }

    private GuideOption parseCheckNode(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        GuideOption peCheckNode = new GuideOption();

        if (json.has(KEY_CLASS_NAME_ALT)) {
            peCheckNode.setLabel(json.getString(KEY_CLASS_NAME_ALT));
        }

        if (json.has(KEY_CORRECT_STATUS)) {
            String correctStatus = json.getString(KEY_CORRECT_STATUS);
            // The value is read as a string, so JSON true and the text "TRUE" are both accepted.
            // Any other text, such as "yes", is treated as true.
            if (!correctStatus.equalsIgnoreCase("true") && !correctStatus.equalsIgnoreCase("false")) {
                correctStatus = "true";
            }
            peCheckNode.setVisible(Boolean.parseBoolean(correctStatus));
        }

        if (json.has(KEY_CORRECT_TEXT)) {
            peCheckNode.setHint(json.getString(KEY_CORRECT_TEXT));
        }

        // Stored as plain integers with no range check, so negative or oversized values reach
        // GuideOption unchanged.
        if (json.has(KEY_PARENT_DEEP)) {
            peCheckNode.setPriority(json.getInt(KEY_PARENT_DEEP));
        }

        if (json.has(KEY_CHILD_INDEX)) {
            peCheckNode.setMaxShow(json.getInt(KEY_CHILD_INDEX));
        }

        return peCheckNode;
    }

    private GuideInfo parseIdentifyNode(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        GuideInfo peIdentifyNode = new GuideInfo();

        if (json.has(KEY_ALLOW_SKIP)) {
            peIdentifyNode.setAllowSkip(json.getBoolean(KEY_ALLOW_SKIP));
        }

        if (json.has(KEY_FIND_TEXTS_ALT)) {
            JSONArray array = json.getJSONArray(KEY_FIND_TEXTS_ALT);
            if (array != null) {
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String text = array.getString(i);
                    texts.add(text);
                }
                peIdentifyNode.setFindTexts(texts);
            }
        }

        return peIdentifyNode;
    }

    // Replaces the second "$"-separated part with its value from the config tags and joins the parts again
    private String resolveVariables(String sourceStr) {
        // Starts empty, so every early return below yields "" rather than the input string.
        String resultString = "";

        PermissionConfig permissionConfig = PermissionConfig.peekInstance();
        if (permissionConfig == null) {
            return resultString;
        }

        Map<String, String> variableMap = permissionConfig.getTags();
        if (variableMap == null) {
            return resultString;
        }

        // "$" is a regex metacharacter (end of input), so it has to be quoted before split.
        String regex = Pattern.quote(VARIABLE_PREFIX);
        // Example: "pre$name$post" splits into ["pre", "name", "post"]. If the tags map "name" to
        // "X", the result is "preXpost". Trailing empty parts are dropped by split, so "abc$"
        // gives only ["abc"].
        String[] resultArr = sourceStr.split(regex);

        // With a single part there is no variable to look up, and the caller receives "" instead
        // of the original text.
        if (resultArr.length < 2) {
            return resultString;
        }

        // Only the part after the first "$" is treated as a key. In "a$b$c$d" only "b" is
        // replaced, and "c" and "d" are appended as they are.
        String key = resultArr[1];

        if (variableMap.containsKey(key)) {
            resultArr[1] = variableMap.get(key);
        }

        // Parts are joined with no separator, so every "$" is removed even when the key is not in
        // the tags. For example, "a$b" with no "b" tag becomes "ab".
        for (String str : resultArr) {
            resultString += str;
        }

        return resultString;
    }

    /**
     * Each find text is resolved on its own. A text whose variable cannot be resolved may be
     * stored as "".
     */
    private GuideTips parseLocateNode(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        GuideTips locateNode = new GuideTips();

        if (json.has(KEY_FIND_TEXTS)) {
            JSONArray array = json.getJSONArray(KEY_FIND_TEXTS);
            if (array != null) {
                List<String> lines = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String text = array.getString(i);

                    if (text.contains(VARIABLE_PREFIX)) {
                        text = resolveVariables(text);
                    }
                    lines.add(text);
                }
                locateNode.setLines(lines);
            }
        }

        return locateNode;
    }

    private GuideExtra parseOperationNode(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        GuideExtra operationNode = new GuideExtra();

        if (json.has(KEY_BEHAVIOR)) {
            operationNode.setBehavior(json.getString(KEY_BEHAVIOR));
        }

        return operationNode;
    }
}
