/*
 * Supplies a single pager page titled from the add_apk string, whose fragment is a ListAppFragment
 * with no source directory. titles and files are parallel lists: page i uses titles[i] and
 * files[i]. The page count comes from titles, so both lists must grow together.
 */
package lanvivan.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lanvivan.AppContext;
import lanvivan.ui.fragment.ListAppFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.R;

public class ListAppPageAdapter extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<>();
    private List<File> files = new ArrayList<>();

    public ListAppPageAdapter(FragmentManager fm) {
        super(fm);
        titles.add(AppContext.getContext().getResources().getString(R.string.add_apk));
        // A null file makes newInstance store no path, so the fragment's loader gets a null
        // directory.
        files.add(null);
    }

    @Override
    public Fragment getItem(int position) {
        return ListAppFragment.newInstance(files.get(position));
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
