package ads.impl.base

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import com.dorvarex.lanvivan.home.viewmodel.AppLaunchViewModel

/** Makes AppLaunchViewModel over the app's virtual-space controller (AppManager). */
class AppLaunchViewModelFactory private constructor(private val context: Context) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppLaunchViewModel(context, AppManager(context)) as T

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: AppLaunchViewModelFactory? = null

        /** One factory for the running application. */
        fun getInstance(context: Context): AppLaunchViewModelFactory =
            instance?.takeIf { it.context === context.applicationContext }
                ?: AppLaunchViewModelFactory(context.applicationContext).also { instance = it }
    }
}
