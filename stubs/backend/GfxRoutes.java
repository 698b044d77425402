// Part of the backend stand-in (see BackendServer): the graphics tuner's recommended game config
// for the device's CPU (vendor code and model), answered from data/gfx_config.json: the entry of
// vendor+model, else of the vendor, else the default one.
package backend;

import com.google.gson.JsonObject;

public class GfxRoutes implements BackendServer.Route {

    @Override
    public void register(BackendServer server) {
        server.on("/gfx/config", request -> {
            JsonObject configs = server.data("gfx_config.json").getAsJsonObject();
            String vendor = request.query.getOrDefault("vendor", "");
            String model = request.query.getOrDefault("model", "");
            for (String key : new String[]{vendor + model, vendor}) {
                if (!key.isEmpty() && configs.has(key)) {
                    return configs.get(key).getAsString();
                }
            }
            return configs.get("default").getAsString();
        });
    }
}
