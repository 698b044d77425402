/*
 * Callbacks a presenter uses to update the app-list screen: progress, full and incremental list
 * changes, errors, prompts and delete notices. Through HostView it also accepts its presenter and
 * exposes its Activity.
 */
package ads.impl.base;

import java.util.List;

import lanvivan.models.AppItem;

public interface AppListView extends HostView<AppListController> {
    void hideProgress();
    void showAppsFromList(List<AppItem> list);
    void showAddedApp(AppItem app);
    void showError(Throwable e);
    void showSetupPrompt();
    void showErrorFor(String app, Throwable e);
    void showMessage(String msg);
    void showAppUpdated(final AppItem item);
    void onRefresh();
    void showRetry();
    void showEmptyState();
    void onDeleteStart(AppItem appItem);
}
