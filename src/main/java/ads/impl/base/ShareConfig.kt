/*
 * Constants for the share and sign-in action ids, their prize-center ids, and winner-page URL
 * templates.
 */
package ads.impl.base

const val ACTION_SHARE_ID = "cghd"
const val ACTION_SIGN_ID = "sign"

const val PRIZE_SHARE_ID = "PRIZE_CENTER-cghd"
const val PRIZE_SIGN_ID = "PRIZE_CENTER-sign"

/**
 * The two %s slots are filled in order: id, then zone.
 */
const val WEBSITE_WINNER_LIST_TEST = "http://m-test.promo.example/s/result?id=%s&zone=%s" //中奖结果页测试链接

const val WEBSITE_WINNER_LIST_PRODUCT = "http://m.promo.example/s/result?id=%s&zone=%s" //中奖结果页生产链接
