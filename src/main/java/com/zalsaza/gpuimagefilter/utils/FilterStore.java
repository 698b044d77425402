package com.zalsaza.gpuimagefilter.utils;

import com.zalsaza.gpuimagefilter.utils.FilterQuery.QueryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ads.impl.base.FilterInfo;

/**
 * The filters of every group, in z-order, with a per-type message listener. Every change takes a
 * new stamp (a strictly rising time in ms) that the query result carries. Results hand out
 * copies of the stored filters.
 */
public class FilterStore<K extends Number, V extends FilterItem> {
    private final TreeMap<Integer, List<V>> groups = new TreeMap<Integer, List<V>>();
    private final Map<Integer, FilterMessageListener> listeners = new HashMap<Integer, FilterMessageListener>();
    private long lastStamp = 0;

    private static final Comparator<FilterItem> BY_ORDER = new Comparator<FilterItem>() {
        @Override
        public int compare(FilterItem lhs, FilterItem rhs) {
            return Integer.compare(lhs.order, rhs.order);
        }
    };

    public synchronized void putListener(FilterMessageListener listener, K type) {
        listeners.put(type.intValue(), listener);
    }

    public synchronized FilterMessageListener getListener(K type) {
        return listeners.get(type.intValue());
    }

    public synchronized long nextStamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private List<V> groupList(K group) {
        List<V> list = groups.get(group.intValue());
        if (list == null) {
            list = new ArrayList<V>();
            groups.put(group.intValue(), list);
        }
        return list;
    }

    private V byId(K group, int id) {
        List<V> list = groups.get(group.intValue());
        if (list != null) {
            for (V item : list) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    private V byType(K group, int type) {
        List<V> list = groups.get(group.intValue());
        if (list != null) {
            for (V item : list) {
                if (item.type == type) {
                    return item;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private QueryResult<K, V> result(V item, boolean changed) {
        QueryResult<K, V> ret = new QueryResult<K, V>();
        ret.item = item == null ? null : (V) item.copy();
        ret.success = item != null;
        ret.timestamp = item != null && changed ? nextStamp() : lastStamp;
        return ret;
    }

    public synchronized long add(K id, K type, V item, K group) {
        List<V> list = groupList(group);
        list.add(item);
        Collections.sort(list, BY_ORDER);
        return nextStamp();
    }

    public synchronized void setFilter(K group, K id, V item) {
        List<V> list = groupList(group);
        V old = byId(group, id.intValue());
        if (old != null) {
            list.set(list.indexOf(old), item);
        } else {
            list.add(item);
        }
        Collections.sort(list, BY_ORDER);
    }

    public synchronized QueryResult<K, V> find(K group, K id) {
        return result(byId(group, id.intValue()), false);
    }

    /**
     * Moves the filter of type to order; a filter already at that order takes the moved one's
     * old order.
     */
    public synchronized QueryResult<K, V> swap(K group, K type, K order) {
        V item = byType(group, type.intValue());
        if (item != null) {
            for (V other : groupList(group)) {
                if (other != item && other.order == order.intValue()) {
                    other.order = item.order;
                }
            }
            item.order = order.intValue();
            Collections.sort(groupList(group), BY_ORDER);
        }
        return result(item, true);
    }

    public synchronized QueryResult<K, V> removeOne(K group, K id) {
        V item = byId(group, id.intValue());
        QueryResult<K, V> ret = result(item, true);
        if (item != null) {
            groupList(group).remove(item);
            ret.removed = new ArrayList<Integer>(Collections.singletonList(item.id));
        }
        return ret;
    }

    public synchronized QueryResult<K, V> removeGroup(K group) {
        List<V> list = groups.remove(group.intValue());
        QueryResult<K, V> ret = new QueryResult<K, V>();
        if (list != null && !list.isEmpty()) {
            ret.removed = new ArrayList<Integer>();
            for (V item : list) {
                ret.removed.add(item.id);
            }
            ret.success = true;
            ret.timestamp = nextStamp();
        }
        return ret;
    }

    public synchronized QueryResult<K, V> last() {
        return result(null, false);
    }

    /** Adds info as a further parameter set of the group's filter of type. */
    public synchronized QueryResult<K, V> applyParams(K type, FilterInfo info, K group) {
        V item = byType(group, type.intValue());
        if (item != null) {
            item.addParams(info.copy());
        }
        return result(item, true);
    }

    /** Makes info the only parameter set of the group's filter of type. */
    public synchronized QueryResult<K, V> applyAt(K type, FilterInfo info, K group) {
        V item = byType(group, type.intValue());
        if (item != null) {
            item.parameters.clear();
            item.addParams(info.copy());
        }
        return result(item, true);
    }

    /** Stores info as parameter set param of the group's filter of type, enabled or not. */
    public synchronized QueryResult<K, V> setParam(K type, int param, FilterInfo info, K group, boolean enabled) {
        V item = byType(group, type.intValue());
        if (item != null) {
            FilterInfo copy = info.copy();
            copy.stamp = param;
            copy.enabled = enabled;
            item.addParams(copy);
        }
        return result(item, true);
    }

    public synchronized QueryResult<K, V> hasWithParam(K type, int param, FilterInfo info, K group) {
        V item = byType(group, type.intValue());
        return result(item != null && item.parameters.containsKey(param) ? item : null, false);
    }

    public synchronized QueryResult<K, V> hasId(K type, int id, K group) {
        V item = byId(group, id);
        return result(item != null && item.type == type.intValue() ? item : null, false);
    }

    public synchronized QueryResult<K, V> effect(K id, K group) {
        return result(byId(group, id.intValue()), true);
    }

    /** Drops parameter set stamp of the group's filter id. */
    public synchronized QueryResult<K, V> removeParam(K group, int id, K stamp) {
        V item = byId(group, id);
        if (item == null || item.parameters.remove(stamp.intValue()) == null) {
            return result(null, false);
        }
        return result(item, true);
    }

    /** Drops every parameter set of the group's filter id; the filter stays. */
    @SuppressWarnings("unchecked")
    public synchronized QueryResult<K, V> removeAt(int group, int id) {
        V item = byId((K) Integer.valueOf(group), id);
        if (item != null) {
            item.parameters.clear();
        }
        return result(item, true);
    }

    @SuppressWarnings("unchecked")
    public synchronized QueryResult<K, V> list(K group, K type) {
        QueryResult<K, V> ret = result(null, false);
        ret.list = new CopyOnWriteArrayList<V>();
        List<V> list = groups.get(group.intValue());
        if (list != null) {
            for (V item : list) {
                if (item.type == type.intValue()) {
                    ret.list.add((V) item.copy());
                }
            }
        }
        ret.success = !ret.list.isEmpty();
        return ret;
    }

    @SuppressWarnings("unchecked")
    public synchronized QueryResult<K, V> findGroup(K group) {
        QueryResult<K, V> ret = result(null, false);
        ret.items = new ArrayList<V>();
        List<V> list = groups.get(group.intValue());
        if (list != null) {
            for (V item : list) {
                ret.items.add((V) item.copy());
            }
        }
        ret.success = !ret.items.isEmpty();
        return ret;
    }

    public synchronized List<FilterGroup> allGroups() {
        List<FilterGroup> all = new ArrayList<FilterGroup>();
        for (Map.Entry<Integer, List<V>> entry : groups.entrySet()) {
            FilterGroup group = new FilterGroup(entry.getKey());
            for (V item : entry.getValue()) {
                group.filters.add(item.copy());
            }
            all.add(group);
        }
        return all;
    }

    /** One entry per stored parameter set, at the time it starts to apply. */
    public synchronized List<FrameEntry> allEffects() {
        List<FrameEntry> all = new ArrayList<FrameEntry>();
        for (List<V> list : groups.values()) {
            for (V item : list) {
                for (FilterInfo info : item.parameters.values()) {
                    all.add(new FrameEntry(info.startTime));
                }
            }
        }
        return all;
    }

    public synchronized List<FilterTemplates.TemplateEntry> allTemplates() {
        List<FilterTemplates.TemplateEntry> all = new ArrayList<FilterTemplates.TemplateEntry>();
        for (Map.Entry<Integer, List<V>> entry : groups.entrySet()) {
            all.add(new FilterTemplates.TemplateEntry(entry.getKey(), FilterLoader.toJson(new ArrayList<FilterItem>(entry.getValue()))));
        }
        return all;
    }
}
