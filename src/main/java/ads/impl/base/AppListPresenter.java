/*
 * Presenter that drives an AppListView. The constructor wires the presenter into the view, and
 * refresh or loadApps fetch the installed list from AppManager and push either the list or an
 * error back to the view. Adding, deleting and counting apps go through VCore.b() and the deferred
 * manager from DialogUtils, and a ProgressDialog stays up while the background work runs. Adding
 * is a chain that shares one AddAppState: fetchAppInfo installs, fetchPackage reads the cached
 * PackageItem, onAddSuccess shows the item, and notifyAdded clears its adding flag about a second
 * later.
 */
package ads.impl.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.lody.virtual.client.core.VCore;
import com.lody.virtual.remote.InstalledAppInfo;

import lanvivan.models.AppInfoLite;
import lanvivan.models.AppItem;
import lanvivan.models.CloneItem;
import lanvivan.models.PackageItem;
import lanvivan.ui.activity.AppLoadingActivity;
import lanvivan.ui.activity.AppSettingActivity;

public class AppListPresenter implements AppListController {
    private AppListView view;
    private Activity activity;
    private AppManager appManager;

    public AppListPresenter(AppListView view) {
        this.view = view;
        this.activity = this.view.getActivity();
        this.appManager = new AppManager(activity);

        // Registration comes last, after appManager is built, so the view never holds a presenter
        // whose fields are still null.
        this.view.attachPresenter(this);
    }

    /**
     * Carries results between the steps of one addApp chain. userId stays 0 unless fetchAppInfo
     * found the package already installed, and onAddSuccess branches on that value.
     */
    private static class AddAppState {
        private PackageItem app;
        private int userId;
    }

    @Override
    public void refresh() {
        loadApps();
    }

    @Override
    public boolean checkEnvironment() {
        // The setup prompt is shown only when VCore.b().Q() is true and VCore.b().z() is false.
        // The return value tells the caller whether the prompt appeared.
        if (VCore.b().Q() && !VCore.b().z()) {
            this.view.showSetupPrompt();
            return true;
        }

        return false;
    }

    @Override
    public void startApp(AppItem item) {
        try {
            int pos = item.getPosition();
            String pkg = item.getPackageName();

            // A position of -1 or a null package name makes the whole call a no-op.
            if (pos != -1 && pkg != null) {
                boolean installed = VCore.b().n(pkg);
                String appName;
                if (item.getTitle() != null) {
                    appName = item.getTitle();
                } else {
                    appName = item.getPackageName();
                }

                // When installed is false and VCore.b().Q() is false, the ARM32 dialog replaces
                // the launch and no analytics event is logged.
                if (!installed && !VCore.b().Q()) {
                    DialogUtils.showArm32RequiredDialog(activity, appName);
                    return;
                }

                AnalyticsHelper.getInstance().logMultiOpenEvent(appName, pkg, installed, pos);

                // Clears the updated flag that onAppUpdated sets after an add.
                item.updated = false;

                // Launches in place when AppStarter allows it. Otherwise AppLoadingActivity
                // handles the launch for the same package and position.
                if (AppStarter.getInstance().canLaunchDirectly(pkg, item.getPosition(), false)) {
                    AppStarter.getInstance().launch(pos, pkg);
                } else {
                    AppLoadingActivity.start(activity, pkg, item.getPosition());
                }
            }
        } catch (Throwable e) {
            // Any failure, including one from AppStarter or the activity start, is only printed,
            // and the caller gets no signal.
            e.printStackTrace();
        }
    }

    @Override
    public void loadApps() {
        // The progress indicator is hidden before the fetch starts, not when it ends.
        this.view.hideProgress();

        // The promise from getInstalledApps routes success and failure to the view. The cast
        // selects the Throwable-typed fail callback.
        this.appManager.getInstalledApps().done(view::showAppsFromList).fail((org.jdeferred.FailCallback<Throwable>) view::showError);
    }

    @Override
    public void addApp(AppInfoLite appInfo) {
        final AddAppState state = new AddAppState();
        final ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(R.string.tip_add_apps));
        // A throw from fetchAppInfo skips fetchPackage and lands in onAddError. Both onAddError
        // and onAddSuccess dismiss the dialog.
        DialogUtils.getDeferredManager()
                .when(() -> fetchAppInfo(appInfo, state))
                .then((org.jdeferred.DoneCallback<Void>) v -> fetchPackage(state, appInfo, v))
                .fail((org.jdeferred.FailCallback<Throwable>) e -> onAddError(dialog, appInfo, e))
                .done(v -> onAddSuccess(state, dialog, v));
    }

    private void fetchAppInfo (final AppInfoLite info, AddAppState state) {
        // A non-null result from VCore.b().b(packageName, 0) takes the clone path:
        // AppInfoConverter supplies a new user id and the package is installed for that user.
        // Otherwise AppManager installs the app.
        InstalledAppInfo installedAppInfo = VCore.b().b(info.packageName, 0);
        if (installedAppInfo != null) {
            state.userId = AppInfoConverter.nextUserId(installedAppInfo);
            VCore.b().installPackageAsUser(state.userId, info.packageName);
        } else {
            // A failed install throws, which rejects the promise so the chain goes to onAddError
            // and userId stays 0.
            if (!this.appManager.install(info).isSuccess) {
                throw new IllegalStateException();
            }
        }
    }

    private static void fetchPackage(final AddAppState state, AppInfoLite info, Void v) {
        // Runs only after the install step has finished, so the cache lookup happens once the
        // package has been added.
        state.app = AppInfoCache.getInstance().getAppInfo(info.packageName);
    }

    private void onAddError(ProgressDialog dialog, final AppInfoLite info, Throwable
            e) {
        dialog.dismiss();
        // An empty label falls back to the package name. For example, label "" with package
        // com.example.app shows com.example.app.
        final String appName = info.label.isEmpty() ? info.packageName : info.label;
        view.showErrorFor(appName, e);
    }

    private void onAddSuccess(final AddAppState state, ProgressDialog dialog, Void v) {
        // userId 0 means a first install, and the PackageItem itself is shown. Any other id wraps
        // the item in a CloneItem for that user. Either way the item stays marked adding until
        // notifyAdded completes.
        if (state.userId == 0) {
            PackageItem packageItem = state.app;
            packageItem.adding = true;
            this.view.showAddedApp(packageItem);
            notifyAdded(packageItem);
        } else {
            CloneItem cloneItem = new CloneItem(state.app, state.userId);
            cloneItem.adding = true;
            this.view.showAddedApp(cloneItem);
            notifyAdded(cloneItem);
        }
        dialog.dismiss();
    }

    private void notifyAdded(AppItem item) {
        // Runs the delay off the UI path and then marks the item as updated.
        DialogUtils.getDeferredManager()
                .when(AppListPresenter::waitMinimumDelay)
                .done(v -> onAppUpdated(item, v));
    }

    private static void waitMinimumDelay() {
        // cost is measured between two back-to-back clock reads, so it is near 0 and the sleep
        // lasts about 1000 ms. Only a cost of 1000 or more would skip the sleep.
        final long s = System.currentTimeMillis();
        long cost = System.currentTimeMillis() - s;
        if (cost < 1000) {
            try {
                Thread.sleep(1000 - cost);
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the method returns early.
                e.printStackTrace();
            }
        }
    }

    private void onAppUpdated(final AppItem item, final Void v) {
        // An item that is neither a PackageItem nor a CloneItem keeps its flags but is still
        // passed to showAppUpdated.
        if (item instanceof PackageItem) {
            PackageItem packageItem = (PackageItem) item;
            packageItem.adding = false;
            packageItem.updated = true;
        } else if (item instanceof CloneItem) {
            CloneItem cloneItem = (CloneItem) item;
            cloneItem.adding = false;
            cloneItem.updated = true;
        }
        view.showAppUpdated(item);
    }

    @Override
    public void deleteApp(AppItem item) {
        // The view is told about the delete before the dialog appears and before the uninstall
        // runs.
        this.view.onDeleteStart(item);

        ProgressDialog dialog = ProgressDialog.show(activity,
                activity.getString(R.string.tip_delete), item.getTitle());
        DialogUtils.getDeferredManager()
                .when(() -> uninstallApp(item))
                .fail((org.jdeferred.FailCallback<Throwable>) e -> dismissOnError(dialog, e))
                .done(v -> dismissOnDone(dialog, v));
    }

    private void uninstallApp(AppItem item) {
        // Removes only the copy for this item's position, which is passed as the user id.
        VCore.b().uninstallPackageAsUser(item.getPackageName(), item.getPosition());
    }

    private  static void dismissOnError(ProgressDialog dialog, Throwable e) {
        // Both dismiss callbacks only close the dialog, so a failed uninstall is not reported to
        // the view.
        dialog.dismiss();
    }

    private static void dismissOnDone(ProgressDialog dialog, Void v) {
        dialog.dismiss();
    }

    @Override
    public void cloneApp(AppItem item) {
        // Passes a callback whose name hook appends "(chaos)" and whose icon hook returns the icon
        // unchanged. When these hooks are used is decided inside tryEnableApp.
        this.appManager.tryEnableApp(item.getPackageName(), item.getPosition(),
                new VCore.c() {
                    @Override
                    public String a(String name) {
                        return name + "(chaos)";
                    }

                    @Override
                    public Bitmap a(Bitmap icon) {
                        return icon;
                    }
                });
    }

    @Override
    public void openSettings(AppItem item) {
        AppSettingActivity.start(activity, item.getPackageName(), item.getPosition());
    }

    @Override
    public String getAppName(String packageName) {
        // Falls back to the package name when the cache has no item, so an unknown package returns
        // its own name.
        PackageItem item = AppInfoCache.getInstance().getAppInfo(packageName);
        return item != null ? item.getTitle() : packageName;
    }

    @Override
    public int getAppCount() {
        // Counts the entries in the list returned by VCore.b().b(0).
        int ret = VCore.b().b(0).size();

        return ret;
    }
}
