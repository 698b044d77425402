package com.dorvarex.lanvivan.setttings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.help.ui.HelpActivity;
import com.dorvarex.lanvivan.setttings.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import lanvivan.AppTestRunner;
import lanvivan.FromAppStart;

@RunWith(AppTestRunner.class)
public class HelpTest {

    @Test
    public void helpFromTheSettingsListsTheSixHelpItems() {
        SettingsActivity settings = FromAppStart.openFromHome(SettingsActivity.class, R.id.game_list_title_iv_setting).get();
        settings.findViewById(R.id.setting_help).performClick();
        HelpActivity activity = FromAppStart.start(HelpActivity.class, shadowOf(settings).getNextStartedActivity()).get();
        RecyclerView list = activity.findViewById(R.id.activity_help_rv_container);
        FromAppStart.layout(list);

        assertEquals(6, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals(activity.getString(R.string.help_item_1_title), ((TextView) first.findViewById(R.id.help_rv_item_tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.help_item_1_desc), ((TextView) first.findViewById(R.id.help_rv_item_tv_desc)).getText().toString());
        assertEquals(activity.getString(R.string.help_title), ((TextView) activity.findViewById(R.id.titleName)).getText().toString());
    }
}
