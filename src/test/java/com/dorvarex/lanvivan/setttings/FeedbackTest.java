package com.dorvarex.lanvivan.setttings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvarex.lanvivan.feedback.ui.FeedbackActivity;
import com.dorvarex.lanvivan.ff.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lanvivan.AppTestRunner;
import lanvivan.FromAppStart;

import static lanvivan.FromAppStart.idle;

@RunWith(AppTestRunner.class)
public class FeedbackTest {

    private static FeedbackActivity openFeedback() {
        return FromAppStart.openFromHome(FeedbackActivity.class, R.id.game_list_title_iv_feedback).get();
    }

    private static File receivedFile(Context context) {
        return new File(context.getFilesDir(), "feedback/received.jsonl");
    }

    @Test
    public void feedbackWithTypeTextEmailAndPhotoIsSentAndTheScreenCloses() throws Exception {
        FeedbackActivity activity = openFeedback();
        View submit = activity.findViewById(R.id.fd_ff_feedback_submit_bt);
        EditText text = activity.findViewById(R.id.fd_ff_feedback_des_tv);
        // Without a description there is no submit button.
        assertEquals(View.INVISIBLE, submit.getVisibility());
        text.setText("closes on start");
        assertEquals(View.VISIBLE, submit.getVisibility());

        activity.findViewById(R.id.fd_ff_feedback_main_select_issue_tv).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        String type = activity.getResources().getStringArray(R.array.feedback_issue_types)[1];
        assertEquals(type, ((TextView) activity.findViewById(R.id.fd_ff_feedback_option_tv)).getText().toString());
        ((EditText) activity.findViewById(R.id.fd_ff_feedback_email_tv)).setText("me@example.org");

        pickPhoto(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_photo0).getVisibility());

        submit.performClick();
        idle();
        String line = new String(Files.readAllBytes(receivedFile(activity).toPath()), StandardCharsets.UTF_8).trim();
        JSONObject report = new JSONObject(line);
        assertEquals("flashdogff-android", report.getString("appId"));
        assertEquals(type + ":closes on start", report.getString("content"));
        assertEquals("me@example.org", report.getString("contactInfo"));
        assertEquals(1, report.getJSONArray("images").length());
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** The user adds a photo: the add button, then a picture chosen in the gallery. */
    private static void pickPhoto(Activity activity) throws Exception {
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.img_add).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    @Test
    public void oneBackClosesTheFeedbackScreen() {
        FeedbackActivity activity = openFeedback();
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photosFillTheSlotsInOrderUpToThreeAndADeletedOneMovesTheRestUp() throws Exception {
        FeedbackActivity activity = openFeedback();
        pickPhoto(activity);
        pickPhoto(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_photo1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.group_photo2).getVisibility());
        pickPhoto(activity);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_add).getVisibility());

        activity.findViewById(R.id.img_photo0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_photo1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.group_photo2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_add).getVisibility());
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheFacebookLinkOpensThePage() {
        FeedbackActivity activity = openFeedback();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.fd_ff_feedback_des_tv)).setText("lag");
        activity.findViewById(R.id.fd_ff_feedback_submit_bt).performClick();
        idle();
        assertEquals(activity.getString(R.string.feedback_no_network_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(receivedFile(activity).exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.feedback_terms_of_follow_container).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/ExamplePage/", page.getDataString());
    }
}
