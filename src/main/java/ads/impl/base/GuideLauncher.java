/*
 * Chooses a guide type from a GuideConfig, builds its tip text, and shows either a MIUI guide
 * activity or a tip dialog. launchGuide runs three steps in order. resolveGuideType picks the
 * type. getGuideTips turns the caller's html tips, or the GuideTextProvider defaults, into
 * CharSequences. showGuide then acts on the type. getGuideTitle is separate and is not called by
 * launchGuide.
 */
package ads.impl.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.yy.permission.sdk.ui.MIUIGuideActivity;
import com.yy.permission.sdk.ui.SuperPermissionGuide;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导启动器：确定实际引导类型，生成提示文案，并展示对应引导。
 */
public class GuideLauncher {

    public static final int TYPE_1000 = 1000;
    public static final int TYPE_1001 = 1001;// API 18
    public static final int TYPE_1002 = 1002;// API 18 以下
    public static final int TYPE_1004 = 1004;

    /** 未指定 */
    public static final int TYPE_NONE = 0;
    /** 默认：弹框引导 */
    public static final int TYPE_DIALOG = 1;

    // MIUI 引导类型
    public static final int TYPE_MIUI_2000 = 2000;
    /**
     * Has the same value as TYPE_MIUI_2000, so the two constants are interchangeable and a switch
     * can list only one of them.
     */
    public static final int TYPE_MIUI_FALLBACK = 2000;
    public static final int TYPE_MIUI_2001 = 2001;
    public static final int TYPE_MIUI_2002 = 2002;
    public static final int TYPE_MIUI_2003 = 2003;
    public static final int TYPE_MIUI_2004 = 2004;
    public static final int TYPE_MIUI_2005 = 2005;
    public static final int TYPE_MIUI_2006 = 2006;
    public static final int TYPE_MIUI_2007 = 2007;
    public static final int TYPE_MIUI_2008 = 2008;
    public static final int TYPE_MIUI_2009 = 2009;
    public static final int TYPE_MIUI_2010 = 2010;
    public static final int TYPE_MIUI_2011 = 2011;
    public static final int TYPE_MIUI_2012 = 2012;

    /**
     * A null config is allowed: it resolves to TYPE_DIALOG and gets default tips for external type
     * 3.
     */
    public void launchGuide(Context context, GuideConfig config) {
        // 1) 计算实际引导类型（强制类型优先，未指定时按外部类型与机型判定）
        int type;
        type = resolveGuideType(config);

        // 2) 生成提示文案（优先使用调用方传入的 htmlTips）
        List<CharSequence> tips = getGuideTips(context, type, config);

        // 3) 弹出对应引导
        showGuide(context, type, tips, config);
    }

    /** 若调用方设置了标题字符串，则用它；否则用默认标题 */
    public String getGuideTitle(Context context, GuideConfig config) {
        if (config != null && config.getMessage() != null) {
            return config.getMessage();
        }
        // With no config, type 3 is used, which GuideTextProvider maps to empty text. A message
        // set on the config wins even when it is empty.
        return GuideTextProvider.getDefaultText(context, config != null ? config.getGuideType() : 3);
    }

    /** 提示文案优先使用外部传入的 htmlTips；否则走默认映射 */
    public List<CharSequence> getGuideTips(Context context, int resolvedType, GuideConfig config) {
        // A non-null htmlTips list always wins, even when it is empty or all null, so the result
        // may be an empty list. Null entries are skipped and the rest are parsed as HTML.
        if (config != null && config.getHtmlTips() != null) {
            List<CharSequence> tips = new ArrayList<>();
            for (String html : config.getHtmlTips()) {
                if (html != null) {
                    tips.add(Html.fromHtml(html));
                }
            }
            return tips;
        }
        // Without caller tips, the defaults depend on both the resolved type and the config's own
        // guideType, with 3 used when config is null.
        int externalType = config != null ? config.getGuideType() : 3;
        return GuideTextProvider.getGuideTips(context, resolvedType, externalType);
    }

    /** 依据外部类型映射到实际引导类型；未指定时按默认优先级与开关判定 */
    public int resolveGuideType(GuideConfig config) {
        if (config == null) {
            return TYPE_DIALOG;
        }
        // Any non-zero forced value is returned unchecked, so it need not be one of the types
        // handled by showGuide.
        if (config.getForcedType() != TYPE_NONE) {
            return config.getForcedType();
        }
        int externalType = config.getGuideType();
        switch (externalType) {
            // Example: on API 18 (JELLY_BEAN_MR2) type 2 resolves to 1001, on API 16 to 1002, and
            // on API 19 or higher to TYPE_DIALOG.
            case 2:
                // API 19 及以上走弹框引导，API 18 为 1001，更低为 1002
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? TYPE_DIALOG :
                        (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 ? TYPE_1001 : TYPE_1002);
            case 4:
                return TYPE_1004;
            case 1:
                // Checks run in order and the first match wins. MIUI V6 and V5 come before V4 and
                // the rom groups; V6 gets the permission-editor frame (2002), V5 the numbered
                // settings list (2003) and V4 the pop-up guide (2001).
                if (RomDetector.isMiuiV6() || RomDetector.isMiuiV5()) {
                    return RomDetector.isMiuiV6() ? TYPE_MIUI_2002 : TYPE_MIUI_2003;
                }
                if (RomDetector.isMiuiV4()) {
                    return TYPE_MIUI_2001;
                }
                // Group E only matters once group A or B has matched: it then gives 2001,
                // otherwise 2000.
                if (RomDetector.isRomGroupA() || RomDetector.isRomGroupB()) {
                    return RomDetector.isRomGroupE() ? TYPE_MIUI_2001 : TYPE_MIUI_2000;
                }
                if (RomDetector.isRomGroupC() || RomDetector.isRomGroupD()) {
                    return TYPE_MIUI_2001;
                }
                // Reached only when no ROM check matched. The op check comes before the
                // accessibility check, so a device passing both gets 2011.
                if (OpSupportChecker.checkOp(FloatWindowPermission.SYSTEM_ALERT_WINDOW_OP)) {
                    return TYPE_MIUI_2011;
                }
                if (AccessibilityChecker.isAccessibilityEnabled()) {
                    return TYPE_MIUI_2012;
                }
                // 兜底 MIUI 统一
                return TYPE_MIUI_2000;
            // Any other external type, including 0 and 3, gets the dialog.
            default:
                return TYPE_DIALOG;
        }
    }

    /** 统一入口：按实际类型弹出引导 */
    public void showGuide(Context context,  int resolvedType, List<CharSequence> tips, GuideConfig config) {
        // Any type outside these cases, such as 1001, 1002, 1004 or an unlisted forced value,
        // matches nothing and shows nothing.
        switch (resolvedType) {
            case TYPE_MIUI_2000:
            case TYPE_MIUI_2001:
            case TYPE_MIUI_2002:
            case TYPE_MIUI_2003:
            case TYPE_MIUI_2004:
            case TYPE_MIUI_2005:
            case TYPE_MIUI_2006:
            case TYPE_MIUI_2007:
            case TYPE_MIUI_2008:
            case TYPE_MIUI_2009:
            case TYPE_MIUI_2010:
            case TYPE_MIUI_2011:
            case TYPE_MIUI_2012:
                // 启动 MIUI 引导 Activity
                MIUIGuideActivity.start(context, resolvedType - TYPE_MIUI_2000, !(context instanceof Activity));
                SuperPermissionGuide.getInstance().showStepWindow();
                break;
            case TYPE_DIALOG:
                // 弹框展示提示文案
                com.yy.permission.sdk.model.GuideTextModel provider = new com.yy.permission.sdk.model.GuideTextModel();
                // Tips are handed over through a new GuideTextModel before show() is called.
                provider.setTexts(tips);
                SuperPermissionGuide.getInstance().setGuideInfo(provider);
                SuperPermissionGuide.getInstance().show();
                break;
        }
    }
}
