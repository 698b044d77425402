/*
 * Generic view contract that binds a presenter of type T and exposes the hosting Activity.
 */
package ads.impl.base;

import android.app.Activity;

public interface HostView<T> {
    void attachPresenter(T presenter);
    Activity getActivity();
}
