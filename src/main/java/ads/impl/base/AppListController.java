/*
 * Contract for the app-list presenter. The view calls it to load, add, launch, remove and clone
 * apps, and to ask for app names and counts.
 */
package ads.impl.base;

import lanvivan.models.AppInfoLite;
import lanvivan.models.AppItem;

public interface AppListController extends Refreshable {
    void loadApps();
    void addApp(AppInfoLite appInfoLite);
    void startApp(AppItem appItem);
    void deleteApp(AppItem appItem);
    void cloneApp(AppItem appItem);
    void openSettings(AppItem item);
    String getAppName(String packageName);
    int getAppCount();
    boolean checkEnvironment();
}
