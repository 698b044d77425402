/*
 * Hosts a MainFragment grid and GameHomeFragment in one container and switches between them by
 * hiding and showing, not replacing. fragments maps each tag to its instance and currentTag names
 * the one shown; showFragment keeps the two in step. onSaveInstanceState stores each added
 * fragment and the current tag. On the next create, initFragments reuses those instances and
 * reselects the tag, falling back to the main fragment. Activity results are forwarded to every
 * fragment.
 */
package lanvivan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import lanvivan.ui.fragment.MainFragment;

import com.dorvarex.lanvivan.base.BaseFragment;
import com.dorvarex.lanvivan.home.ui.GameHomeFragment;

import java.util.HashMap;
import java.util.Map;

import common.R;

public class MainActivity extends FragmentActivity {

    private static final String KEY_CURRENT_TAG = "current_tag";
    private static final String TAG_MAIN_FRAGMENT = "main_fragment";
    public static final String TAG_GAME_HOME = "GameHomeFragment";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null window background means the window paints nothing behind the layout.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.cs_activity_main);
        initFragments(savedInstanceState);
    }

    /**
     * initFragments fills both entries before showFragment first reads the map, and nothing
     * removes them afterwards.
     */
    private Map<String, Fragment> fragments = new HashMap<>();
    private String currentTag;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            for (String tag : fragments.keySet()) {
                Fragment fragment = fragments.get(tag);
                if (fragment.isAdded()) {
                    // putFragment stores a reference by tag, so getFragment in initFragments
                    // returns the instance the FragmentManager restores instead of creating a
                    // duplicate.
                    getSupportFragmentManager().putFragment(outState, tag, fragment);
                }
            }
        }
        if (!currentTag.isEmpty()) {
            outState.putString(KEY_CURRENT_TAG, currentTag);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests started by the activity itself, such as ListAppActivity.start, land
        // here; passing them to each fragment lets the one that asked check the request code.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initFragments(Bundle savedInstanceState) {
        String tag = TAG_MAIN_FRAGMENT;
        if (savedInstanceState != null) {
            // A fragment that was not added at save time comes back null; a new one replaces it,
            // and showFragment will add it.
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, tag);
            fragments.put(tag, fragment == null ? new MainFragment() : fragment);
            // Becomes null when no current tag was saved, and the empty check below then falls
            // back to the main fragment.
            tag = savedInstanceState.getString(KEY_CURRENT_TAG);
        } else {
            fragments.put(tag, new MainFragment());
        }
        Fragment home = savedInstanceState == null ? null : getSupportFragmentManager().getFragment(savedInstanceState, TAG_GAME_HOME);
        fragments.put(TAG_GAME_HOME, home == null ? GameHomeFragment.Companion.newInstance() : home);
        showFragment(TextUtils.isEmpty(tag) ? TAG_MAIN_FRAGMENT : tag);
    }

    /** The shown fragment answers back first (the game helper home passes it to its page); back from the home shows the grid. */
    @Override
    public void onBackPressed() {
        Fragment shown = fragments.get(currentTag);
        if (shown instanceof BaseFragment && ((BaseFragment) shown).onBackPressed()) {
            return;
        }
        if (TAG_GAME_HOME.equals(currentTag)) {
            showFragment(TAG_MAIN_FRAGMENT);
            return;
        }
        super.onBackPressed();
    }

    public void showFragment(String tag) {
        Fragment fragment = fragments.get(tag);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Adding only when not yet added keeps a restored or earlier-shown fragment from being
            // added twice under its tag.
            if (!fragment.isAdded()) {
                transaction.add(R.id.container, fragment, tag);
            }
            // The previous fragment is hidden, not removed, so its views and state survive the
            // switch; on the first call currentTag is empty and nothing is hidden.
            if (!TextUtils.isEmpty(currentTag) && !tag.equals(currentTag)) {
                transaction.hide(fragments.get(currentTag));
            }
            if (!fragment.isVisible()) {
                transaction.show(fragment);
            }
            // commitAllowingStateLoss lets a switch run even after state was saved, though such a
            // change may not be restored.
            transaction.commitAllowingStateLoss();
            // currentTag changes only for a known tag; an unknown tag leaves the screen as it was.
            currentTag = tag;
        }
    }
}
