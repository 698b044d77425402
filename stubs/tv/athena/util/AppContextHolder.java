// Stand-in for the athena SDK's application context holder (tv.athena.util, not served): the
// context set at the app's start, else the running application.
package tv.athena.util;

import android.content.Context;

public final class AppContextHolder {

    private static volatile Context context;

    private AppContextHolder() {
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static Context getContext() {
        Context held = context;
        if (held == null) {
            try {
                held = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return held;
    }
}
