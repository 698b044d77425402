package ads.impl.base;

/**
 * Name-keyed registry of JS API modules; find returns null for an unknown name.
 */
public interface ModuleRegistry {

    void register(IJsApiModule module);

    void unregister(IJsApiModule module);

    void unregisterByName(String moduleName);

    IJsApiModule find(String moduleName);
}
