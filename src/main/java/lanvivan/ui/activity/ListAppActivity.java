/*
 * Screen that lists apps in tabbed pages. It is opened for a result with request code
 * listRequestCode, so the calling activity's onActivityResult can tell this reply apart. onCreate
 * binds a ListAppPageAdapter to the ViewPager and links the TabLayout to it. It then installs a
 * second, fresh adapter through resetAdapter.
 */
package lanvivan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import lanvivan.AppConstants;
import lanvivan.ui.adapter.ListAppPageAdapter;

import com.dorvarex.lanvivan.basesdk.BaseActivity;
import common.R;

public class ListAppActivity extends BaseActivity {

    private ViewPager viewPager = null;
    private Toolbar toolbar = null;
    private TabLayout tabLayout = null;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ListAppActivity.class);
        activity.startActivityForResult(intent, AppConstants.listRequestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_activity_list_app);
        viewPager = findViewById(R.id.viewPager);
        toolbar = findViewById(R.id.toolBar);
        tabLayout = findViewById(R.id.tabLayout);
        setupActionBar();
        viewPager.setAdapter(new ListAppPageAdapter(getSupportFragmentManager()));
        // setupWithViewPager follows later adapter changes on the pager, so the tabs rebuild when
        // resetAdapter swaps adapters.
        tabLayout.setupWithViewPager(viewPager);
        // Height 0 hides the underline under the selected tab.
        tabLayout.setSelectedTabIndicatorHeight(0);
        resetAdapter();
    }

    private void resetAdapter() {
        // Each call replaces the pager's adapter with a new instance built on the same
        // FragmentManager.
        viewPager.setAdapter(new ListAppPageAdapter(getSupportFragmentManager()));
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
