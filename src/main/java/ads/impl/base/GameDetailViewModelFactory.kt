package ads.impl.base

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import com.dorvarex.lanvivan.home.viewmodel.GameDetailViewModel

/** Makes GameDetailViewModel with the context and application it needs. */
class GameDetailViewModelFactory private constructor(private val context: Context, private val application: Application) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = GameDetailViewModel(context, application) as T

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: GameDetailViewModelFactory? = null

        /** One factory for the running application. */
        fun getInstance(context: Context, application: Application): GameDetailViewModelFactory =
            instance?.takeIf { it.application === application } ?: GameDetailViewModelFactory(context.applicationContext, application).also { instance = it }
    }
}
