package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ApiModuleManager implements ModuleRegistry {

    private final static String TAG = "ApiModuleManager";

    private Map<String, IJsApiModule> modules = new HashMap<String, IJsApiModule>();

    @Override
    public void register(IJsApiModule module) {
        // Null or empty names are logged and skipped; a repeated name replaces the earlier module
        // without releasing it.
        if (module.moduleName() == null || module.moduleName().length() <= 0) {
            Logger.warn(TAG, "invalid module name, skip mapping.");
            return;
        }
        modules.put(module.moduleName(), module);
    }

    @Override
    public void unregister(IJsApiModule module) {
        modules.remove(module.moduleName());
        module.release();
    }

    @Override
    public void unregisterByName(String moduleName) {
        IJsApiModule m = modules.get(moduleName);
        if (m != null) {
            unregister(m);
        }
    }

    @Override
    public IJsApiModule find(String moduleName) {
        return modules.get(moduleName);
    }

    /**
     * Releases every module before emptying the map, so none stays registered after release.
     */
    public void clear() {
        for (Map.Entry<String, IJsApiModule> e : modules.entrySet()) {
            e.getValue().release();
        }
        modules.clear();
    }
}
