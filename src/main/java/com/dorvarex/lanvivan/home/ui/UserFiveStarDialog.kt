/*
 * Decides whether to show a rate-this-app dialog on an app open and shows it. It keeps its
 * counters and flags in the default SharedPreferences. The dialog never appears on the day of the
 * first recorded call. Otherwise it appears only on the second open of a day, at least two days
 * after it was last shown. It stops for good once the user has chosen feedback or the store, or
 * has closed it twice. Each button records its outcome so later calls can check it.
 */
package com.dorvarex.lanvivan.home.ui

import util.toDayString
import android.app.Dialog
import android.content.Context
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.ImageView
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter
import com.dorvarex.lanvivan.basesdk.utils.DialogCommentUtils
import com.dorvarex.lanvivan.basesdk.utils.LaunchUtil
import com.dorvarex.lanvivan.feedback.ui.FeedbackActivity
import com.dorvarex.lanvivan.ff.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class UserFiveStarDialog {

    companion object {

        private const val KEY_FIRST_REG_TIME = "KEY_FIRST_REG_TIME"

        private const val KEY_LAST_DATA_TIME = "KEY_LAST_DATA_TIME"
        private const val KEY_LAST_SHOW_TIME = "KEY_LAST_SHOW_TIME"
        private const val KEY_DAY_OPEN_COUNT = "KEY_DAY_OPEN_COUNT"
        private const val KEY_HAS_GO_GP = "KEY_HAS_GO_GP"
        private const val KEY_HAS_GO_FEEDBACK = "KEY_HAS_GO_FEEDBACK"
        private const val KEY_DISMISS_COUNT = "KEY_DISMISS_COUNT"

        fun show(context: Context) {
            // Builds a fresh yyyy-MM-dd formatter for each use, so days are compared as strings in
            // the default locale and time zone.
            val format: () -> DateFormat = { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val regTime = preferences.getLong(KEY_FIRST_REG_TIME, 0)
            val currentTime = System.currentTimeMillis()
            // 初始化时间
            if (regTime == 0L) {
                // The very first call only records the registration time and shows nothing.
                preferences.edit().putLong(KEY_FIRST_REG_TIME, currentTime).apply()
                return
            }
            // 注册消息和打开应用消息不能是在同一天
            val regDay = regTime.toDayString(format())
            val currentDay = currentTime.toDayString(format())
            if (regDay == currentDay) return
            val lastDataTime = preferences.getLong(KEY_LAST_DATA_TIME, 0)
            // With no stored value, lastDataTime is 0, whose day string is never today. So the
            // first open of each day takes the reset branch below.
            val lastDataDay = lastDataTime.toDayString(format())

            // This holds the count before this open. The stored value is incremented below, but
            // this local keeps the old one.
            val dayOpenCount = preferences.getInt(KEY_DAY_OPEN_COUNT, 0)
            if (lastDataDay != currentDay) {
                preferences.edit()
                    .putLong(KEY_LAST_DATA_TIME, currentTime)
                    .putInt(KEY_DAY_OPEN_COUNT, 1)
                    .apply()
                // 打开应用1次，不弹窗
                return
            } else {
                preferences.edit()
                    .putLong(KEY_LAST_DATA_TIME, currentTime)
                    .putInt(KEY_DAY_OPEN_COUNT, dayOpenCount + 1)
                    .apply()
            }
            // 大于1次，弹窗
            val lastShowTime = preferences.getLong(KEY_LAST_SHOW_TIME, 0)
            // Example: the second open of a day reads dayOpenCount 1 and passes, while the third
            // reads 2 and returns. The right side requires 172,800,000 ms (two days) since the
            // last show, and a never-shown time of 0 always passes.
            if (dayOpenCount != 1 || (currentTime - lastShowTime) < 2 * 86400000) {
                // 已经弹窗过的
                return
            }
            // 留在应用市场评论过的，反馈过的也不再弹窗
            val hasGoGp = preferences.getBoolean(KEY_HAS_GO_GP, false)
            val hasGoFeedback = preferences.getBoolean(KEY_HAS_GO_FEEDBACK, false)
            if (hasGoGp || hasGoFeedback) return
            // 关闭弹窗的次数小于2次
            val dismissCount = preferences.getInt(KEY_DISMISS_COUNT, 0)
            // The close button increments this, so after two closes the dialog never appears
            // again.
            if (dismissCount >= 2) return
            val dialog: Dialog = DialogCommentUtils.showMiddleDialog(context, R.layout.dialog_user_five_star)
            HiidoReporter.savePopupCount(mapOf("key1" to "1"))
            // The show time is stored as soon as the dialog appears, so the two-day gap applies
            // however it is closed.
            preferences.edit().putLong(KEY_LAST_SHOW_TIME, currentTime).apply()
            // Back presses and outside taps cannot cancel the dialog, so only the three listeners
            // below close it.
            dialog.setCancelable(false)

            dialog.findViewById<Button>(com.dorvarex.lanvivan.R.id.teasing).setOnClickListener {
                // This flag suppresses every later display, through the check above.
                preferences.edit().putBoolean(KEY_HAS_GO_FEEDBACK, true).apply()
                HiidoReporter.saveFiveStarResult("1")
                HiidoReporter.saveFiveStarFeedback("1")
                FeedbackActivity.startAction(context)
                dialog.dismiss()
            }
            dialog.findViewById<Button>(com.dorvarex.lanvivan.R.id.star).setOnClickListener {
                HiidoReporter.saveFiveStarFeedback("2")
                preferences.edit().putBoolean(KEY_HAS_GO_GP, true).apply()
                LaunchUtil.launchAppMarketAction(context, context.packageName, "", "")
                dialog.dismiss()
            }
            dialog.findViewById<ImageView>(com.dorvarex.lanvivan.R.id.dialog_close_iv).setOnClickListener {
                HiidoReporter.saveClosePopup(mapOf("key1" to "1"))
                // This adds one to the count read before showing. Only one close can happen per
                // display, so that equals the stored value plus one.
                preferences.edit().putInt(KEY_DISMISS_COUNT, dismissCount + 1).apply()
                dialog.dismiss()
            }
        }


    }

}
