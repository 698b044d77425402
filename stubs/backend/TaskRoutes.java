// Part of the backend stand-in (see BackendServer): the task events' report endpoint. Each report
// (act: the task, type: the event, from the device hdid, signed) is kept in memory per device and
// task, in the order received; the answer tells whether this device had sent this event before.
package backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskRoutes implements BackendServer.Route {
    /** The events each device (hdid + act) has reported. */
    private final Map<String, List<String>> reported = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer server) {
        server.on("/userinfo/eventReport.do", request -> {
            String type = request.param("type");
            request.param("sign");
            List<String> events = reported.computeIfAbsent(request.param("hdid") + "/" + request.param("act"),
                    k -> new CopyOnWriteArrayList<>());
            boolean repeated = events.contains(type);
            events.add(type);
            return repeated;
        });
    }
}
