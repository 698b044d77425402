// Stand-in for the VirtualApp engine's native bridge (com.lody.virtual.client.NativeEngine):
// nativeInvokePluginMethod hands a JSON call to the plug-in loaded into the running game. No game
// plug-in is loaded here unless one is set, and then the answer is empty.
package com.lody.virtual.client;

public class NativeEngine {
    public interface Plugin {
        String invoke(String jsonCall);
    }

    private static volatile Plugin plugin;

    public static void setPlugin(Plugin gamePlugin) {
        plugin = gamePlugin;
    }

    public static String nativeInvokePluginMethod(String jsonCall) {
        Plugin current = plugin;
        return current == null ? "" : current.invoke(jsonCall);
    }
}
