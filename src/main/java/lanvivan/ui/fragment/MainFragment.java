package lanvivan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ads.impl.base.AppListController;
import ads.impl.base.AppListPresenter;
import ads.impl.base.AppListView;
import ads.impl.base.DialogUtils;
import common.R;
import lanvivan.AppConstants;
import lanvivan.models.AppInfoLite;
import lanvivan.models.AppItem;
import lanvivan.models.FreeFireItem;
import lanvivan.models.MoreItem;
import lanvivan.models.PlaceholderItem;
import lanvivan.ui.activity.ListAppActivity;
import lanvivan.ui.activity.MainActivity;
import lanvivan.ui.adapter.AppListAdapter;

/**
 * The launcher grid: the Free Fire tile, the More tile, the apps added to the virtual space and
 * their copies, and empty slots that fill the last row. Picked apps come back as the picker's
 * result.
 */
public class MainFragment extends Fragment implements AppListView, AppListAdapter.AppClickListener {
    private static final int COLUMNS = 4;

    private AppListController presenter;
    private AppListAdapter adapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cs_fragment_main, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new AppListAdapter(getActivity());
        adapter.setListener(this);
        RecyclerView grid = view.findViewById(R.id.recyclerView);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        grid.setAdapter(adapter);
        view.findViewById(R.id.addAppButton).setOnClickListener(v -> ListAppActivity.start(getActivity()));
        new AppListPresenter(this);
        if (!presenter.checkEnvironment()) {
            presenter.loadApps();
            MoreItem.showTipIfNeeded(getActivity());
        }
    }

    @Override
    public void attachPresenter(AppListController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.listRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            List<AppInfoLite> picked = data.getParcelableArrayListExtra(AppConstants.appInfoListExtra);
            if (picked != null) {
                for (AppInfoLite info : picked) {
                    presenter.addApp(info);
                }
            }
        }
    }

    @Override
    public void onAppClick(int position, AppItem item) {
        if (item instanceof FreeFireItem) {
            ((MainActivity) getActivity()).showFragment(MainActivity.TAG_GAME_HOME);
        } else if (item instanceof MoreItem) {
            MoreItem.openMore(getActivity());
        } else {
            presenter.startApp(item);
        }
    }

    /** Apps of the virtual space get a menu: create a shortcut, delete, settings. */
    @Override
    public boolean onAppLongClick(int position, View v, AppItem item) {
        if (!item.canLaunch()) {
            return false;
        }
        PopupWindow[] menu = new PopupWindow[1];
        menu[0] = DialogUtils.createPopupMenu(getActivity(), v, clicked -> {
            menu[0].dismiss();
            int id = clicked.getId();
            if (id == R.id.createShortCutItem) {
                presenter.cloneApp(item);
            } else if (id == R.id.deleteAppItem) {
                confirmDelete(item);
            } else if (id == R.id.settingAppItem) {
                presenter.openSettings(item);
            }
        });
        return true;
    }

    private void confirmDelete(AppItem item) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.cs_delete_confirm, item.getTitle()))
                .setPositiveButton(R.string.cs_delete, (dialog, which) -> presenter.deleteApp(item))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void hideProgress() {
        rootView.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void showAppsFromList(List<AppItem> list) {
        List<AppItem> items = new ArrayList<>();
        items.add(new FreeFireItem(getActivity()));
        items.addAll(list);
        MoreItem.addIfEnabled(getActivity(), items);
        while (items.size() % COLUMNS != 0) {
            items.add(new PlaceholderItem());
        }
        adapter.setApps(items);
        if (list.isEmpty()) {
            showEmptyState();
        }
    }

    /** A new tile takes the first empty slot, or starts a new row of slots. */
    @Override
    public void showAddedApp(AppItem app) {
        List<AppItem> items = adapter.getApps();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof PlaceholderItem) {
                adapter.setApp(i, app);
                return;
            }
        }
        adapter.addApp(app);
        while (items.size() % COLUMNS != 0) {
            adapter.addApp(new PlaceholderItem());
        }
    }

    @Override
    public void showAppUpdated(AppItem item) {
        adapter.refreshApp(item);
    }

    @Override
    public void onDeleteStart(AppItem appItem) {
        adapter.removeApp(appItem);
    }

    @Override
    public void showError(Throwable e) {
        showRetry();
    }

    @Override
    public void showErrorFor(String app, Throwable e) {
        showMessage(getString(R.string.cs_add_failed, app));
    }

    @Override
    public void showSetupPrompt() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cs_setup_prompt)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onRefresh())
                .show();
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void showRetry() {
        showMessage(getString(R.string.cs_load_failed));
    }

    @Override
    public void showEmptyState() {
        showMessage(getString(R.string.cs_no_apps));
    }
}
