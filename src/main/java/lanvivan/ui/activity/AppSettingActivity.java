/*
 * Settings screen for one package under one user, both passed to start as extras. onCreate takes
 * the display item from AppInfoCache and the PackageInfo from PackageManagerProxy. If either is
 * null it finishes before any layout is set. Otherwise it shows the icon and label, wires the
 * clean data button and installs the toolbar as the action bar with an up arrow.
 */
package lanvivan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lody.virtual.client.core.VCore;

import lanvivan.models.PackageItem;

import ads.impl.base.AppInfoCache;
import ads.impl.base.PackageManagerProxy;
import com.dorvarex.lanvivan.basesdk.BaseActivity;
import common.R;

public class AppSettingActivity extends BaseActivity {

    private static final String EXTRA_USER_ID = "extra.user_id";
    private static final String EXTRA_PACKAGE_NAME = "extra.package_name";

    private PackageItem appItem;
    private int userId;
    private PackageInfo packageInfo;

    private Toolbar toolbar = null;

    public static void start(Context context, String packageName, int userId) {
        Intent intent = new Intent(context, AppSettingActivity.class);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        // Defaults to -1 when the extra is missing; it reaches the PackageInfo lookup and the data
        // clearing unchanged.
        userId = intent.getIntExtra(EXTRA_USER_ID, -1);
        appItem = AppInfoCache.getInstance().getAppInfo(packageName);
        packageInfo = PackageManagerProxy.getInstance().getPackageInfo(packageName, 0, userId);
        // Both lookups must succeed: the item supplies icon and label, and packageInfo supplies
        // the package name that cleanData uses.
        if (appItem == null || packageInfo == null) {
            finish();
            return;
        }
        setTitle(R.string.app_settings);
        setContentView(R.layout.cs_activity_app_setting);
        ImageView appIcon = findViewById(R.id.app_icon);
        TextView appName = findViewById(R.id.app_name);
        appIcon.setImageDrawable(appItem.icon);
        appName.setText(appItem.label);
        findViewById(R.id.btn_clean_data).setOnClickListener(this::onCleanDataClicked);
        toolbar = findViewById(R.id.toolBar);
        setupActionBar();
    }

    private void onCleanDataClicked(View view) {
        cleanData();
    }

    private void cleanData() {
        // Clears data for the package and user given to start. The toast joins two strings with no
        // separator: the clean data text directly followed by the success or failed text.
        boolean success = VCore.b().f(packageInfo.packageName, userId);
        Toast.makeText(this, getString(R.string.clean_data) + getString(success ? R.string.success : R.string.failed), Toast.LENGTH_SHORT).show();
    }

    private void setupActionBar() {
        // The toolbar has to be installed as the action bar before getSupportActionBar is asked
        // for it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
