package common

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /** Hides the soft keyboard of the activity's window. */
    fun hideKeyboard(activity: Activity?) {
        val window = activity?.window ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow((activity.currentFocus ?: window.decorView).windowToken, 0)
    }
}
