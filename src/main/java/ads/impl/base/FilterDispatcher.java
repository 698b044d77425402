/*
 * Routes filter events from the FilterCenter singleton to FilterCallback objects kept in a map
 * that is created on first use. The constructor subscribes this object as both listener and
 * processor for one filter id, and release undoes both. Add and update events find a callback by
 * the item's type, while removals search for a callback whose current filter info id matches.
 * Events that arrive before a matching addCallback are ignored.
 */
package ads.impl.base;

import android.os.Looper;

import com.zalsaza.gpuimagefilter.utils.FilterItem;
import com.zalsaza.gpuimagefilter.utils.FilterParam;
import com.zalsaza.gpuimagefilter.utils.FrameProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import z1.FilterCenter;

public class FilterDispatcher extends FrameProcessor implements FilterCenter.FilterListener {

    /**
     * Stays null until the first addCallback, and each handler that reads it returns early while
     * it is null.
     */
    HashMap<Integer, FilterCallback> callbacks = null;

    public interface FilterCallback {
        public void onAdd(FilterItem data);
        public void onModify(FilterItem data);
        public void onRemove(Integer id);
        public void onFilterConfUpdate(Integer id, Object sourceTexture, FilterInfo f);
        public FilterItem getFilterInfo();
    }

    /**
     * -1 means nothing is registered, and release only unregisters when the value is something
     * else.
     */
    int filterId = -1;
    @Override
    public void apply(int id, Integer sourceTextureId, Object taskKey, FilterInfo f) {
        if (callbacks != null && callbacks.get(id) != null) {
            // The callback gets the source texture id and the task key, but not the id used for
            // the lookup.
            callbacks.get(id).onFilterConfUpdate(sourceTextureId, taskKey, f);
        }
    }

    public FilterDispatcher(Looper looper, Integer filterId) {
        // Subscribes on the given looper and registers as processor under the same id, so events
        // and apply calls for filterId reach this object.
        FilterCenter.getInstance().addListener(this, looper, filterId);
        FilterCenter.getInstance().registerProcessor(filterId, this);
        this.filterId = filterId;
    }

    public void release() {
        if (filterId != -1) {
            FilterCenter.getInstance().removeListener(this, filterId);
            FilterCenter.getInstance().unregisterProcessor(filterId);
        }
    }

    public void addCallback(Integer id, FilterCallback c) {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }

        // Putting a second callback under the same id replaces the first.
        callbacks.put(id, c);
    }

    @Override
    public void onFilterAdded(FilterItem f, long timestamp) {
        // Looks up by the item's type, whereas removals match on the callback's filter info id.
        if (callbacks != null && callbacks.get(f.type) != null) {
            callbacks.get(f.type).onAdd(f);
        }
    }

    @Override
    public void onFilterListRemoved(ArrayList<FilterItem> arrayList, long timestamp) {

    }

    // Returns the key of the registered callback whose filter has id effectId, or -1 if none does.
    private Integer findFilterId(Integer effectId) {
        // Linear scan; when several callbacks match, the first in HashMap iteration order wins.
        Iterator it = callbacks.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry kv = (Map.Entry) it.next();
            Integer id = (Integer) kv.getKey();
            FilterCallback c = (FilterCallback) kv.getValue();
            if (c.getFilterInfo() != null && c.getFilterInfo().id == effectId) {
                return id;
            }
        }
        return -1;
    }

    @Override
    public void onFilterWithParam(FilterItem data, long timestamp, FilterParam param) {

    }

    @Override
    public void onIdRemoved(Integer effectId, long timestamp) {
        if (callbacks == null) {
            return;
        }
        Integer key = findFilterId(effectId);
        if (key != -1) {
            if (callbacks.get(key) != null) {
                callbacks.get(key).onRemove(effectId);
                // The callback is dropped after notifying it, so later events for its key are
                // ignored until addCallback runs again.
                callbacks.remove(key);
            }
        }

    }

    @Override
    public void onIdAdded(Integer integer, long timestamp) {

    }

    @Override
    public void onFilterListAdded(ArrayList<FilterItem> arrayList, long timestamp) {
        if (callbacks == null) {
            return;
        }
        // Each item goes to the callback for its own type, and items with no callback are skipped.
        for (FilterItem data : arrayList) {
            if (callbacks.get(data.type) != null) {
                callbacks.get(data.type).onAdd(data);
            }
        }
    }

    @Override
    public void onCleared(long timestamp) {

    }

    @Override
    public void onIdListRemoved(ArrayList<Integer> arrayList, long timestamp) {
        if (callbacks == null) {
            return;
        }
        for(Integer effectId: arrayList) {
            Integer key = findFilterId(effectId);
            if (key != -1) {
                if (callbacks.get(key) != null) {
                    // Unlike onIdRemoved, the callback stays registered after onRemove.
                    callbacks.get(key).onRemove(effectId);
                }
            }
        }

    }

    @Override
    public void onEmpty(long timestamp) {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onFilterUpdated(FilterItem data, long timestamp, boolean created) {
        if (callbacks == null) {
            return;
        }
        if (callbacks.get(data.type) != null) {
            // The created flag is not read, so new and existing items both go to onModify.
            callbacks.get(data.type).onModify(data);
        }
    }
}
