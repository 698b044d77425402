package com.dorvarex.lanvivan.setttings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import ads.impl.base.HiidoStatisticsImpl;
import ads.impl.base.WebViewBridge;
import lanvivan.AppTestRunner;
import lanvivan.FromAppStart;

@RunWith(AppTestRunner.class)
public class WebPageTest {

    @Test
    public void theHomeNoticeOpensItsPageWhichAnswersDeviceCallsThroughTheBridge() throws Exception {
        View home = FromAppStart.openHome();
        // The home's dialog ad shows first; once the user closes it, the notice's icon comes.
        FromAppStart.closeDialogAd(home);
        View notice = home.findViewById(R.id.game_list_title_iv_activity_banner);
        FromAppStart.waitUntil(() -> notice.getVisibility() == View.VISIBLE);
        notice.performClick();
        WebViewActivity activity = FromAppStart.start(WebViewActivity.class, shadowOf(FromAppStart.main).getNextStartedActivity()).get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.web_view));
        assertEquals("http://m.appsite.example/ff/event", web.getLastLoadedUrl());

        WebViewBridge bridge = (WebViewBridge) web.getJavascriptInterface("AndroidJSInterfaceV2");
        JSONObject answer = new JSONObject(bridge.invoke("device", "deviceInfo", "{}", "cb1"));
        assertEquals(0, answer.getInt("code"));
        JSONObject device = new JSONObject(answer.getString("data"));
        assertEquals("android", device.getString("os"));
        assertEquals(Build.DEVICE, device.getString("machine"));
        assertEquals(HiidoStatisticsImpl.getInstance().getHdid(), device.getString("hdid"));
        // The callback reaches the page's script on the main thread.
        FromAppStart.idle();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:try{window.YYApiCore.invokeWebMethod('cb1',JSON.parse('{"));

        JSONObject hdid = new JSONObject(bridge.invoke("device", "hdid", "", null));
        assertEquals(device.getString("hdid"), hdid.getString("data"));
        assertEquals(-1, new JSONObject(bridge.invoke("account", "login", "", null)).getInt("code"));
        assertEquals(-1, new JSONObject(bridge.invoke("device", "battery", "", null)).getInt("code"));
    }
}
