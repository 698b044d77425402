/*
 * Identifies the device's ROM by matching system properties and Build fields against rules parsed
 * by RomInfoParser. detectRomId walks the ROM entries in file order and returns the id of the
 * first entry whose rules all match, or DEFAULT_ROM_ID. Rule keys starting with ro. are read
 * through the hidden SystemProperties.get by reflection, the key SDK_INT is compared as an
 * integer, and other keys are looked up in a lazily filled map of Build fields. getRomId caches
 * the detected id and detects again while the id is still the default or no rule version has been
 * read.
 */
package ads.impl.base;

import android.content.Context;
import android.os.Build;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rom信息管理
 */
public class RomInfoManager {

    private static final String TAG = "RomInfoManager";

    /**
     * Returned when no rule file can be parsed or no entry matches, and getRomId also reads it as
     * not yet detected.
     */
    public static final int DEFAULT_ROM_ID = 902;

    /**
     * Condition names come from a rule's condition field. String rules accept contain, equal, lfm,
     * ne and rfm; integer rules accept ne, equal, ge, greater, le and less.
     */
    private static final String CONDITION_EQUAL   = "equal";        // 等于，相等
    private static final String CONDITION_GE      = "ge";           // 大于等于, >=
    private static final String CONDITION_LE      = "le";           // 小于等于, <=
    private static final String CONDITION_GREATER = "greater";      // 大于
    private static final String CONDITION_NE      = "ne";           // 不等于
    private static final String CONDITION_LESS    = "less";         // 小于
    private static final String CONDITION_CONTAIN = "contain";      // 包含，LIKE
    private static final String CONDITION_LFM     = "lfm";          // 从左边确定起始匹配点
    private static final String CONDITION_RFM     = "rfm";          // 从右边确定起始匹配点

    /**
     * Keys into buildInfo. A rule key that is none of these and lacks the ro. prefix reads as an
     * empty value, so it never matches.
     */
    private static final String KEY_ID       = "ID";
    private static final String KEY_DISPLAY  = "DISPLAY";
    private static final String KEY_PRODUCT  = "PRODUCT";
    private static final String KEY_DEVICE   = "DEVICE";
    private static final String KEY_MANUFACTURER = "MANUFACTURER";
    private static final String KEY_BRAND    = "BRAND";
    private static final String KEY_RELEASE  = "RELEASE";
    private static final String KEY_SDK_INT  = "SDK_INT";

    private static final String PROP_PREFIX = "ro.";

    private static RomInfoManager instance;
    private Context context;
    /**
     * Starts at the default, so the first getRomId call runs detection.
     */
    private int romId = DEFAULT_ROM_ID;
    private RomInfoParser parser;
    private Map<String, String> buildInfo = new HashMap<String, String>();
    /**
     * The rule file version is narrowed to a byte: 300 becomes 44, and 256 becomes 0, which keeps
     * getRomId detecting on every call.
     */
    private byte version = 0;

    private RomInfoManager(Context context) {
        // The context given on the first getInstance call is kept, and contexts passed on later
        // calls are ignored.
        this.context = context;
        parser = RomInfoParser.getInstance(this.context);
    }

    /**
     * 创建Rom信息管理实例
     */
    public static RomInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new RomInfoManager(context);
        }
        return instance;
    }

    /**
     * 获取系统属性romId，尚未识别时重新识别
     */
    public synchronized int getRomId(boolean reload) {
        if (romId == DEFAULT_ROM_ID || version == 0) {
            romId = detectRomId();
        }
        Logger.debug(TAG, "mRomId = " + romId);
        return romId;
    }

    public synchronized int detectRomId() {
        // getFeatureInfo parses the rule file on first use, so this call may read files.
        FeatureInfo featureInfo = parser.getFeatureInfo();
        if (featureInfo == null) {
            return DEFAULT_ROM_ID;
        }

        version = (byte) featureInfo.getVersion();
        // Entries are tried in file order, so when several ROM entries match, the earliest one
        // wins.
        for (RomItem romItem : featureInfo.getRomMap().values()) {
            if (null == romItem) {
                continue;
            }
            FeatureRuleList ruleList = romItem.getFeatureInfo();
            if (null == ruleList) {
                continue;
            }
            List<FeatureRuleList.FeatureRule> rules = ruleList.getRules();
            if (null == rules) {
                continue;
            }
            // An entry with an empty rule list matches, because match stays true.
            boolean match = true;
            // Rules combine with AND, and the first failing rule ends the check of this entry.
            for (FeatureRuleList.FeatureRule item : rules) {
                boolean rst = matchFeatureRule(item);
                if (!rst) {
                    match = false;
                    break;
                }
            }

            if (match) {
                return romItem.getId();
            }
        }
        return DEFAULT_ROM_ID;
    }

    private boolean matchFeatureRule(FeatureRuleList.FeatureRule rule) {
        boolean match = false;
        if (rule == null) {
            return false;
        }

        // The key's form picks the source: the ro. prefix reads a system property, SDK_INT is
        // compared as an integer, and any other key reads a Build field.
        if (rule.getKey().startsWith(PROP_PREFIX)) {
            String value = getSystemProperty(rule.getKey());
            Logger.info(TAG, "systemPropertyValue = " + value);
            match = matchStringCondition(rule.getValue(), value, rule.getCondition());
        } else if (rule.getKey().equals(KEY_SDK_INT)) {
            int sdkInt = Build.VERSION.SDK_INT;
            try {
                // For example, value 24 with condition ge on SDK 26 checks 26 >= 24, which is
                // true. A value such as 7.1 fails to parse, and the rule then fails.
                match = matchIntCondition(Integer.parseInt(rule.getValue()), sdkInt,
                        rule.getCondition());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                String value = getBuildValue(rule.getKey());
                match = matchStringCondition(rule.getValue(), value, rule.getCondition());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return match;
    }

    /**
     *
     * @param compare  需要比对的值
     * @param value    原始值
     * @param condition  比对条件
     * @return 如果两个字符串满足切指定条件，返回true，否则返回false
     */
    private boolean matchStringCondition(String compare, String value, String condition) {
        // Any null or empty argument fails the match, so an unset property never matches, not even
        // under ne.
        if (compare == null || value == null || condition == null
                || compare.isEmpty() || value.isEmpty() || condition.isEmpty()) {
            return false;
        }
        // Both sides are lowercased, so case is ignored: compare ABC against value xabcx under
        // contain gives true.
        compare = compare.toLowerCase();
        value = value.toLowerCase();

        if (condition.equals(CONDITION_CONTAIN)) {
            return value.contains(compare);
        } else if (condition.equalsIgnoreCase(CONDITION_EQUAL)) {
            return value.equals(compare);
        } else if (condition.equalsIgnoreCase(CONDITION_LFM)) {
            // lfm and rfm both test plain containment, through indexOf and lastIndexOf, so either
            // is true wherever compare occurs in value.
            return value.indexOf(compare) >= 0 ? true : false;
        } else if (condition.equalsIgnoreCase(CONDITION_NE)) {
            // ne is true only when compare does not occur at all: value abc with compare b gives
            // false.
            return value.indexOf(compare) < 0 ? true : false;
        } else if (condition.equalsIgnoreCase(CONDITION_RFM)) {
            return value.lastIndexOf(compare) >= 0 ? true : false;
        }
        return false;
    }

    /**
     *
     * @param compare  需要比对的值
     * @param value    原始值
     * @param condition  比对条件
     * @return 如果两个整数满足切指定条件，返回true，否则返回false
     */
    private boolean matchIntCondition(int compare, int value, String condition) {
        // A null condition throws here, and the catch in matchFeatureRule turns that into a failed
        // rule.
        if (condition.isEmpty()) {
            return false;
        }
        // Read as value, then operator, then compare: ge with compare 24 requires the device SDK
        // to be at least 24.
        if (condition.equals(CONDITION_NE)) {
            return value != compare ? true : false;
        } else if (condition.equals(CONDITION_EQUAL)) {
            return value == compare ? true : false;
        } else if (condition.equals(CONDITION_GE)) {
            return value >= compare ? true : false;
        } else if (condition.equals(CONDITION_GREATER)) {
            return value > compare ? true : false;
        } else if (condition.equals(CONDITION_LE)) {
            return value <= compare ? true : false;
        } else if (condition.equals(CONDITION_LESS)) {
            return value < compare ? true : false;
        }
        return false;
    }

    /**
     * 使用反射调用android.os.SystemProperties中的方法获取系统参数
     * @return 如果系统属性存在，则返回相应的属性值，否则返回空字符串
     */
    public static String getSystemProperty(String key) {
        // Keys without the ro. prefix are not looked up and yield an empty string.
        if(key.startsWith(PROP_PREFIX)){
            try {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                //Find the method to invoke
                Method getMethod = SystemProperties.getDeclaredMethod("get", new Class< ? >[] {String.class});
                //Invoke the static method
                return (String) getMethod.invoke(null, key);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reflection failures are printed and give an empty string, which matchStringCondition
            // then treats as no match.
            return "";
        }else{
            return "";
        }

    }

    private String getBuildValue(String key) {
        // The map is filled on first use, and later lookups read the cached values.
        if (buildInfo.isEmpty()) {
            loadBuildInfo();
        }

        String value = buildInfo.get(key);
        // Unknown keys and null Build fields both map to an empty string.
        return value == null ? "" : value;
    }

    private void loadBuildInfo() {
        String sdk = "";
        int sdkInt;
        try {
            sdkInt = Build.VERSION.SDK_INT;
            sdk = String.valueOf(sdkInt);
        } catch (Exception e) {
            // ignore
        }
        buildInfo.put(KEY_BRAND, Build.BRAND);
        buildInfo.put(KEY_DEVICE, Build.DEVICE);
        buildInfo.put(KEY_DISPLAY, Build.DISPLAY);
        buildInfo.put(KEY_ID, Build.ID);
        buildInfo.put(KEY_MANUFACTURER, Build.MANUFACTURER);
        buildInfo.put(KEY_RELEASE, Build.VERSION.RELEASE);
        buildInfo.put(KEY_SDK_INT, sdk);
        buildInfo.put(KEY_PRODUCT, Build.PRODUCT);
    }
}
