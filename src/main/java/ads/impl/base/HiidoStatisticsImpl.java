package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.hiido.ExtendProperty;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.f;

import java.util.Map;

import tv.athena.util.AppContextHolder;

/**
 * The app's door to the Hiido analytics SDK: the device id, and events sent with their properties
 * in the order given.
 */
public class HiidoStatisticsImpl {

    public static final HiidoStatisticsImpl instance = new HiidoStatisticsImpl();

    public static HiidoStatisticsImpl getInstance() {
        return instance;
    }

    public String getHdid() {
        return HiidoSDK.instance().getHdid(AppContextHolder.getContext());
    }

    /** A record of its own topic (the HTTP call timings). */
    public void sendStatisticContent(String topic, f content) {
        HiidoSDK.instance().reportStatisticContent(topic, content);
    }

    /** One counted event; each property is sent as text. */
    public static void sendEventStatistic(long uid, String eventId, String label, Map<String, ?> properties) {
        ExtendProperty property = new ExtendProperty();
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                property.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        HiidoSDK.instance().reportTimesEvent(uid, eventId, label, property);
    }
}
