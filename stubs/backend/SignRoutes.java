// Part of the backend stand-in (see BackendServer): the reward actions (daily sign-in, share) and their
// prize centers. State per device (hdid): the day last signed and the days signed in a row (a round of 7),
// shares reported per day, draws left and draws made per prize center. Reports must carry the app's request
// signature. Signing day 4 of a round earns 2 draws and day 7 earns 4 (PRIZE_CENTER-sign); each share, up to 3
// a day, earns 1 (PRIZE_CENTER-cghd). A device's draws alternate: its odd draws win diamonds (10, 20, 50, 100 in
// turn), its even ones win nothing.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class SignRoutes implements BackendServer.Route {
    /** The secret the app's requests are signed with (RequestSigner). */
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    private static final int ROUND_DAYS = 7;
    private static final int MAX_SHARES = 3;
    private static final int[] DIAMONDS = {10, 20, 50, 100};

    /** The server's clock; the dates of sign-ins are its dates in the client's time zone. */
    public static volatile Clock clock = Clock.systemUTC();

    private static class Device {
        LocalDate lastSigned;
        int signDays;
        LocalDate shareDay;
        int shares;
        final Map<String, Integer> drawsLeft = new ConcurrentHashMap<>();
        final Map<String, Integer> drawsMade = new ConcurrentHashMap<>();
    }

    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer server) {
        server.on("/task/sign", request -> {
            Device device = device(request);
            synchronized (device) {
                LocalDate today = today(request);
                Map<String, Object> situation = new LinkedHashMap<>();
                situation.put("signDays", today.equals(device.lastSigned) || continues(device, today) ? device.signDays : 0);
                situation.put("todaySigned", today.equals(device.lastSigned) ? 1 : 0);
                return situation;
            }
        });
        server.on("/task/share", request -> {
            Device device = device(request);
            Map<String, Object> situation = new LinkedHashMap<>();
            situation.put("times", today(request).equals(device.shareDay) ? device.shares : 0);
            situation.put("maxTimes", MAX_SHARES);
            return situation;
        });
        server.on("/task/report", this::report);
        server.on("/prize/count", request -> {
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("remain", device(request).drawsLeft.getOrDefault(request.param("prizeId"), 0));
            return count;
        });
        server.on("/prize/draw", this::draw);
    }

    /** A signed report of an action: a sign-in (once a day) or a share. */
    private Object report(BackendServer.Request request) throws Exception {
        String act = request.param("act");
        Map<String, String> signed = new TreeMap<>();
        signed.put("act", act);
        signed.put("zone", request.param("zone"));
        signed.put("type", request.param("type"));
        signed.put("hdid", new String(Base64.getUrlDecoder().decode(request.param("hdid")), StandardCharsets.UTF_8));
        if (!sign(signed).equals(request.param("sign"))) {
            throw new BackendServer.Failure(403, "bad signature");
        }
        Device device = device(request);
        LocalDate today = today(request);
        synchronized (device) {
            if ("sign".equals(act)) {
                if (today.equals(device.lastSigned)) {
                    throw new BackendServer.Failure(409, "already signed in today");
                }
                device.signDays = continues(device, today) ? device.signDays + 1 : 1;
                device.lastSigned = today;
                int earned = device.signDays == 4 ? 2 : device.signDays == ROUND_DAYS ? 4 : 0;
                device.drawsLeft.merge("PRIZE_CENTER-sign", earned, Integer::sum);
                return "day " + device.signDays;
            }
            if ("cghd".equals(act)) {
                device.shares = today.equals(device.shareDay) ? device.shares + 1 : 1;
                device.shareDay = today;
                if (device.shares <= MAX_SHARES) {
                    device.drawsLeft.merge("PRIZE_CENTER-cghd", 1, Integer::sum);
                }
                return "share " + device.shares;
            }
            throw new BackendServer.Failure(404, "no action " + act);
        }
    }

    /** One draw in the prize center of the action; refused when no draw is left. */
    private Object draw(BackendServer.Request request) throws Exception {
        String prizeId = "PRIZE_CENTER-" + request.param("act");
        Device device = device(request);
        synchronized (device) {
            int left = device.drawsLeft.getOrDefault(prizeId, 0);
            if (left <= 0) {
                throw new BackendServer.Failure(403, "no draws left");
            }
            device.drawsLeft.put(prizeId, left - 1);
            int made = device.drawsMade.merge(prizeId, 1, Integer::sum);
            Map<String, Object> award = new LinkedHashMap<>();
            award.put("awardName", made % 2 == 1 ? String.valueOf(DIAMONDS[(made / 2) % DIAMONDS.length]) : "THANKS");
            award.put("serialId", prizeId + "-" + Integer.toHexString(request.param("hdid").hashCode()) + "-" + made);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("awards", new Object[]{award});
            return result;
        }
    }

    private Device device(BackendServer.Request request) throws BackendServer.Failure {
        return devices.computeIfAbsent(request.param("hdid"), hdid -> new Device());
    }

    /** Whether signing today goes on with the device's round: it signed yesterday and the round is not over. */
    private static boolean continues(Device device, LocalDate today) {
        return today.minusDays(1).equals(device.lastSigned) && device.signDays < ROUND_DAYS;
    }

    private static LocalDate today(BackendServer.Request request) throws BackendServer.Failure {
        int zone = Math.max(-18, Math.min(18, Integer.parseInt(request.param("zone"))));
        return LocalDate.now(clock.withZone(ZoneOffset.ofHours(zone)));
    }

    /** The app's request signature: keys in order, each followed by its value, then the secret; MD5, Base64. */
    private static String sign(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        params.forEach((key, value) -> text.append(key).append(value));
        text.append(SIGN_SECRET);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(md5);
    }
}
