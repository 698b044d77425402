/*
 * Fragment base that runs views against the VCore context and ties RxBus subscriptions to the
 * fragment's lifetime. onCreateView hands subclasses an inflater built from that context through
 * onCreateView2, and events registered here are delivered on the main thread and collected in
 * compositeDisposable until onDestroy.
 */
package ads.impl.base

import android.app.Fragment
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.lanvivan.basesdk.rxbus.RxBus
import com.lody.virtual.client.core.VCore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseVirtualFragment : Fragment() {

    var compositeDisposable = CompositeDisposable()

    protected abstract fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View?

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The framework-supplied inflater is ignored, so layouts inflate against the VCore context
        // returned by getContext.
        return onCreateView2(LayoutInflater.from(context), container, savedInstanceState)
    }

    override fun onDestroy() {
        // Once disposed, the container immediately disposes anything added later, so late
        // registrations never deliver.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun getContext(): Context {
        return VCore.get().context
    }

    fun getResources2(): Resources {
        return PluginResources.getResources2()
    }

    val hostResources: Resources get() = getResources2()

    infix fun Disposable.addTo(composite: CompositeDisposable) {
        composite.add(this)
    }

    /**
     * The JVM name keeps this from clashing with the extension below, which compiles to the same
     * parameter list.
     */
    @JvmName("registerRxEventOn")
    fun <T> registerRxEvent(rxBus: RxBus, clazz: Class<T>, block: (T) -> Unit) = rxBus.registerRxEvent(clazz, block)

    fun <T> RxBus.registerRxEvent(
        clazz: Class<T>,
        block: (T) -> Unit
    ) {
        this.register(clazz)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                block(it)
            }.addTo(compositeDisposable)
    }
}
