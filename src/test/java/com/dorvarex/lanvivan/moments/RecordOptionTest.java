package com.dorvarex.lanvivan.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;

import com.dorvarex.lanvivan.basesdk.MultiProcessSharedPref;
import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.moments.ui.MomentActivity;
import com.dorvarex.lanvivan.moments.ui.RecordOptionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import lanvivan.AppTestRunner;

/** The recording quality choice: 0 = 270p, 1 = 720p (the default), kept for the game's launch. */
@RunWith(AppTestRunner.class)
public class RecordOptionTest {

    @Test
    public void qualityChosenInTheDialogIsStoredAndShownNextTime() {
        MomentActivity activity = Robolectric.buildActivity(MomentActivity.class).setup().get();

        RecordOptionDialog.Companion.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.record_option_720p)).isChecked());
        dialog.findViewById(R.id.record_option_270p).performClick();
        dialog.findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MultiProcessSharedPref.Companion.getInstance().getInt("GAME_RECORD_OPTION_KEY", 1));

        RecordOptionDialog.Companion.show(activity);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.record_option_270p)).isChecked());
    }
}
