// Part of the backend stand-in (see BackendServer): the ad server's endpoint — the ad config of every ad site (its
// platform, show type, unit id, load time limit, and the own server's ads) for the app and the device's country,
// answered from data/ads.json ("countries" by country code, else "default").
package backend;

import com.google.gson.JsonObject;

public class AdsRoutes implements BackendServer.Route {

    @Override
    public void register(BackendServer server) {
        server.on("/ads/list", request -> {
            request.param("hdid");
            request.param("buildnum");
            String pkg = request.param("pkg");
            JsonObject ads = server.data("ads.json").getAsJsonObject();
            if (!pkg.equals(ads.get("pkg").getAsString())) {
                throw new BackendServer.Failure(404, "no ads for " + pkg);
            }
            JsonObject countries = ads.getAsJsonObject("countries");
            String country = request.query.getOrDefault("country", "");
            return countries.has(country) ? countries.get(country) : ads.get("default");
        });
    }
}
