/*
 * Shows a pickable list of apps with sticky section headers and a letter side bar. onViewCreated
 * connects the side bar, an AppPickerAdapter and a StickyHeaderDecoration to this fragment, then
 * starts an AppListLoader with the directory taken from the arguments. showLoading and showItems
 * swap between the progress bar and the list. showItems also rebuilds positionIndex, the map from
 * section key to first row that onLetterSelected uses for jumps. Header changes move the side
 * bar's highlight, and picking an entry either launches it or returns it to the calling activity.
 */
package lanvivan.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lody.virtual.client.core.VCore;
import com.lody.virtual.server.bit64.a;

import ext.ui.quicksidebar.QuickSideBarView;

import lanvivan.AppConstants;
import lanvivan.models.AppEntry;
import lanvivan.models.AppInfoLite;
import lanvivan.ui.adapter.AppPickerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.R;
import ads.impl.base.AppLoadCallback;
import ads.impl.base.HeaderChangeListener;
import ads.impl.base.StickyHeaderDecoration;
import ads.impl.base.AppListLoader;
import ads.impl.base.LoaderView;
import ads.impl.base.DialogUtils;

public class ListAppFragment extends Fragment implements AppLoadCallback, HeaderChangeListener, LoaderView {

    private static final String SELECT_FROM_KEY = "key_select_from";

    /**
     * A null dir leaves the bundle empty, so getSelectedFile later returns null.
     */
    public static ListAppFragment newInstance(File dir) {
        Bundle bundle = new Bundle();
        if (null != dir) {
            bundle.putString(SELECT_FROM_KEY, dir.getPath());
        }
        ListAppFragment fragment = new ListAppFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private File getSelectedFile() {
        Bundle args = getArguments();
        if (args != null) {
            String path = args.getString(SELECT_FROM_KEY);
            if (path != null) {
                return new File(path);
            }
        }
        return null;
    }

    /**
     * Raw map from a section key (String) to the index (Integer) of its first item; showItems
     * fills it and onLetterSelected reads it.
     */
    private HashMap positionIndex = new HashMap();
    private AppPickerAdapter adapter = null;
    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cs_fragment_list_app, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        QuickSideBarView quickSideBarView = (QuickSideBarView) view.findViewById(R.id.quickSideBarView);
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        Context context = getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AppPickerAdapter(context);
        adapter.setListener((item, pos) -> {
            onAppSelected(item, pos);
        });
        recyclerView.setAdapter(adapter);
        // The decoration reads headers from the adapter and reports header changes to
        // onHeaderChanged, so the side bar follows scrolling.
        StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
        decor.setHeaderListener(this);
        recyclerView.addItemDecoration(decor);

        // Refresh starts only after the adapter exists, since showItems writes into it.
        AppListLoader loader = new AppListLoader(getActivity(), this, getSelectedFile());
        loader.refresh();
    }

    private void onAppSelected(AppEntry entry, int pos) {
        // When both checks are false the app is launched outside the space; otherwise the single
        // entry is returned to the caller with RESULT_OK.
        if (!a.c(entry.name, entry.packageName) && !VCore.b().Q()) {
            DialogUtils.launchApp(getActivity(), entry.packageName);
        } else {
            // The result is a list of exactly one element holding just the chosen app.
            ArrayList<AppInfoLite> appList = new ArrayList<>(1);
            AppInfoLite appInfo = new AppInfoLite(entry);
            appList.add(appInfo);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(AppConstants.appInfoListExtra, appList);
            // The calling activity receives the list under AppConstants.appInfoListExtra, and this
            // activity then closes.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void showLoading() {
        rootView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.recyclerView).setVisibility(View.GONE);
    }

    @Override
    public void showItems(List<AppEntry> items) {
        int position = 0;

        // Remember the first position of each section key for the side bar.
        positionIndex.clear();
        // Only the first occurrence of each key is kept, so keys [A, A, B] give {A=0, B=2};
        // position always equals i.
        for (int i = 0; i < items.size(); i++) {
            String title = items.get(i).sectionKey;
            if (!positionIndex.containsKey(title)) {
                positionIndex.put(title, position);
            }
            position++;
        }
        adapter.setItems(items);
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
        rootView.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterSelected(String letter, int position, float y) {
        // Letters with no matching section are ignored. A match scrolls its first item to the top
        // with zero offset.
        if (positionIndex.containsKey(letter)) {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int index = (Integer) positionIndex.get(letter);
            linearLayoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    @Override
    public void onTouchingChanged(boolean isTouching) {
    }

    @Override
    public void onHeaderChanged(int position) {
        // getItem returns null for positions past the end, and in that case the side bar is left
        // unchanged.
        AppEntry entry = adapter.getItem(position);
        if (entry != null) {
            QuickSideBarView quickSideBarView = (QuickSideBarView) rootView.findViewById(R.id.quickSideBarView);
            quickSideBarView.setChoose(entry.sectionKey);
        }
    }
}
