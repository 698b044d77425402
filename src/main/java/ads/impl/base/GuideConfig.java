/*
 * Holds one guide's settings and starts its attached Intent. The nested IntentSpec and GuideStep
 * objects are copied when set and when read, so callers do not share them with the config. The
 * htmlTips list, strings and numbers are stored exactly as given. clone() deep-copies the nested
 * objects. startGuideIntent and openAppSettings each build an Intent from a fresh copy of the
 * IntentSpec and start it with the given Context.
 */
package ads.impl.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导总配置。
 */
public class GuideConfig implements Cloneable {

    private String title;
    private int guideType;
    private int level;
    private IntentSpec intentSpec;
    private int forcedType;// 调用方指定，优先于 guideType
    private List<GuideStep> steps;
    private List<String> htmlTips; // 调用方提供的 html 文案
    private String message;        // 调用方提供的标题或提示字符串
    /**
     * Starts true, while every other field keeps the Java default of 0 or null until set.
     */
    private boolean enabled = true;

    /** 标题 */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Intent 规格 */
    public IntentSpec getIntentSpec() {
        if (intentSpec == null) {
            return null;
        }
        // Returns a copy, so changes made by the caller do not reach the stored spec.
        return (IntentSpec) intentSpec.clone();
    }

    public void setIntentSpec(IntentSpec intentSpec) {
        // A null argument leaves the current spec in place; a non-null one is stored as a copy.
        if (intentSpec != null) {
            this.intentSpec = (IntentSpec) intentSpec.clone();
        }
    }

    /** 步骤列表 */
    public List<GuideStep> getSteps() {
        if (steps == null) {
            return null;
        }
        // Builds a new list of step copies and drops null entries, so [s1, null, s2] comes back as
        // two copies. Null is returned only when no list has been stored.
        List<GuideStep> items = new ArrayList<>();
        for (GuideStep step : steps) {
            if (step == null) {
                continue;
            }
            items.add((GuideStep) step.clone());
        }
        return items;
    }

    public void setSteps(List<GuideStep> steps) {
        if (steps != null) {
            // Replaces the list with copies of the non-null steps; a null argument keeps the
            // previous list.
            this.steps = new ArrayList<>();
            for (GuideStep step : steps) {
                if (step == null) {
                    continue;
                }
                this.steps.add((GuideStep) step.clone());
            }
        }
    }

    /** 引导类型 */
    public int getGuideType() {
        return guideType;
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    /** 引导级别 */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** 是否启用 */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 调用方可强制指定要展示的引导类型（内部映射值）。设为0或未设置表示按默认逻辑。
     */
    public int getForcedType() {
        return forcedType;
    }

    public void setForcedType(int forcedType) {
        this.forcedType = forcedType;
    }

    /**
     * 调用方可直接提供 html 文案列表，优先于内置映射。
     */
    public List<String> getHtmlTips() {
        // Returned as stored, not copied, unlike steps and intentSpec.
        return htmlTips;
    }

    public void setHtmlTips(List<String> htmlTips) {
        this.htmlTips = htmlTips;
    }

    /**
     * 调用方可直接提供标题或提示信息（String）。
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object clone() {
        GuideConfig o = null;
        try {
            // Object.clone copies fields shallowly, so the nested spec and step list are replaced
            // below, while htmlTips stays shared with the original.
            o = (GuideConfig)super.clone();
            if (intentSpec != null) {
                o.setIntentSpec((IntentSpec) intentSpec.clone());
            }
            if (steps != null) {
                List<GuideStep> items = new ArrayList<>();
                for (GuideStep step : steps) {
                    if (step == null) {
                        continue;
                    }
                    items.add((GuideStep) step.clone());
                }
                // setSteps copies each step again and skips nulls, so the copy holds its own step
                // objects.
                o.setSteps(items);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // If cloning fails, the original itself is returned instead of a copy.
            return this;
        }
        return o;
    }

    /**
     * 启动挂载的引导 Intent。
     */
    public boolean startGuideIntent(Context context) {
        try {
            // getIntentSpec returns a copy or null. With no spec set, or if the activity cannot
            // start, the exception is caught and false is returned.
            Intent intent = getIntentSpec().buildIntent();
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 以本应用包名作为 data 启动挂载的引导 Intent。
     */
    public boolean openAppSettings(Context context) {
        try {
            IntentSpec spec = getIntentSpec();
            // Uri.fromParts yields a value of the form package:<package name>. It overwrites the
            // data URI on this copy only, so the stored spec keeps its own value.
            String dataUri = Uri.fromParts("package", context.getPackageName(), null).toString();
            spec.setDataUri(dataUri);
            Intent intent = spec.buildIntent();
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
