/*
 * View for AppListLoader: a loading state, then the list of AppEntry items.
 */
package ads.impl.base;

import lanvivan.models.AppEntry;

import java.util.List;

public interface LoaderView {
    void showLoading();
    void showItems(List<AppEntry> appEntries);
}
