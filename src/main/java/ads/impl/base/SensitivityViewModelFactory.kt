package ads.impl.base

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import com.dorvarex.lanvivan.home.viewmodel.SensitivityViewModel

/** Makes SensitivityViewModel with the context and application it needs. */
class SensitivityViewModelFactory private constructor(private val context: Context, private val application: Application) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SensitivityViewModel(context, application) as T

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: SensitivityViewModelFactory? = null

        /** One factory for the running application. */
        fun getInstance(context: Context, application: Application): SensitivityViewModelFactory =
            instance?.takeIf { it.application === application } ?: SensitivityViewModelFactory(context.applicationContext, application).also { instance = it }
    }
}
