package ads.impl.base;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game side's calls to the app: a Bundle whose "method" names the call ("reportHiido",
 * "saveMoment", "launchAnimation", ...). The app registers a handler per method at its start.
 */
public class MethodInvoker {
    public interface Handler {
        Bundle invoke(Bundle args);
    }

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    public static void register(String method, Handler handler) {
        handlers.put(method, handler);
    }

    /** Returns the handler's answer, or null when the app handles no such method. */
    public static Bundle invoke(Bundle args) {
        Handler handler = handlers.get(args.getString(FreeFireConstantsKt.METHOD_KEY));
        return handler == null ? null : handler.invoke(args);
    }
}
