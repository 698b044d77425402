/*
 * Produces the default title and the tip lines for a guide, reading string resources from the
 * Context and rendering them with Html.fromHtml. getGuideTips forwards to buildTips. buildTips
 * switches on the resolved type and, for most types, hands off to buildStepTips, which switches on
 * the caller's guide type and runs device checks.
 */
package ads.impl.base;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.yy.permission.sdk.ui.OneKeyPermissionController;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导文案提供。
 */
public class GuideTextProvider {

    
    public static String getDefaultText(Context ctx, int guideType) {
    	// Type 3 returns this empty string. Type 2 and any unlisted value give the
    	// default_productname resource, and type 12 gives the accessibility text.
    	String text = "";
        switch (guideType) {
            case 2:
                return String.valueOf(Html.fromHtml(ctx.getResources().getString(R.string.default_productname)));
            case 3:
                return text;
            case 12:// 无障碍权限
                return String.valueOf(Html.fromHtml(ctx.getResources().getString(R.string.accessibility_permission_default_text)));
            default:
                return String.valueOf(Html.fromHtml(ctx.getResources().getString(R.string.default_productname)));
        }
    }

    public static List<CharSequence> getGuideTips(Context ctx, int selectedType, int guideType) {
            return buildTips(ctx, selectedType, guideType);
    }


    // ================== 内部生成逻辑 ================== 
    private static List<CharSequence> buildTips(Context ctx, int selectedType, int guideType) {
        List<CharSequence> tips;
        // Example: resolved type 1 with guide type 3 on a Samsung device at API 23 yields two
        // lines, the Samsung step one and the common step two.
        switch (selectedType) {
        case 1:
            tips = buildStepTips(ctx, guideType);
            break;
        case 1002:
            tips = new ArrayList<>();
            // The title resource is formatted with the detail text, and the same detail text is
            // then added as its own second line.
            tips.add(Html.fromHtml(ctx.getString(R.string.accessibility_tip_title,OneKeyPermissionController.getInstance(ctx).getDetailText())));
            tips.add(Html.fromHtml(OneKeyPermissionController.getInstance(ctx).getDetailText()));
            break;
        case 1001:
        case 1004:
            tips = new ArrayList<>();
            // OneKeyPermissionController.getInstance(ctx) is asked twice; the second line is the
            // guide text for the caller's guideType.
            tips.add(Html.fromHtml(OneKeyPermissionController.getInstance(ctx).getDetailText()));
            tips.add(Html.fromHtml(OneKeyPermissionController.getInstance(ctx).getGuideText(guideType)));
            break;
        case 2000:
        case 2001:
        case 2002:
        case 2003:
        case 2004:
        case 2005:
        case 2006:
        case 2007:
        case 2008:
        case 2009:
        case 2010:
        case 2011:
        case 2012:
            // Every type except 1001, 1002 and 1004 ends in buildStepTips, which returns directly
            // here.
            return buildStepTips(ctx, guideType);
        default:
            return buildStepTips(ctx, guideType);
        }
        return tips;
    }

    private static List<CharSequence> buildStepTips(Context ctx, int guideType) {
        List<CharSequence> tips = new ArrayList<>();
        // Always adds at least one line; only type 3 can add two.
        switch (guideType) {
            case 2:
                tips.add(Html.fromHtml(ctx.getResources().getString(R.string.permission_guide_tips)));
                break;
            case 3:
                // Samsung is checked first, so a device passing both checks gets the Samsung text.
                // A Samsung device below API 23 falls through to the vivo check.
                if (SamsungChecker.isSamsungDevice() && Build.VERSION.SDK_INT >= 23) {
                    tips.add(Html.fromHtml(ctx.getResources()
                            .getString(R.string.samsung_permission_guide_tips_step_one)));
                    tips.add(Html.fromHtml(ctx.getResources()
                            .getString(R.string.common_permission_guide_tips_step_two)));
                } else if (AppOpsHelper.isVivoDevice()) {
                    tips.add(Html.fromHtml(ctx.getResources()
                            .getString(R.string.vivo_permission_guide_tips_step_one)));
                    tips.add(Html.fromHtml(ctx.getResources()
                            .getString(R.string.common_permission_guide_tips_step_two)));
                } else {
                    tips.add(Html.fromHtml(ctx.getResources().getString(R.string.permission_guide_tips)));
                }
                break;
            case 12: // 无障碍权限
                tips.add(Html.fromHtml(ctx.getResources().getString(R.string.accessibility_permission_guide_tips)));
                break;
            default:
            	tips.add(Html.fromHtml(ctx.getResources().getString(R.string.permission_guide_tips)));
        }
        return tips;
    }

}
