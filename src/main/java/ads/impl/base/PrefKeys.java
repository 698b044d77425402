/*
 * Key names kept as constants so that readers and writers use the same string; several are looked
 * up through RemoteConfigManager.
 */
package ads.impl.base;

public class PrefKeys {
    public static final String KEY_IS_ADS_VIP = "is_ads_vip";
    /**
     * 商业会员：检测内购ID列表
     */
    public static final String KEY_PREMIUM_SUBS_CHECKIDLIST = "premium_subs_checkidlist";
    /**
     * The slash is part of the key string itself.
     */
    public static final String KEY_MONTH_VIP_YEAR_VIP = "month_vip/year_vip";
    /**
     * 商业会员ID
     */
    public static final String KEY_PREMIUM_SUBS_ID = "premium_subs_id";
    /**
     * 月会员ID
     */
    public static final String KEY_MONTH_VIP = "month_vip";
    public static final String KEY_PREMIUM_PAY_TYPE = "premium_pay_type";
    /**
     * KEY_ISMORE and KEY_ISTIPSHOW get a false override in RemoteConfigManager.getBoolean outside
     * the configured time window.
     */
    public static final String KEY_ISMORE = "ismore";
    public static final String KEY_ISTIPSHOW = "istipshow";
    /**
     * The install error dialog puts this config value into its title; KEY_HTMLTEXT supplies the
     * dialog's body.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_HTMLTEXT = "htmltext";
    public static final String KEY_FINDPKG = "findpkg";
    public static final String KEY_ISCANCEL = "iscancel";
    public static final String KEY_ENABLE_UCONFIG = "enable_uconfig";
    /**
     * 统计支付
     */
    // v1连接成功
    public static final String KEY_BILL_SETUP_SUCCEED = "bill_setup_succeed";
    // v2连接成功
    public static final String KEY_BILL2_SETUP_SUCCEED = "bill2_setup_succeed";
    // v1失败
    public static final String KEY_BILL_SETUP_FAILED = "bill_setup_failed";
    // v2失败
    public static final String KEY_BILL2_SETUP_FAILED = "bill2_setup_failed";
    // 查询失败
    public static final String KEY_BILL_QUERY_FAILED = "bill_query_failed";
    // 支付状态无效
    public static final String KEY_BILL_PURCHASE_INVALID = "bill_purchase_invalid";

    /**
     * 点击更多
     */
    public static final String KEY_CLICK_MORE = "click_more";
    public static final String KEY_TIP_SHOW = "tip_show";
}
