/*
 * Picks, for each media sample, which registered filters apply at its timestamp and passes the
 * sample downstream with their ids. Filter ids are registered by addFilterId and sorted by the
 * filter's groupId: every active ungrouped id ("-1") is applied, while each group contributes at
 * most one. Activity is decided by each filter's parameter entries in filterManager, looked up
 * with DEFAULT_KEY, whose enabled flag and start and end times are checked against the sample
 * time.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import com.zalsaza.gpuimagefilter.utils.FilterItem;
import com.zalsaza.gpuimagefilter.utils.KeyedMap;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoFilterSelector extends BaseFilter {
    private static final String TAG = "VideoFilterSelector";
    /**
     * Maps a group id to its filter ids in the order they were added; that order decides which
     * filter wins in findActiveFilter.
     */
    private Map<String, List<Integer>> filterIdsByGroup;
    private List<Integer> noGroupFilterIds;
    private KeyedMap<Integer, BaseFilter> filterManager;
    private static final Integer DEFAULT_KEY = 0;

    public VideoFilterSelector(KeyedMap<Integer, BaseFilter> filterManager) {
        filterIdsByGroup = new HashMap<>();
        noGroupFilterIds = new ArrayList<>();
        this.filterManager = filterManager;
    }

    public void addFilterId(int filterId) {
        BaseFilter filter = filterManager.lookup(filterId, DEFAULT_KEY);
        if (filter == null || filter.getFilterInfo() == null) {
            Logger.warn(TAG, "addFilterID is null");
            return;
        }

        // groupId must be non-null, since equals is called on it; adding the same id twice appends
        // it twice.
        if (filter.getFilterInfo().groupId.equals("-1")) {
            noGroupFilterIds.add(filterId);
        } else {
            if (filterIdsByGroup.containsKey(filter.getFilterInfo().groupId)) {
                filterIdsByGroup.get(filter.getFilterInfo().groupId).add(filterId);
            } else {
                List<Integer> filterIds = new ArrayList<>();
                filterIds.add(filterId);
                filterIdsByGroup.put(filter.getFilterInfo().groupId, filterIds);
            }
        }
    }

    public void removeFilterId(int filterId) {
        BaseFilter filter = filterManager.lookup(filterId, DEFAULT_KEY);
        if (filter == null || filter.getFilterInfo() == null) {
            Logger.warn(TAG, "removeFilterID is null");
            return;
        }

        if (filterIdsByGroup.containsKey(filter.getFilterInfo().groupId)) {
            // Integer.valueOf makes List.remove(Object) run, removing the first matching id,
            // instead of remove(int), which would treat the id as an index.
            filterIdsByGroup.get(filter.getFilterInfo().groupId).remove(Integer.valueOf(filterId));
        }
        if (noGroupFilterIds.contains(filterId)) {
            noGroupFilterIds.remove(Integer.valueOf(filterId));
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample sample, Object returnValue) {

        // mApplyFilterIDs is replaced on every call: first the active ungrouped ids in reverse add
        // order, then one id per group that has an active filter, with groups in HashMap iteration
        // order.
        sample.mApplyFilterIDs = new ArrayList<Integer>(collectActiveFilters(sample.mTimestampMs, noGroupFilterIds));
        for (List<Integer> filterIds : filterIdsByGroup.values()) {
            int activeId = findActiveFilter(sample.mTimestampMs, filterIds);
            if (activeId != -1) {
                sample.mApplyFilterIDs.add(activeId);
            }
        }
        deliverToDownStream(sample);

        // Returns true once the sample is delivered.
        return true;
    }

    // Within a group the most recently added filter that is active at pts wins.
    public int findActiveFilter(long pts, List<Integer> filterIds) {
        // For a group [5, 9] where both are active at pts, 9 is checked first and returned; -1
        // means none is active.
        for (int i = filterIds.size() - 1; i >= 0; i--) {
            int id = filterIds.get(i);
            BaseFilter filter = filterManager.lookup(id, DEFAULT_KEY);
            if (filter != null) {
                FilterItem filterInfo = filter.getFilterInfo();
                if (filterInfo != null) {
                    // A filter with no parameter entries can never be active and is skipped.
                    if (filterInfo.parameters == null || filterInfo.parameters.isEmpty()) {
                        continue;
                    }

                    Iterator<Map.Entry<Integer, FilterInfo>> iterator = filterInfo.parameters.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, FilterInfo> item = iterator.next();
                        FilterInfo info = item.getValue();
                        long startTime = info.startTime;
                        long endTime = info.endTime;
                        // One enabled entry whose range covers pts is enough to make the filter
                        // active.
                        if (info.enabled && isInRange(startTime, endTime, pts)) {
                            return id;
                        }
                    }
                }
            }
        }
        return -1;
    }

    public List<Integer> collectActiveFilters(long pts, List<Integer> filterIds) {
        List<Integer> activeFilterIds = new ArrayList<>();

        for (int i = filterIds.size() - 1; i >= 0; i--) {
            int id = filterIds.get(i);
            BaseFilter filter = filterManager.lookup(id, DEFAULT_KEY);
            if (filter != null) {
                FilterItem filterInfo = filter.getFilterInfo();
                if (filterInfo != null) {
                    if (filterInfo.parameters == null || filterInfo.parameters.isEmpty()) {
                        continue;
                    }

                    Iterator<Map.Entry<Integer, FilterInfo>> iterator = filterInfo.parameters.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, FilterInfo> item = iterator.next();
                        FilterInfo info = item.getValue();
                        long startTime = info.startTime;
                        long endTime = info.endTime;
                        if (info.enabled && isInRange(startTime, endTime, pts)) {
                            // An id is added once for every matching entry, so a filter with two
                            // active entries appears twice.
                            activeFilterIds.add(id);
                        }
                    }
                }
            }
        }
        return activeFilterIds;
    }

    private boolean isInRange(long start, long end, float x) {
        // Both bounds at -1 means always active; otherwise the bounds are inclusive, so start 1000
        // and end 2000 match pts 1000 through 2000 but not 2001, and start -1 alone lets any
        // non-negative time up to end match.
        return (start == -1 && end == -1) || (x >= start && x <= end);
    }
}
