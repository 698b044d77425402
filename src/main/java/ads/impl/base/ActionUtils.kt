/*
 * Builds the winner-list URL for `act`, choosing the test or live host from BasicConfig and adding
 * the device's UTC offset in whole hours.
 */
package ads.impl.base

import java.util.Calendar

object ActionUtils {

    fun getWinnerListUrl(act: String): String {
        val zone = getTimeZone().toString()
        val baseUrl = if (BasicConfig.getInstance().isTestEnv) {
            "http://m-test.appsite.example/s/result?id=%s&zone=%s"
        } else {
            "http://m.appsite.example/s/result?id=%s&zone=%s"
        }
        return String.format(baseUrl, act, zone)
    }

    fun getTimeZone(): Int {
        val cal = Calendar.getInstance()
        cal.add(Calendar.MILLISECOND, -cal[Calendar.ZONE_OFFSET])
        // Shifting the calendar back by ZONE_OFFSET leaves the hour offset as the gap; integer
        // division truncates, so UTC+5:30 gives 5, and DST is ignored.
        return ((System.currentTimeMillis() - cal.timeInMillis) / (60 * 60 * 1000)).toInt()
    }

}
