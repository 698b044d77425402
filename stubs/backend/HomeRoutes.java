// Part of the backend stand-in (see BackendServer): the game helper home's endpoints — activity
// notices and their read marks, the game's assists, info, banners and share text, and the
// sensitivity presets — answered from data/notices.json, data/games.json and data/sensitivity.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HomeRoutes implements BackendServer.Route {
    /** The notice ids each device (hdid) has read (one server a process). */
    static final Map<String, Set<String>> readNotices = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer server) {
        server.on("/notice/get", request -> notice(server, request));
        server.on("/notice/read", request -> markRead(server, request));
        server.on("/game/assists", request -> sortedBy(game(server, request).getAsJsonArray("assists"), "sort", false));
        server.on("/game/detail", request -> assist(server, request));
        server.on("/game/info", request -> info(server, request));
        server.on("/game/banners", request -> game(server, request).get("banners"));
        server.on("/game/share", request -> server.data("games.json").getAsJsonObject().get("share"));
        server.on("/game/sensitivity", request -> sortedBy(server.data("sensitivity.json").getAsJsonArray(), "heat", true));
    }

    /** The newest notice of the app for this client version; it pops up until the device has read it. */
    private Object notice(BackendServer server, BackendServer.Request request) throws Exception {
        String appId = request.param("appId");
        long clientVer = Long.parseLong(request.param("clientVer"));
        Set<String> read = readNotices.getOrDefault(request.param("hdid"), new HashSet<>());
        JsonObject newest = null;
        for (JsonElement element : server.data("notices.json").getAsJsonArray()) {
            JsonObject notice = element.getAsJsonObject();
            if (appId.equals(notice.get("appId").getAsString()) && clientVer >= notice.get("minClientVer").getAsLong()
                    && (newest == null || notice.get("id").getAsString().compareTo(newest.get("id").getAsString()) > 0)) {
                newest = notice;
            }
        }
        if (newest == null) {
            return null;
        }
        JsonObject answer = newest.deepCopy();
        answer.addProperty("popup", newest.get("popup").getAsBoolean() && !read.contains(newest.get("id").getAsString()));
        return answer;
    }

    private Object markRead(BackendServer server, BackendServer.Request request) throws Exception {
        String id = request.param("id");
        for (JsonElement element : server.data("notices.json").getAsJsonArray()) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                readNotices.computeIfAbsent(request.param("hdid"), k -> ConcurrentHashMap.newKeySet()).add(id);
                return true;
            }
        }
        throw new BackendServer.Failure(404, "no notice " + id);
    }

    private JsonObject game(BackendServer server, BackendServer.Request request) throws Exception {
        String gameId = request.param("gameId");
        JsonElement game = server.data("games.json").getAsJsonObject().getAsJsonObject("games").get(gameId);
        if (game == null) {
            throw new BackendServer.Failure(404, "no game " + gameId);
        }
        return game.getAsJsonObject();
    }

    /** The game's info for the asking device: on the models listed, the game runs outside the virtual space. */
    private Object info(BackendServer server, BackendServer.Request request) throws Exception {
        JsonObject info = game(server, request).getAsJsonObject("info").deepCopy();
        JsonElement outside = info.remove("outsideModels");
        if (outside != null && outside.getAsJsonArray().contains(new JsonPrimitive(String.valueOf(request.header("model"))))) {
            info.addProperty("virtualOpen", false);
        }
        return info;
    }

    private Object assist(BackendServer server, BackendServer.Request request) throws Exception {
        String assistId = request.param("assistId");
        for (JsonElement assist : game(server, request).getAsJsonArray("assists")) {
            if (assistId.equals(assist.getAsJsonObject().get("id").getAsString())) {
                return assist;
            }
        }
        throw new BackendServer.Failure(404, "no assist " + assistId);
    }

    /** The items ordered by a numeric field (given as number or text). */
    private static List<JsonElement> sortedBy(JsonArray items, String field, boolean descending) {
        List<JsonElement> list = new ArrayList<>();
        items.forEach(list::add);
        list.sort((a, b) -> {
            int order = Double.compare(a.getAsJsonObject().get(field).getAsDouble(), b.getAsJsonObject().get(field).getAsDouble());
            return descending ? -order : order;
        });
        return list;
    }
}
