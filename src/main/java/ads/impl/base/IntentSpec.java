/*
 * Describes an Intent by action, package, class, data URI and one key=value extra, and builds the
 * Intent on demand through buildIntent. applyExtra splits the extra at its first '=' using the two
 * private extract methods. label is stored but buildIntent does not use it.
 */
package ads.impl.base;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

/**
 * 意图参数。
 */
public class IntentSpec implements Cloneable {

    //启动 Intent 的描述
    private String action;
    private String packageName;
    private String className;
    private String extraPair;
    private String dataUri;
    private String label;

    /** 目标标签 */
    public void setLabel(String label) {
        this.label = label;
    }
    public String getLabel() {
        return label;
    }



    /** 目标 Package */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getPackageName() {
        return packageName;
    }

    /** 目标 Class */
    public void setClassName(String className) {
        this.className = className;
    }
    public String getClassName() {
        return className;
    }

    /** Intent Action */
    public void setAction(String action) {
        this.action = action;
    }
    public String getAction() {
        return action;
    }

    /** 扩展键值对 */
    public void setExtraPair(String extraPair) {
        this.extraPair = extraPair;
    }
    public String getExtraPair() {
        return extraPair;
    }

    /** DataUri */
    public String getDataUri() {
        return dataUri;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    /**
     * 根据配置构建 Intent。
     */
    public Intent buildIntent() {
        Intent intent = new Intent(action);
        // A component is set only when className is present, paired with packageName. The package
        // is set in every case, null included.
        if (className != null) {
            intent.setComponent(new ComponentName(packageName, className));
        }
        intent.setPackage(packageName);
        if (dataUri != null) {
            // dataUri is parsed as given, so values such as the package:<name> form set by
            // openAppSettings pass through unchanged.
            intent.setData(Uri.parse(dataUri));
        }
        applyExtra(intent);
        return intent;
    }

    /**
     * 将附加 extra 写入 Intent。
     */
    public void applyExtra(Intent intent) {
        if (extraPair == null || extraPair.isEmpty()) {
            return;
        }
        // Example: "mode=on" puts extra mode with value on, and "a=b=c" gives key a with value
        // b=c. "k=" or "=v" adds nothing because one side is empty.
        String key = extractExtraKey();
        String value = extractExtraValue();
        if (key.isEmpty() || value.isEmpty()) {
            return;
        }
        intent.putExtra(key, value);
    }

    /**
     * 读取 extraPair 键部分。
     */
    private String extractExtraKey() {
        try {
            // With no '=', indexOf gives -1 and substring throws. The caught exception yields an
            // empty key, so applyExtra skips the pair.
            return extraPair.substring(0, extraPair.indexOf("="));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 读取 extraPair 值部分。
     */
    private String extractExtraValue() {
        try {
            // With no '=', this returns the whole string, since -1 + 1 is 0.
            return extraPair.substring(extraPair.indexOf("=") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Object clone() {
        IntentSpec o = null;
        try {
            // Every field is an immutable String, so the shallow copy from Object.clone is fully
            // independent.
            o = (IntentSpec)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
        return o;
    }
}
