package com.yy.permission.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yy.permission.sdk.accessibilityopen.ToastTransparentActivity;
import com.yy.permission.sdk.permissionguide.GuideInfo;
import com.yy.permission.sdk.permissionguide.GuideRegistry;
import com.yy.permission.sdk.permissionguide.GuideViewBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ads.impl.base.R;
import lanvivan.AppTestRunner;

/** The guide popup over a settings screen: guide text, switch, "don't show again", closing. */
@RunWith(AppTestRunner.class)
public class GuidePopupTest {

    private Application app;

    @Before
    public void setUp() {
        PermissionSdkState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private ToastTransparentActivity open() {
        GuideRegistry.getInstance().register(0, new GuideInfo(0, new GuideViewBuilder(app, null)));
        Intent intent = new Intent(app, ToastTransparentActivity.class).putExtra("need_switch", true).putExtra("float_type", 0)
                .putExtra("onekey_desc", "Allow Do Not Disturb access").putExtra("onekey_button", "Go");
        ToastTransparentActivity popup = Robolectric.buildActivity(ToastTransparentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return popup;
    }

    @Test
    public void popupShowsTheGuideRemembersDontShowAgainAndCloses() {
        ToastTransparentActivity popup = open();
        ViewGroup content = popup.findViewById(R.id.content_view);
        View guide = content.getChildAt(0);
        assertEquals("Allow Do Not Disturb access", ((TextView) guide.findViewById(R.id.guide_desc)).getText().toString());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.toggle_view).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.do_not_again).getVisibility());
        guide.findViewById(R.id.got_it).performClick();
        assertTrue(popup.isFinishing());

        popup = open();
        CheckBox notAgain = ((ViewGroup) popup.findViewById(R.id.content_view)).getChildAt(0).findViewById(R.id.do_not_again);
        assertEquals(View.VISIBLE, notAgain.getVisibility());
        assertFalse(popup.isFinishing());
        notAgain.performClick();

        assertTrue(open().isFinishing());
    }
}
