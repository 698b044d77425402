/*
 * Opens any Fragment class in one shared host activity. start() puts the fragment's class name,
 * and an optional argument Bundle, into the launching Intent. onCreate reads them back, builds the
 * fragment by reflection and adds it to R.id.genId. An Intent with no extras finishes the activity
 * at once. Any exception while building or adding the fragment is only printed, which leaves the
 * inflated layout empty.
 */
package com.dorvarex.lanvivan.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.dorvarex.lanvivan.basesdk.BaseActivity;
import com.dorvarex.lanvivan.ff.R;

public class WrapFragmentActivity extends BaseActivity {

    public static final String fragmentNameKey = "KEY_FRAGMENT_NAME";
    public static final String argsKey = "KEY_ARGS";

    /**
     * 通用的跳转入口，简化fragment打开成本
     * @param context 上下文环境
     * @param clazz fragment类
     */
    public static void start(Context context, Class<? extends Fragment> clazz) {
        launch(context, clazz.getName(), null);
    }

    /**
     * 通用的跳转入口，简化fragment打开成本
     * @param context 上下文环境
     * @param clazz fragment类
     * @param bundle fragment的参数
     */
    public static void start(Context context, Class<? extends Fragment> clazz, Bundle bundle) {
        launch(context, clazz.getName(), bundle);
    }

    private static void launch(Context context, String name, Bundle bundle) {
        Intent intent = new Intent(context, WrapFragmentActivity.class);
        intent.putExtra(fragmentNameKey, name);
        // Arguments are optional. Without them, getBundle in onCreate returns null and the
        // fragment gets null arguments.
        if (bundle != null) {
            intent.putExtra(argsKey, bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentBars();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            setContentView(R.layout.activity_fragment_wrap);
            try {
                String fragmentName = bundle.getString(fragmentNameKey);
                Bundle args = bundle.getBundle(argsKey);
                // Class.forName needs the full class name stored by start(), and newInstance needs
                // an accessible no-argument constructor. Extras without KEY_FRAGMENT_NAME give a
                // null name, which throws and is caught below.
                Fragment fragment = (Fragment) Class.forName(fragmentName).newInstance();
                fragment.setArguments(args);

                // commitAllowingStateLoss lets the transaction go through even if the activity's
                // state has already been saved.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.genId, fragment)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }
}
