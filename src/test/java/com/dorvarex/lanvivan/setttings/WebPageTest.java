package com.dorvarex.lanvivan.setttings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.webview.WebViewActivity;
import com.dorvarex.lanvivan.webview.WebViewLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import ads.impl.base.HiidoStatisticsImpl;
import ads.impl.base.WebViewBridge;
import lanvivan.AppTestRunner;

@RunWith(AppTestRunner.class)
public class WebPageTest {

    @Test
    public void webPageShowsTheUrlAndAnswersDeviceCallsThroughTheBridge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebViewLauncher.INSTANCE.launch(app, "https://example.org/event");
        Intent started = shadowOf(app).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        assertEquals("https://example.org/event", web.getLastLoadedUrl());

        WebViewBridge bridge = (WebViewBridge) web.getJavascriptInterface("AndroidJSInterfaceV2");
        JSONObject answer = new JSONObject(bridge.invoke("device", "deviceInfo", "{}", "cb1"));
        assertEquals(0, answer.getInt("code"));
        JSONObject device = new JSONObject(answer.getString("data"));
        assertEquals("android", device.getString("os"));
        assertEquals(Build.DEVICE, device.getString("machine"));
        assertEquals(HiidoStatisticsImpl.getInstance().getHdid(), device.getString("hdid"));
        // The callback reaches the page's script on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:try{window.YYApiCore.invokeWebMethod('cb1',JSON.parse('{"));

        JSONObject hdid = new JSONObject(bridge.invoke("device", "hdid", "", null));
        assertEquals(device.getString("hdid"), hdid.getString("data"));
        assertEquals(-1, new JSONObject(bridge.invoke("account", "login", "", null)).getInt("code"));
        assertEquals(-1, new JSONObject(bridge.invoke("device", "battery", "", null)).getInt("code"));
    }
}
