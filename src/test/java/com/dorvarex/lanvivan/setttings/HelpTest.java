package com.dorvarex.lanvivan.setttings;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvarex.lanvivan.ff.R;
import com.dorvarex.lanvivan.help.ui.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import lanvivan.AppTestRunner;

@RunWith(AppTestRunner.class)
public class HelpTest {

    @Test
    public void helpListsTheSixHelpItems() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_help_rv_container);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        assertEquals(6, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals(activity.getString(R.string.help_item_1_title), ((TextView) first.findViewById(R.id.help_rv_item_tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.help_item_1_desc), ((TextView) first.findViewById(R.id.help_rv_item_tv_desc)).getText().toString());
        assertEquals(((TextView) activity.findViewById(R.id.titleName)).getText().toString(), activity.getString(R.string.help_title));
    }
}
