package ads.impl.base;

import android.os.Looper;

import com.zalsaza.gpuimagefilter.utils.i;
import com.zalsaza.gpuimagefilter.utils.o;
import com.zalsaza.gpuimagefilter.utils.y;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FilterDispatcher extends i implements FilterCenter.FilterListener {

    /**
     * Created on the first addCallback. Until then, every handler returns or skips.
     */
    HashMap<Integer, FilterCallback> callbacks = null;

    public interface FilterCallback {
        public void onAdd(o data);
        public void onModify(o data);
        public void onRemove(Integer id);
        public void onFilterConfUpdate(Integer id, Object sourceTexture, FilterInfo f);
        public o getFilterInfo();
    }

    /**
     * Stays -1 until the constructor stores an id, and release skips unregistering while it is -1.
     */
    int filterId = -1;
    @Override
    public void apply(int id, Integer sourceTextureId, Object taskKey, FilterInfo f) {
        if (callbacks != null && callbacks.get(id) != null) {
            callbacks.get(id).onFilterConfUpdate(sourceTextureId, taskKey, f);
        }
    }

    public FilterDispatcher(Looper looper, Integer filterId) {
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

        // A second callback under the same id replaces the first.
        callbacks.put(id, c);
    }

    @Override
    public void a(o f, long timestamp) {
        if (callbacks != null && callbacks.get(f.a) != null) {
            callbacks.get(f.a).onAdd(f);
        }
    }

    @Override
    public void c(ArrayList<o> arrayList, long timestamp) {

    }

    // Returns the id of the registered callback's filter that matches effectId, or -1 if none does.
    private Integer findFilterId(Integer effectId) {
        // Callers check callbacks for null first. If several callbacks match, the winner depends
        // on HashMap iteration order, which is unspecified.
        Iterator it = callbacks.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry kv = (Map.Entry) it.next();
            Integer id = (Integer) kv.getKey();
            FilterCallback c = (FilterCallback) kv.getValue();
            if (c.getFilterInfo() != null && c.getFilterInfo().c == effectId) {
                // The filter info's c value is returned, not the map key, and callers then use it
                // to look up the map.
                return c.getFilterInfo().c;
            }
        }
        return -1;
    }

    @Override
    public void a(o data, long timestamp, y keyframeInterpolator) {

    }

    @Override
    public void a(Integer effectId, long timestamp) {
        if (callbacks == null) {
            return;
        }
        Integer key = findFilterId(effectId);
        if (key != -1) {
            if (callbacks.get(key) != null) {
                callbacks.get(key).onRemove(effectId);
                // The callback is dropped after being notified, so later events for this id are
                // ignored.
                callbacks.remove(key);
            }
        }

    }

    @Override
    public void b(Integer integer, long timestamp) {

    }

    @Override
    public void a(ArrayList<o> arrayList, long timestamp) {
        if (callbacks == null) {
            return;
        }
        for (o data : arrayList) {
            if (callbacks.get(data.a) != null) {
                callbacks.get(data.a).onAdd(data);
            }
        }
    }

    @Override
    public void a(long timestamp) {

    }

    @Override
    public void b(ArrayList<Integer> arrayList, long timestamp) {
        if (callbacks == null) {
            return;
        }
        for(Integer effectId: arrayList) {
            Integer key = findFilterId(effectId);
            if (key != -1) {
                if (callbacks.get(key) != null) {
                    // Batch removal only notifies and leaves the callback registered, unlike the
                    // single-id removal.
                    callbacks.get(key).onRemove(key);
                }
            }
        }

    }

    @Override
    public void b(long timestamp) {

    }

    @Override
    public void c() {

    }

    @Override
    public void a(o data, long timestamp, boolean b) {
        if (callbacks == null) {
            return;
        }
        if (callbacks.get(data.a) != null) {
            callbacks.get(data.a).onModify(data);
        }
    }
}
