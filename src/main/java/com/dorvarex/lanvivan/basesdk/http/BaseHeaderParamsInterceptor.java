/*
 * OkHttp interceptor that rebuilds every request with a fixed set of device and app headers. It
 * also appends app version, client version, language, country and an encoded hdid as query
 * parameters. The app and client versions are read once in the constructor, and the encoded hdid
 * is cached after its first successful encoding, so one instance serves many requests. A parameter
 * other than hdid is added only when the URL text doesn't already contain its name=value pair.
 * hdid is always stripped and re-added, so exactly one encoded copy remains.
 */
package com.dorvarex.lanvivan.basesdk.http;

import android.text.TextUtils;

import com.dorvarex.lanvivan.basesdk.utils.DeviceInfo;
import com.dorvarex.lanvivan.basesdk.utils.HdidEncoder;
import com.dorvarex.lanvivan.basesdk.utils.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ads.impl.base.BasicConfig;
import ads.impl.base.HiidoStatisticsImpl;

import tv.athena.util.m;

/**
 * Header统一参数拦截器
 */
public class BaseHeaderParamsInterceptor implements Interceptor {
    private static final String TAG = "BaseHeaderParamsInterceptor";
    /**
     * 缓存地址 编码后的hdid
     */
    private String encodedHdid = "";
    private String appVersion;
    private String clientVersion;

    public BaseHeaderParamsInterceptor() {
        appVersion = tv.athena.util.w.a(BasicConfig.getInstance().getContext()).e();
        // Falls back to "0.0.0" when the version is null, contains a control character other than
        // tab, or contains any character at or above 0x7F.
        if (!isValidHeaderValue(appVersion)) {
            appVersion = "0.0.0";
        }
        clientVersion = String.valueOf(tv.athena.util.w.d(BasicConfig.getInstance().getContext()));
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        //原始请求的builder
        Request.Builder builder = originalRequest
                .newBuilder()
                .method(originalRequest.method(), originalRequest.body())
                .header("compAppid", "flashdogff-android")
                .header("stype", "1")
                .header("country", DeviceInfo.getCountry())
                .header("lang", DeviceInfo.getLanguage())
                .header("platform", "3")
                .header("version", "")
                .header("versionCode", String.valueOf(-1))
                .header("model", DeviceInfo.getModel())
                .header("os", "Android")
                .header("osVersion", DeviceInfo.getOsVersion())
                .header("netType", m.e(BasicConfig.getInstance().getContext()))
                .header("hdid", HiidoStatisticsImpl.instance.getHdid())
                .header("brand", DeviceInfo.getBrand())
                .header("traceId", generateTraceId())
                .header("timeZone", String.valueOf(getTimeZoneOffsetHours()));

        // The presence checks below search the whole URL string, not parsed query parameters.
        String origin = originalRequest.url().toString();
        // A TreeMap appends the new parameters in key order: clientVer, country, hdid, lang,
        // version.
        Map<String, String> extraParams = new TreeMap<>();

        if (!origin.contains("version=" + appVersion)) {
            extraParams.put("version", appVersion);
        }
        if (!origin.contains("clientVer=" + clientVersion)) {
            extraParams.put("clientVer", clientVersion);
        }

        if (!origin.contains("lang=" + DeviceInfo.getLanguage())) {
            extraParams.put("lang", DeviceInfo.getLanguage());
        }
        if (!origin.contains("country=" + DeviceInfo.getCountry())) {
            extraParams.put("country", DeviceInfo.getCountry());
        }

        // 需要保持编码后的的hdid
        extraParams.put("hdid", getEncodedHdid());

        // new request
        HttpUrl.Builder url = originalRequest.url().newBuilder();
        // Removes any hdid already in the URL, encoded or not, so the one added below is the only
        // copy.
        url.removeAllQueryParameters("hdid");

        if (extraParams.size() > 0) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(builder.url(url.build()).build());
    }

    private boolean isValidHeaderValue(String headerValue) {
        if (headerValue == null) {
            return false;
        }
        int length = headerValue.length();
        for (int i = 0; i < length; i++) {
            char c = headerValue.charAt(i);
            // Accepts only tab and printable ASCII 0x20 to 0x7E.
            if ((c <= 0x1F && c != 0x09) || c >= 0x7F) {
                return false;
            }
        }
        return true;
    }

    private String getEncodedHdid() {
        // 编码过的id不需要重复编码
        if (TextUtils.isEmpty(encodedHdid)) {
            try {
                encodedHdid = URLEncoder.encode(HdidEncoder.encode(HiidoStatisticsImpl.instance.getHdid()), "utf-8");
            } catch (Exception e) {
                Logger.error(TAG, "getEncHdid occurs exception" + " " + android.util.Log.getStackTraceString(e));
            }
        }
        return encodedHdid;
    }

    /**
     * 基于请求时间+随机数生成traceId
     */
    private String generateTraceId() {
        // The random part is nextInt(90000000) + 1000, which spans 1000 to 90000999. It is
        // concatenated as text after the millisecond timestamp, not added to it, so ids vary in
        // length.
        return "" + System.currentTimeMillis()
                + (new Random().nextInt(90000000) + 1000);
    }

    private int getTimeZoneOffsetHours() {
        int offset;
        Calendar before1970 = Calendar.getInstance();
        // Moves the calendar back by the zone's raw offset only. DST_OFFSET is not included, so
        // daylight saving time doesn't change the result.
        before1970.add(Calendar.MILLISECOND, -before1970.get(Calendar.ZONE_OFFSET));
        long offset1970 = before1970.getTimeInMillis();
        // The gap is the raw offset plus the few milliseconds since the calendar was read.
        // Dividing by 3600000 keeps whole hours, so a +8:00 zone gives 8 and a +5:30 zone gives 5.
        offset = (int) ((System.currentTimeMillis() - offset1970) / 3600000L);
        return offset;
    }
}
