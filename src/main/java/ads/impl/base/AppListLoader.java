/*
 * Refreshes a LoaderView. Each refresh first shows the loading state. Then, only when no archive
 * file was supplied, it asks a VirtualAppManager for apps and passes the result to showItems once
 * that promise is done.
 */
package ads.impl.base;

import android.app.Activity;

import java.io.File;

public class AppListLoader implements Refreshable {
    private Activity activity = null;
    private LoaderView view = null;
    private File file = null;
    private VirtualAppManager loader = null;

    public AppListLoader(Activity activity, LoaderView view, File archive) {
        this.activity = activity;
        this.view = view;
        this.file = archive;

        loader = new AppManager(activity);
    }

    @Override
    public void refresh() {
        view.showLoading();

        if (file == null) {
            loader.loadApps(this.activity).done(view::showItems);
        }
    }
}
