// Part of the backend stand-in (see BackendServer): the CDN of the in-game resource map, which
// serves the map images (resources, landing, war; one per map) of the test and product paths
// from data/ff/.
package backend;

public class MapRoutes implements BackendServer.Route {
    private static final String[] IMAGES = {"ff_resmap_res1.png", "ff_resmap_res2.png", "ff_resmap_landing1.png",
            "ff_resmap_landing2.png", "ff_resmap_war1.png", "ff_resmap_war2.png"};

    @Override
    public void register(BackendServer server) {
        for (String image : IMAGES) {
            server.on("/app/s/ff/" + image, request -> server.file("ff/" + image));
            server.on("/app_test/s/ff/" + image, request -> server.file("ff/" + image));
        }
    }
}
