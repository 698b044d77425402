package ads.impl.base;

/**
 * Start Web容获取intent数据时使用的Key及描述。
 */
public class WebParams {
    /**
     * Literal extra names shared by senders and readers; they mix naming styles, so copy them
     * exactly.
     */
    public static final String WEB_URL_KEY = "yyweburl";
    public static final String WEB_TITLE_KEY = "yywebtitle";
    /**
     * 是否使用网页标题
     */
    public static final String USE_PAGE_TITLE_KEY = "usepagetitle";
    /**
     * 反馈标识
     */
    public static final String USE_FEEDBACK_KEY = "usefeedback";
    public static final String WEBVIEW_FEATURE_KEY = "webviewFeature";
    /**
     * 明确禁止下拉刷新
     */
    public static final String DISABLE_REFRESH_KEY = "disableRefresh";
    /**
     * 单独控制下拉刷新回调标识
     */
    public static final String RETURN_REFRESH_KEY = "return_refresh";
    /**
     * 局部刷新完成回调标识
     */
    public static final String RETURN_REFRESH_PART_KEY = "return_refresh_part";
    /**
     * 是否来源于手机绑定与解绑的标记
     */
    public static final String IS_FROM_BIND_PHONE_KEY = "isFromBindPhone";
    public static final String FULL_SCREEN_KEY = "full_screen";
    public static final String WEB_PAGE_BACK_STYLE_KEY = "web_page_back_style";
    /**
     * 退出当前页面
     */
    public static final String EXIT_KEY = "exit";
    /**
     * 通过history进行前进、后退
     */
    public static final String HISTORY_KEY = "history";
    /**
     * 通过弹框、层进行控制
     */
    public static final String LAYER_KEY = "layer";
    /**
     * 覆盖在自身进行回退
     */
    public static final String SELF_KEY = "self";
}
