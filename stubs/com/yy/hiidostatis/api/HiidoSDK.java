// Stand-in for the Hiido analytics SDK (com.yy.hiidostatis), which is not served: it keeps the
// options and basic arguments it is given and records every event it is sent, in memory.
package com.yy.hiidostatis.api;

import android.content.Context;
import android.provider.Settings;

import com.yy.hiidostatis.defs.obj.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class HiidoSDK {

    /** SDK options: f test mode, j test server address, k log switch, o business type. */
    public static class Options {
        public int f = 1;
        public String j;
        public boolean k = true;
        public int o;
    }

    /** One recorded event. */
    public static class Event {
        public final String topic;
        public final long uid;
        public final String eventId;
        public final String label;
        public final String content;

        Event(String topic, long uid, String eventId, String label, String content) {
            this.topic = topic;
            this.uid = uid;
            this.eventId = eventId;
            this.label = label;
            this.content = content;
        }
    }

    private static final HiidoSDK INSTANCE = new HiidoSDK();

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private Options options = new Options();
    private h basicArgs;
    private e uidProvider;
    private boolean started;
    private String hdid;

    public static HiidoSDK a() {
        return INSTANCE;
    }

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    /** A fresh options object for {@link #a(Options)}. */
    public static Options b() {
        return new Options();
    }

    public void a(Options options) {
        this.options = options;
    }

    /** Init with the app's basic arguments and its uid source. */
    public void a(Context context, h args, e uidProvider) {
        this.basicArgs = args;
        this.uidProvider = uidProvider;
    }

    /** The app's start. */
    public void a(Context context) {
        started = true;
        record("appStart", null, null, null);
    }

    public boolean isStarted() {
        return started;
    }

    public Options getOptions() {
        return options;
    }

    public h getBasicArgs() {
        return basicArgs;
    }

    /** The device id: the platform's ANDROID_ID, else a random one kept for the process. */
    public synchronized String getHdid(Context context) {
        if (hdid == null) {
            String id = context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            hdid = id != null && !id.isEmpty() ? id : UUID.randomUUID().toString().replace("-", "");
        }
        return hdid;
    }

    /** The hiido id (the device id). */
    public String e(Context context) {
        return getHdid(context);
    }

    /** Install-attribution data. */
    public void d(String json) {
        record("appsflyer", null, null, json);
    }

    public void reportTimesEvent(long uid, String eventId, String label, Property property) {
        record("event", uid, eventId, label, property == null ? null : property.getConnectedPropertys());
    }

    public void reportStatisticContent(String topic, f content) {
        record(topic, null, null, content.toString());
    }

    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void record(String topic, String eventId, String label, String content) {
        record(topic, uidProvider == null ? 0L : uidProvider.getCurrentUid(), eventId, label, content);
    }

    private void record(String topic, long uid, String eventId, String label, String content) {
        events.add(new Event(topic, uid, eventId, label, content));
    }
}
