/*
 * Collects OkHttp call-phase timings and sizes for a single call and reports them once, when the
 * call ends or fails. The Factory creates a fresh listener per Call, so every field holds that
 * call's state only. Each callback stamps a millisecond reading of System.nanoTime.
 * buildStatsEvent turns differences between stamps into DNS, TLS, connect, request, response and
 * total costs, and reportStats sends the event under STATS_TOPIC from callEnd or callFailed.
 */
package com.dorvarex.lanvivan.basesdk.http;

import android.support.annotation.NonNull;

import com.yy.hiidostatis.api.f;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import ads.impl.base.HiidoStatisticsImpl;

/**
 * Okhttp链路指标上报
 */
public class QcStatsEventListener extends EventListener {

    /**
     * Converts System.nanoTime readings to milliseconds. nanoTime is monotonic, so the stamps are
     * meaningful only as differences within this call.
     */
    private final long NANOS_PER_MILLI = 1000 * 1000;
    /**
     * Stamps stay 0 for phases that never happen, such as DNS or TLS on a pooled connection, so
     * those costs come out as 0.
     */
    private long callStartTime = 0;
    private long dnsStartTime = 0;
    private long dnsEndTime = 0;
    private long connectStartTime = 0;
    private long secureConnectStartTime = 0;
    private long secureConnectEndTime = 0;
    private long connectEndTime = 0;
    private long requestBodyStartTime = 0;
    private long requestBodyEndTime = 0;
    private long callEndTime = 0;
    private long bytesReceived = 0;
    private long bytesSent = 0;
    private String protocol = "";
    /**
     * Raw Content-Length response header. It is null when the header is absent, which is handled
     * when the event is built.
     */
    private String contentLength = "";
    private int responseCode = 0;//http返回码

    private long requestHeadersStartTime = 0;
    private long requestEndTime = 0;
    private long responseHeadersStartTime = 0;
    private long responseBodyEndTime = 0;
    private long callFailedTime = 0;

    /**
     * The call this listener was created for; its request supplies the reported URL and the
     * request Content-Length.
     */
    private Call call;

    private static final String STATS_TOPIC = "luluboxtransqcstats";

    /**
     * Registered through OkHttpClient.Builder.eventListenerFactory so each call gets its own
     * listener instance.
     */
    public static final class Factory implements EventListener.Factory {
        @Override
        public EventListener create(@NonNull Call call) {
            return new QcStatsEventListener(call);
        }
    }

    private QcStatsEventListener(Call call) {
        this.call = call;
    }

    @Override
    public void callStart(Call call) {
        callStartTime = System.nanoTime() / NANOS_PER_MILLI;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStartTime = System.nanoTime() / NANOS_PER_MILLI;
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        dnsEndTime = System.nanoTime() / NANOS_PER_MILLI;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStartTime = System.nanoTime() / NANOS_PER_MILLI;
    }

    @Override
    public void secureConnectStart(Call call) {
        secureConnectStartTime = System.nanoTime() / NANOS_PER_MILLI;
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        secureConnectEndTime = System.nanoTime() / NANOS_PER_MILLI;
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        connectEndTime = System.nanoTime() / NANOS_PER_MILLI;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // A failed route is not reported: okhttp may try another one, and the call's end or
        // failure is reported once.
        callFailedTime = System.nanoTime() / NANOS_PER_MILLI;
    }

    @Override
    public void requestHeadersStart(Call call) {
        // Only the first stamp is kept. If headers are written again for a retry or follow-up,
        // requestCost still starts at the first write.
        if (requestHeadersStartTime == 0) {
            requestHeadersStartTime = System.nanoTime() / NANOS_PER_MILLI;
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        requestEndTime = System.nanoTime() / NANOS_PER_MILLI;
    }

    @Override
    public void requestBodyStart(Call call) {
        if (requestBodyStartTime == 0) {
            requestBodyStartTime = System.nanoTime() / NANOS_PER_MILLI;
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        requestBodyEndTime = System.nanoTime() / NANOS_PER_MILLI;
        // This overwrites the stamp set by requestHeadersEnd, so requestCost runs to the end of the
        // body when one is sent.
        requestEndTime = System.nanoTime() / NANOS_PER_MILLI;
        bytesSent = byteCount;
    }

    @Override
    public void responseHeadersStart(Call call) {
        // Keeps the first response-header start across follow-up requests within the same call.
        if (responseHeadersStartTime == 0) {
            responseHeadersStartTime = System.nanoTime() / NANOS_PER_MILLI;
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if (response != null) {
            contentLength = response.header("content-length");
            responseCode = response.code();
            if (response.protocol() != null) {
                // Stored in its toString form, for example "h2" or "http/1.1".
                protocol = response.protocol().toString();
            }
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // Marks the end of responseCost. byteCount is the body size OkHttp reports once the body
        // has been read.
        responseBodyEndTime = System.nanoTime() / NANOS_PER_MILLI;
        bytesReceived = byteCount;
    }

    @Override
    public void callEnd(Call call) {
        callEndTime = System.nanoTime() / NANOS_PER_MILLI;
        // An empty message selects the success branch for totalcost.
        reportStats("");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        callFailedTime = System.nanoTime() / NANOS_PER_MILLI;
        // A null exception message also selects the failure branch, since only an empty string
        // counts as success.
        reportStats(ioe.getMessage());
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
    }

    @Override
    public void responseBodyStart(Call call) {
    }

    private void reportStats(String exceptionMsg) {
        try {
            // Exceptions from building or sending the event are printed and swallowed, so they
            // don't propagate out of OkHttp's callback.
            HiidoStatisticsImpl.instance.sendStatisticContent(STATS_TOPIC, buildStatsEvent(exceptionMsg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private f buildStatsEvent(String exceptionMsg) {
        f event = new f();
        event.a("hdid", HiidoStatisticsImpl.instance.getHdid());
        event.a("protocol", protocol);
        // Each cost is an end stamp minus a start stamp. For example, dnsStart at 5000 ms and
        // dnsEnd at 5032 ms give dnscost "32".
        event.a("dnscost", String.valueOf(dnsEndTime - dnsStartTime));
        event.a("sslcost", String.valueOf(secureConnectEndTime - secureConnectStartTime));
        event.a("conncost", String.valueOf(connectEndTime - connectStartTime));
        event.a("requestCost", String.valueOf(requestEndTime - requestHeadersStartTime));
        event.a("responseCost", String.valueOf(responseBodyEndTime - responseHeadersStartTime));
        // totalcost ends at callFailedTime for failures and at callEndTime otherwise. For example,
        // callStart at 1000 and callEnd at 1250 give "250".
        if (!"".equals(exceptionMsg)) {
            event.a("totalcost", String.valueOf(callFailedTime - callStartTime));
        } else {
            event.a("totalcost", String.valueOf(callEndTime - callStartTime));
        }
        event.a("sendbytes", String.valueOf(bytesSent));
        event.a("rcvbytes", String.valueOf(bytesReceived));
        event.a("url", call.request().url().toString());
        event.a("has_quic_altsvc", "0");
        event.a("rescode", String.valueOf(responseCode));
        event.a("res_content_len", contentLength == null ? "" : contentLength);
        // Taken from the call's original request headers, so it is empty unless that request set
        // Content-Length itself.
        event.a("req_content_len", call.request().header("content-length") == null ? "" : call.request().header("content-length"));
        event.a("path", "okhttp");
        event.a("exception", exceptionMsg);
        return event;
    }
}
