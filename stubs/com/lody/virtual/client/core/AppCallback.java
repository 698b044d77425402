// Stand-in for the VirtualApp engine's AppCallback (com.lody.virtual.client.core): the host app's
// hooks into the process of a guest app that the engine runs, set with VCore.setAppCallback.
package com.lody.virtual.client.core;

import android.app.Application;
import android.os.Bundle;

public interface AppCallback {
    /** The guest's Application has been created: its process is up. */
    void afterApplicationCreate(String packageName, String processName, Application application);

    /** Arguments the host app sent to the running guest (VCore.sendArguments). */
    void onArguments(String packageName, int userId, Bundle arguments);
}
