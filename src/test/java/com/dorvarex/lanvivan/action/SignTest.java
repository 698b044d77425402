package com.dorvarex.lanvivan.action;

import static lanvivan.FromAppStart.idle;
import static lanvivan.FromAppStart.idleFor;
import static lanvivan.FromAppStart.layout;
import static lanvivan.FromAppStart.main;
import static lanvivan.FromAppStart.openHome;
import static lanvivan.FromAppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvarex.lanvivan.action.bean.SignRecordBean;
import com.dorvarex.lanvivan.action.ui.DrawPrizeDialog;
import com.dorvarex.lanvivan.action.ui.SignFragment;
import com.dorvarex.lanvivan.action.viewmodel.ActionViewModel;
import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.home.ui.WrapFragmentActivity;
import com.dorvarex.lanvivan.utils.CommonUtils;
import com.dorvarex.lanvivan.webview.WebViewActivity;
import com.yy.hiidostatis.api.HiidoSDK;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Duration;
import java.util.List;

import ads.impl.base.ActionUtils;
import ads.impl.base.WebParams;
import android.arch.lifecycle.ViewModelProviders;
import backend.BackendServer;
import backend.SignRoutes;
import lanvivan.AppTestRunner;

/** Daily sign-in and its prize draw, from the app's start: launcher -> Free Fire tile -> home -> sign-in entry. */
@RunWith(AppTestRunner.class)
public class SignTest {
    private View home;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void soundsPlay() {
        // the device plays the draw's sounds (each a short clip)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void signInRecordsTodayUpdatesTheGridAndTheHomeAndASecondSignIsRefused() {
        Intent signPage = openSignPageFromHome(1000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.game_list_title_iv_sign_dot).getVisibility());
        WrapFragmentActivity first = open(signPage);
        WrapFragmentActivity stale = open(signPage);
        waitUntil(() -> state(first, 0) == 2);
        assertEquals(R.drawable.sign_current_1, records(first).get(0).getDrawableId());
        assertEquals(R.drawable.sign_normal_2, records(first).get(1).getDrawableId());
        assertEquals("2 draws", ((TextView) layout(grid(first)).getChildAt(3).findViewById(R.id.fd_ff_sign_item_draw_times_tv)).getText().toString());

        first.findViewById(R.id.fd_ff_sign_page_sign_bt).performClick();
        waitUntil(() -> state(first, 0) == 3 && state(first, 1) == 2);
        assertEquals(R.drawable.sign_checked_1, records(first).get(0).getDrawableId());
        assertFalse(first.findViewById(R.id.fd_ff_sign_page_sign_bt).isEnabled());
        // the home hears of it and takes its mark off the entry
        waitUntil(() -> home.findViewById(R.id.game_list_title_iv_sign_dot).getVisibility() == View.GONE);

        // a page opened before still offers the sign-in: the server refuses it, and the day stays
        ActionViewModel staleModel = ViewModelProviders.of(signFragment(stale)).get(ActionViewModel.class);
        assertTrue(stale.findViewById(R.id.fd_ff_sign_page_sign_bt).isEnabled());
        stale.findViewById(R.id.fd_ff_sign_page_sign_bt).performClick();
        waitUntil(() -> Boolean.FALSE.equals(staleModel.getSignResult().getValue()));
        WrapFragmentActivity again = open(signPage);
        waitUntil(() -> state(again, 0) == 3);
        assertEquals(2, state(again, 1));
        assertFalse(again.findViewById(R.id.fd_ff_sign_page_sign_bt).isEnabled());
    }

    @Test
    public void day4OpensTheDrawWhichWinsOrNotClaimsAndClosesWhenNoDrawIsLeft() {
        Intent signPage = openSignPageFromHome(2000);
        WrapFragmentActivity page = null;
        for (int day = 1; day <= 4; day++) {
            setDay(2000 + day - 1);
            page = open(signPage);
            WrapFragmentActivity signing = page;
            int today = day - 1;
            waitUntil(() -> state(signing, today) == 2);
            page.findViewById(R.id.fd_ff_sign_page_sign_bt).performClick();
            waitUntil(() -> state(signing, today) == 3);
            idleFor(600);
            // the draw opens by itself on day 4 alone, the day whose label promises draws
            assertEquals(day == 4, drawDialog(page) != null);
        }
        DrawPrizeDialog dialog = drawDialog(page);
        waitUntil(() -> "2".contentEquals(text(dialog, R.id.chance_count)));
        assertEquals("Signed in!", text(dialog, R.id.titleView).toString());

        // the device's draws alternate between a win and nothing: two draws see both
        boolean won = draw(dialog);
        page.findViewById(R.id.fd_ff_draw_prize_entrance_tv).performClick();
        idle();
        DrawPrizeDialog second = drawDialog(page);
        waitUntil(() -> "1".contentEquals(text(second, R.id.chance_count)));
        assertEquals(!won, draw(second));

        // none left: the dialog says so and closes without a draw
        page.findViewById(R.id.fd_ff_draw_prize_entrance_tv).performClick();
        idle();
        DrawPrizeDialog empty = drawDialog(page);
        waitUntil(() -> "No draws left".contentEquals(text(empty, R.id.titleView)));
        assertEquals(View.GONE, empty.requireView().findViewById(R.id.chance_count).getVisibility());
        long drawClicks = drawClicks();
        allowClick();
        empty.requireView().findViewById(R.id.confirmBtn).performClick();
        idle();
        assertNull(drawDialog(page));
        assertEquals(drawClicks, drawClicks());
    }

    @Test
    public void winnersListOpensInTheWebPageFromTheSignPageAndTheDraw() {
        WrapFragmentActivity page = open(openSignPageFromHome(3000));
        page.findViewById(R.id.fd_ff_winner_list_entrance_tv).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra(WebParams.WEB_URL_KEY);
        assertEquals(ActionUtils.INSTANCE.getWinnerListUrl("sign"), url);
        assertEquals("sign", Uri.parse(url).getQueryParameter("id"));

        page.findViewById(R.id.fd_ff_draw_prize_entrance_tv).performClick();
        idle();
        drawDialog(page).requireView().findViewById(R.id.check_the_list).performClick();
        assertEquals(url, shadowOf(page).getNextStartedActivity().getStringExtra(WebParams.WEB_URL_KEY));
    }

    /** Draws in the dialog and follows the result to its end; true when it won. */
    private boolean draw(DrawPrizeDialog dialog) {
        WrapFragmentActivity page = (WrapFragmentActivity) dialog.getActivity();
        allowClick();
        dialog.requireView().findViewById(R.id.confirmBtn).performClick();
        // the box opens (its animation plays to its end), then the result shows
        waitUntil(() -> text(dialog, R.id.contentView).toString().startsWith("You won")
                || "No prize this time".contentEquals(text(dialog, R.id.titleView)));
        boolean won = text(dialog, R.id.contentView).toString().startsWith("You won");
        if (won) {
            String diamonds = text(dialog, R.id.diamand_num).toString();
            assertEquals("You won " + diamonds + " diamonds!", text(dialog, R.id.contentView).toString());
            assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.icon_diamand).getVisibility());
            assertEquals("Claim", ((TextView) dialog.requireView().findViewById(R.id.confirmBtn)).getText().toString());
            dialog.requireView().findViewById(R.id.confirmBtn).performClick();
            // the prize is claimed on the result page, with its serial id
            Intent claim = shadowOf(page).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), claim.getComponent().getClassName());
            Uri url = Uri.parse(claim.getStringExtra(WebParams.WEB_URL_KEY));
            assertEquals("sign", url.getQueryParameter("id"));
            assertTrue(url.getQueryParameter("serialId").startsWith("PRIZE_CENTER-sign-"));
            idleFor(1100);
        } else {
            assertEquals("OK", ((TextView) dialog.requireView().findViewById(R.id.confirmBtn)).getText().toString());
            dialog.requireView().findViewById(R.id.confirmBtn).performClick();
            idle();
        }
        assertNull(drawDialog(page));
        return won;
    }

    /** The launcher, its Free Fire tile, then the home's sign-in entry (on the server's day `day`); the page's intent. */
    private Intent openSignPageFromHome(int day) {
        setDay(day);
        home = openHome();
        waitUntil(() -> home.findViewById(R.id.game_list_title_iv_sign_dot).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.game_list_title_iv_sign).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SignFragment.class.getName(), intent.getStringExtra(WrapFragmentActivity.fragmentNameKey));
        return intent;
    }

    private static WrapFragmentActivity open(Intent intent) {
        WrapFragmentActivity page = Robolectric.buildActivity(WrapFragmentActivity.class, intent).setup().get();
        idle();
        layout(page.getWindow().getDecorView());
        return page;
    }

    private static void setDay(int day) {
        SignRoutes.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(day));
    }

    private static Fragment signFragment(WrapFragmentActivity page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.genId);
    }

    private static DrawPrizeDialog drawDialog(WrapFragmentActivity page) {
        Fragment dialog = signFragment(page).getChildFragmentManager().findFragmentByTag(DrawPrizeDialog.TAG);
        return dialog == null || dialog.isRemoving() ? null : (DrawPrizeDialog) dialog;
    }

    private static CharSequence text(DrawPrizeDialog dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText();
    }

    private static RecyclerView grid(WrapFragmentActivity page) {
        return page.findViewById(R.id.fd_ff_sign_page_rv);
    }

    @SuppressWarnings("unchecked")
    private static List<SignRecordBean> records(WrapFragmentActivity page) {
        return ((common.MultiItemTypeAdapter<SignRecordBean>) grid(page).getAdapter()).getData();
    }

    private static int state(WrapFragmentActivity page, int index) {
        List<SignRecordBean> records = records(page);
        return records.size() > index ? records.get(index).getState() : 0;
    }

    /** The draws sent so far, as the analytics counted them. */
    private static long drawClicks() {
        return HiidoSDK.instance().getEvents().stream().filter(e -> "20005".equals(e.eventId) && "0002".equals(e.label)).count();
    }

    /** The draw button ignores taps within 5 s of the last one; the user waits that long between draws. */
    private static void allowClick() {
        try {
            Field last = CommonUtils.class.getDeclaredField("lastCheckTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
