/*
 * Keeps one process-wide registry and store of filter items, and tells registered listeners about
 * every change. getInstance builds the single FilterCenter, and its constructor maps each filter
 * type number to a filter class and a parameter class. Callers add, update and remove FilterItems
 * through methods that change the shared FilterStore. Each such method takes the timestamp the
 * store returns and hands the result to a dispatch method for the affected group. Each dispatch
 * method posts one Message per listener entry of that group to the entry's own Handler, so
 * FilterListener callbacks run later on the chosen Looper, not on the caller's thread. Optional
 * FrameProcessors, keyed by group, receive parameter sets through dispatchToProcessor.
 */
package z1;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ads.impl.base.BeautyFaceFilterParameter;
import ads.impl.base.ColorTableFilterParameter;
import ads.impl.base.DecodedVideosFilter;
import ads.impl.base.DoubleColorTableFilterParameter;
import ads.impl.base.DualValueFilterParameter;
import ads.impl.base.EffectFilterParameter;
import ads.impl.base.EffectParams;
import ads.impl.base.FilterInfo;
import ads.impl.base.FilterOptions25;
import ads.impl.base.GLTransitionsFilter;
import ads.impl.base.MaskVideoFilter;
import ads.impl.base.MergedVideoFilter;
import ads.impl.base.PressedDecodedVideoFilterParameter;
import ads.impl.base.PressedMaskVideoFilterParameter;
import ads.impl.base.TransitionEffectFilterParameter;
import com.zalsaza.api.config.SdkConfig;
import com.zalsaza.common.CommonConfig;
import com.zalsaza.gpuimagefilter.utils.ClassPair;
import com.zalsaza.gpuimagefilter.utils.FilterGroup;
import com.zalsaza.gpuimagefilter.utils.FilterHelper;
import com.zalsaza.gpuimagefilter.utils.FilterItem;
import com.zalsaza.gpuimagefilter.utils.FilterLoader;
import com.zalsaza.gpuimagefilter.utils.FilterMessageListener;
import com.zalsaza.gpuimagefilter.utils.FilterParam;
import com.zalsaza.gpuimagefilter.utils.FilterQuery.QueryResult;
import com.zalsaza.gpuimagefilter.utils.FilterStore;
import com.zalsaza.gpuimagefilter.utils.FilterTemplates;
import com.zalsaza.gpuimagefilter.utils.FrameEntry;
import com.zalsaza.gpuimagefilter.utils.FrameProcessor;
import com.zalsaza.gpuimagefilter.utils.IdGenerator;
import com.zalsaza.gpuimagefilter.utils.OrderGenerator;
import com.zalsaza.mediafilters.RepeatSegmentFilter;
import com.zalsaza.mediafilters.VideoResizeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilterCenter {
    private final static String TAG = "FilterCenter";
    /**
     * Volatile, so the double-checked read in getInstance sees a fully built instance once it is
     * non-null.
     */
    private volatile static FilterCenter sInstance = null;
    /**
     * What codes for Messages posted to listener Handlers; the handleMessage built in addListener
     * maps each code back to exactly one FilterListener callback.
     */
    private static final int MSG_FILTER_ADDED = 1;
    private static final int MSG_ID_ADDED = 2;
    private static final int MSG_FILTER_UPDATED = 3;
    private static final int MSG_FILTER_LIST_ADDED = 4;
    private static final int MSG_ID_LIST_REMOVED = 5;
    private static final int MSG_FILTER_LIST_REMOVED = 6;
    private static final int MSG_FILTER_REMOVED = 7;
    private static final int MSG_CLEAR = 8;
    private static final int MSG_FILTER_WITH_PARAM = 9;
    private static final int MSG_EMPTY = 10;
    private static final int MSG_ID_REMOVED = 11;
    private static final int MSG_CLEARED = 12;
    /**
     * Frame processors keyed by the first argument of dispatchToProcessor. It is null until the
     * first registerProcessor call, and every reader checks for that.
     */
    private HashMap<Integer, FrameProcessor> processors;

    /**
     * Bundles a filter with its parameter because a Message has only one obj slot; used only for
     * MSG_FILTER_WITH_PARAM.
     */
    public static class FilterMessage {
        FilterItem filter;
        FilterParam param;
    }

    /**
     * Callbacks run on the Looper given to addListener, or on the main looper when none was given.
     * Each timestamp is the store's long value, rebuilt from two int halves carried in the
     * Message.
     */
    public interface FilterListener {
        void onClear();
        void onCleared(long timestamp);
        void onEmpty(long timestamp);
        void onFilterAdded(FilterItem filter, long timestamp);
        /**
         * created is true for an update and false when the change was dispatched as a removal
         * (MSG_FILTER_REMOVED).
         */
        void onFilterUpdated(FilterItem filter, long timestamp, boolean created);
        void onFilterWithParam(FilterItem filter, long timestamp, FilterParam param);
        void onIdAdded(Integer id, long timestamp);
        void onFilterListAdded(ArrayList<FilterItem> filters, long timestamp);
        void onIdListRemoved(ArrayList<Integer> ids, long timestamp);
        void onFilterListRemoved(ArrayList<FilterItem> filters, long timestamp);
        void onIdRemoved(Integer id, long timestamp);
    }

    /**
     * Pairs a listener with the Handler that delivers its callbacks. Equality compares only the
     * listener reference, so a fresh entry built around the same listener works as a removal key.
     */
    public static class ListenerEntry {
        FilterListener listener = null;
        Handler handler = null;

        public ListenerEntry(FilterListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ListenerEntry that = (ListenerEntry) o;

            return listener == that.listener;
        }
    }

    /**
     * Maps a group key to its listener entries. The concurrent map and copy-on-write lists let
     * dispatch loops read while addListener and removeListener change them.
     */
    private ConcurrentHashMap<Integer, CopyOnWriteArrayList<ListenerEntry> > listenersByType = new ConcurrentHashMap<>();
    /**
     * Holds every filter item by id, type and group; each change made through it yields the
     * timestamp passed on to listeners.
     */
    private FilterStore<Integer, FilterItem> filterStore = new FilterStore<>();

    /**
     * Maps a filter type number to the pair of filter class (firstType) and parameter class
     * (secondType) used for that type.
     */
    private ConcurrentHashMap<Integer, com.zalsaza.gpuimagefilter.utils.ClassPair> filterInfos = new ConcurrentHashMap<Integer, com.zalsaza.gpuimagefilter.utils.ClassPair>();
    /**
     * Registers the built-in types. A later register call for a type number already present
     * replaces its pair, so only the last pair given for each number stays.
     */
    private FilterCenter() {
        register(5, BeautyFaceFilter.class, BeautyFaceFilterParameter.class);
        register(6, QxPenFilter.class, QxPenFilterParameter.class);
        register(7, ColorTableFilter.class, ColorTableFilterParameter.class);
        register(8, EffectFilter.class, EffectFilterParameter.class);
        register(10, ColorTableRatioFilter.class, DoubleColorTableFilterParameter.class);
        register(11, MergeFilter.class, MergeFilterParameter.class);
        register(13, FacePointMaskFilter.class, FacePointMaskFilterParameter.class);
        register(14, GpuBeautyFilter.class, GpuBeautyFilterParameter.class);
        register(12, GroupFilter.class, GroupFilterParameter.class);
        register(16, FaceDetailMaskFilter.class, FaceDetailMaskFilterParameter.class);
        register(17, FaceDetailHeadMaskFilter.class, FaceDetailHeadMaskFilterParameter.class);
        register(18, EyeDetailMaskFilter.class, EyeDetailMaskFilterParameter.class);
        register(19, BeautyOneLevelFilter.class, DualValueFilterParameter.class);
        register(20, DecodedVideosFilter.class, PressedDecodedVideoFilterParameter.class);
        register(21, MergedVideoFilter.class, EffectParams.class);
        register(22, MaskVideoFilter.class, PressedMaskVideoFilterParameter.class);
        register(24, VideoResizeFilter.class, VideoResizeFilterParameter.class);
        register(20, DecodedVideosFilter.class, PressedDecodedVideoFilterParameter.class);
        register(23, GLTransitionsFilter.class, TransitionEffectFilterParameter.class);
        register(25, RepeatSegmentFilter.class, FilterOptions25.class);
    }

    /**
     * Lazy singleton with double-checked locking. Only the first caller to win the class lock runs
     * the constructor; later calls return the stored instance without locking.
     */
    public static FilterCenter getInstance() {
        if (sInstance == null) {
            synchronized (FilterCenter.class) {
                if (sInstance == null) {
                    FilterCenter inst = new FilterCenter();
                    sInstance = inst;
                }
            }
        }

        return sInstance;
    }

    /**
     * Adds or replaces the class pair for type. Returns true only when a pair was already stored
     * under that number and has now been replaced, and false for a first registration.
     */
    public boolean register(int type, Class filterClass, Class paramClass) {
        com.zalsaza.gpuimagefilter.utils.ClassPair pair = new com.zalsaza.gpuimagefilter.utils.ClassPair();
        pair.firstType = filterClass;
        pair.secondType = paramClass;
        com.zalsaza.gpuimagefilter.utils.ClassPair ret = filterInfos.put(type, pair);
        return ret != null;
    }


    /**
     * Returns null for a type number that was never registered.
     */
    public com.zalsaza.gpuimagefilter.utils.ClassPair getFilterInfo(int type) {
        return filterInfos.get(type);
    }


    // Create a new handle for filter manager. Use
    // releaseHandle to get rid of the handle.
    public FilterHandle createHandle() {
        FilterHandle handle = new FilterHandle(IdGenerator.nextHandle());
        return handle;
    }

    /**
     * Uses the given id as is and draws nothing from IdGenerator, so the handle can name an
     * existing group; releasing it removes that group's filters.
     */
    public FilterHandle createHandleFor(int id) {
        FilterHandle handle = new FilterHandle(id);
        return handle;
    }

    /**
     * Treats the handle's id as a group key: every filter in that group is removed and its
     * listeners receive onIdListRemoved.
     */
    public void releaseHandle(FilterHandle handle) {
        removeFilterGroup(handle.id());
    }

    /**
     * Null listeners are ignored. Only the first entry whose listener matches is removed, so a
     * listener added twice under one type needs two calls.
     */
    public void removeListener(FilterListener listener, int type) {
        if (listener != null) {
            CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(Integer.valueOf(type));
            if (list != null) {
                // The removal and the cleanup of an emptied list run under the same instance lock
                // that addListener holds while it finds or creates the list.
                synchronized (this) {
                    list.remove(new ListenerEntry(listener));
                    if (list.isEmpty()) {
                        listenersByType.remove(Integer.valueOf(type));
                    }
                }
            }
        }
    }

    /**
     * Each call makes a new entry with its own Handler, even for a listener that is already
     * registered, so registering twice under one type means two deliveries per event.
     */
    public void addListener(FilterListener listener, Looper looper, int type) {
        if (listener == null) {
            return;
        }

        final ListenerEntry entry = new ListenerEntry(listener);
        Looper targetLooper = looper != null ? looper : Looper.getMainLooper();

        // Built with a null Callback, so every message reaches handleMessage below; a code not
        // listed in the switch is dropped.
        entry.handler = new Handler(targetLooper, null)
        {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_FILTER_ADDED: {
                    // Dispatchers put the high half of the timestamp in arg1 and the low half in
                    // arg2. Here the halves are passed to packInts low half first to rebuild the
                    // long.
                    entry.listener.onFilterAdded((FilterItem) (msg.obj), FilterHelper.packInts(msg.arg2, msg.arg1));
                }
                break;

                case MSG_ID_ADDED: {
                    entry.listener.onIdAdded((Integer)(msg.obj), FilterHelper.packInts(msg.arg2, msg.arg1));
                }
                break;

                case MSG_FILTER_UPDATED: {
                    entry.listener.onFilterUpdated((FilterItem)(msg.obj), FilterHelper.packInts(msg.arg2, msg.arg1), true);
                }
                break;

                case MSG_FILTER_LIST_ADDED: {
                    entry.listener.onFilterListAdded((ArrayList<FilterItem>)(msg.obj), FilterHelper.packInts(msg.arg2, msg.arg1));
                }
                break;

                case MSG_ID_LIST_REMOVED: {
                    entry.listener.onIdListRemoved((ArrayList<Integer>)(msg.obj), FilterHelper.packInts(msg.arg2, msg.arg1));
                }
                break;

                case MSG_FILTER_LIST_REMOVED: {
                    entry.listener.onFilterListRemoved((ArrayList<FilterItem>)(msg.obj), FilterHelper.packInts(msg.arg2, msg.arg1));
                }
                break;

                case MSG_FILTER_REMOVED: {
                    // A removal has no callback of its own and arrives as onFilterUpdated with
                    // created set to false.
                    entry.listener.onFilterUpdated((FilterItem)(msg.obj), FilterHelper.packInts(msg.arg2, msg.arg1), false);
                }
                break;

                case MSG_CLEAR: {
                    // MSG_CLEAR carries no timestamp, so onClear takes none.
                    entry.listener.onClear();
                }
                break;

                case MSG_FILTER_WITH_PARAM: {
                    entry.listener.onFilterWithParam(((FilterMessage)(msg.obj)).filter, FilterHelper.packInts(msg.arg2, msg.arg1), ((FilterMessage)(msg.obj)).param);
                }
                break;

                case MSG_EMPTY: {
                    entry.listener.onEmpty(FilterHelper.packInts(msg.arg2, msg.arg1));
                }
                break;

                case MSG_ID_REMOVED: {
                    entry.listener.onIdRemoved((Integer)(msg.obj), FilterHelper.packInts(msg.arg2, msg.arg1));
                }
                break;

                case MSG_CLEARED: {
                    entry.listener.onCleared(FilterHelper.packInts(msg.arg2, msg.arg1));
                }
                break;

                }
            }
        };

        Integer key = Integer.valueOf(type);
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(key);
        // The map is read again under the lock, so that creating a missing list and putting it in
        // the map happen as one step against other adders and against removeListener dropping an
        // emptied list.
        synchronized (this) {
            list = listenersByType.get(key);
            if (list == null) {
                list = listenersByType.get(key);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    listenersByType.put(key, list);
                }
            }

            list.add(entry);
        }
    }

    /**
     * Posts a bare MSG_CLEAR, with no timestamp or object, to each entry of the group. Unlike the
     * other dispatch methods it does not take the instance lock.
     */
    public void dispatchClear(Integer type) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendEmptyMessage(MSG_CLEAR);
                }
            }
        }
    }

    /**
     * The same filter object is the obj of every listener's Message, while each listener gets its
     * own Message. The long timestamp is split because Message arguments are ints.
     */
    public synchronized void dispatchFilterAdded(FilterItem filter, Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_FILTER_ADDED,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp), filter) );
                }
            }
        }
    }

    /**
     * The id is boxed once per listener and delivered through onIdAdded.
     */
    public synchronized void dispatchIdAdded(int id, Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_ID_ADDED,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp), Integer.valueOf(id)));
                }
            }
        }
    }

    public synchronized void dispatchFilterUpdated(FilterItem filter, Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_FILTER_UPDATED,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp), filter) );
                }
            }
        }
    }

    /**
     * A new FilterMessage is built per listener, though all of them point to the same filter and
     * param objects.
     */
    public synchronized void dispatchFilterWithParam(FilterItem filter, Integer type, long timeStamp, FilterParam param) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    FilterMessage fm = new FilterMessage();
                    fm.filter = filter;
                    fm.param = param;
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_FILTER_WITH_PARAM,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp), fm) );
                }
            }
        }
    }

    /**
     * No obj is attached; only the timestamp reaches onEmpty.
     */
    public synchronized void dispatchEmpty(Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_EMPTY,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp)) );
                }
            }
        }
    }

    public synchronized void dispatchCleared(Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_CLEARED,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp)) );
                }
            }
        }
    }

    /**
     * Posts MSG_FILTER_REMOVED, which listeners receive as onFilterUpdated with created false, not
     * as a separate callback.
     */
    public synchronized void dispatchFilterRemoved(FilterItem filter, Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_FILTER_REMOVED,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp), filter) );
                }
            }
        }
    }

    /**
     * The whole list is one obj, so a batch gives each listener a single onFilterListAdded call,
     * not one call per filter.
     */
    public synchronized void dispatchFilterListAdded(ArrayList<FilterItem> filters, Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_FILTER_LIST_ADDED,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp), filters) );
                }
            }
        }
    }

    /**
     * Used by removeFilter, removeFilterGroup and releaseHandle; the id list object is shared by
     * all listeners.
     */
    public synchronized void dispatchIdListRemoved(ArrayList<Integer> ids, Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_ID_LIST_REMOVED,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp), ids) );
                }
            }
        }
    }

    public synchronized void dispatchFilterListRemoved(ArrayList<FilterItem> filters, Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_FILTER_LIST_REMOVED,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp), filters) );
                }
            }
        }
    }

    /**
     * Called only from removeGroupFilter here, with a timestamp drawn fresh from the store.
     */
    public synchronized void dispatchIdRemoved(int id, Integer type, long timeStamp) {
        CopyOnWriteArrayList<ListenerEntry> list = listenersByType.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ListenerEntry entry = list.get(i);
                if (entry != null && entry.handler != null) {
                    entry.handler.sendMessage(entry.handler.obtainMessage(MSG_ID_REMOVED,
                            FilterHelper.highInt(timeStamp), FilterHelper.lowInt(timeStamp), Integer.valueOf(id)) );
                }
            }
        }
    }

    /**
     * Stores a FilterMessageListener in the FilterStore under the given type key; getGroup reads
     * it back from the same key.
     */
    public void setGroup(FilterMessageListener listener, int type) {
        filterStore.putListener(listener, Integer.valueOf(type));
    }

    public FilterMessageListener getGroup(int type) {
        return filterStore.getListener(Integer.valueOf(type));
    }

    // Tells the group's listeners to clear; the stored filters are kept.
    public void dispatchClearFor(int type) {
        dispatchClear(Integer.valueOf(type));
    }

    /**
     * The caller picks the order. The id comes from IdGenerator, and the new id is returned.
     * Listeners get a copy while the store keeps fi, so their changes do not reach the stored
     * item.
     */
    public int addFilter(int type, String configData, int order, int group) {
        Integer gKey = Integer.valueOf(group);
        FilterItem fi = new FilterItem(type, configData);

        fi.order = order;
        fi.id = IdGenerator.nextId();
        fi.group = group;
        long timeStamp = filterStore.add(Integer.valueOf(fi.id), Integer.valueOf(fi.type), fi, gKey);
        dispatchFilterAdded(fi.copy(), gKey, timeStamp);

        return fi.id;
    }

    /**
     * options is copied before it gets a fresh stamp, so the caller's FilterInfo is left
     * unchanged; with null options the filter is stored without parameters.
     */
    public int addFilterWithOptions(int type, String configData, FilterInfo options, int order, int group) {
        Integer gKey = Integer.valueOf(group);
        FilterItem fi = new FilterItem(type, configData);

        fi.order = order;
        fi.id = IdGenerator.nextId();
        fi.group = group;

        if (options != null) {
            FilterInfo fifo = options.copy();
            fifo.stamp = IdGenerator.nextStamp();
            fi.addParams(fifo);
        }

        long timeStamp = filterStore.add(Integer.valueOf(fi.id), Integer.valueOf(fi.type), fi, gKey);
        dispatchFilterAdded(fi.copy(), gKey, timeStamp);
        return fi.id;
    }

    /**
     * Same as addFilter except that the order comes from OrderGenerator, so each new filter sorts
     * after those added earlier through the generator.
     */
    public int addFilterAuto(int type, String configData, int group) {
        Integer gKey = Integer.valueOf(group);
        FilterItem fi = new FilterItem(type, configData);

        fi.order = OrderGenerator.nextOrder();
        fi.id = IdGenerator.nextId();
        fi.group = group;
        long timeStamp = filterStore.add(Integer.valueOf(fi.id), Integer.valueOf(fi.type), fi, gKey);
        dispatchFilterAdded(fi.copy(), gKey, timeStamp);

        return fi.id;
    }

    /**
     * Combines the generated order of addFilterAuto with the copied and stamped options of
     * addFilterWithOptions.
     */
    public int addFilterAutoWithOptions(int type, String configData, FilterInfo options, int group) {
        Integer gKey = Integer.valueOf(group);
        FilterItem fi = new FilterItem(type, configData);
        fi.order = OrderGenerator.nextOrder();
        fi.id = IdGenerator.nextId();
        fi.group = group;

        if (options != null) {
            FilterInfo fifo = options.copy();
            fifo.stamp = IdGenerator.nextStamp();
            fi.addParams(fifo);
        }

        long timeStamp = filterStore.add(Integer.valueOf(fi.id), Integer.valueOf(fi.type), fi, gKey);
        dispatchFilterAdded(fi.copy(), gKey, timeStamp);

        return fi.id;
    }

    /**
     * Returns null, not an empty list, when the loader finds no items. Otherwise it returns the
     * ids in ascending order of the loaded items, after any renumbering.
     */
    public ArrayList<Integer> addFiltersFromString(String configData, int group, boolean newOrder) {
        FilterLoader loader = new FilterLoader();
        loader.load(configData);

        if (loader.items == null || loader.items.isEmpty()) {
            return null;
        }

        Integer gKey = Integer.valueOf(group);
        // Sorts by ascending order, so orders 5, 2 and 9 store as 2, 5, 9. A null item sorts
        // before a non-null one.
        Comparator filterCP = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFilters((FilterItem)lhs, (FilterItem)rhs);
            }

            public int compareFilters(FilterItem lhs, FilterItem rhs) {
                if (lhs != null && rhs != null) {
                    return lhs.order - rhs.order;
                }

                return lhs != null ? 1: -1;
            }
        };

        Collections.sort(loader.items, filterCP);
        ArrayList<FilterItem> added = new ArrayList<FilterItem>();
        ArrayList<Integer> filterIds = new ArrayList<Integer>();
        // Holds the timestamp of the last store add, which is used for the single batch
        // notification.
        long timeStamp = -1;

        for (FilterItem fi: loader.items) {
            // With newOrder, the loaded order and id are replaced by fresh ones. Otherwise they
            // are kept and both generators are moved just past this item, never back. For example,
            // order 7 and id 40 make the next order at least 8 and the next id at least 41.
            if (newOrder) {
                fi.order = OrderGenerator.nextOrder();
                fi.id = IdGenerator.nextId();
            } else {
                OrderGenerator.setNextOrder(fi.order + 1);
                IdGenerator.setNextId(fi.id + 1);
            }

            // Runs once per loaded item, before the item is stored.
            CommonConfig.getInstance().update();

            // transition filters also hand their first parameter set to the group's processor
            if (SdkConfig.transitionFlag && fi.type == 23) {
                // The group serves as the processor key, and the filter's first parameter entry is
                // the options; dispatchToProcessor ignores the call when no processor is
                // registered for the group or that entry is null.
                FilterCenter.getInstance().dispatchToProcessor(group, fi.type, Integer.valueOf(1024), "", fi.parameters.firstEntry().getValue());
            }

            timeStamp = filterStore.add(Integer.valueOf(fi.id), Integer.valueOf(fi.type), fi, gKey);
            // The stored object itself goes in the batch, so listeners and the store share these
            // items.
            added.add(fi);
            filterIds.add(fi.id);
        }

        if (!added.isEmpty()) {
            // One notification for the whole batch, sent only when at least one item was stored.
            dispatchFilterListAdded(added, gKey, timeStamp);
        }

        return filterIds;
    }

    /**
     * Keeps only the items the loader accepts for the startTime to endTime range. Every item gets
     * a fresh order and id. Returns null when nothing loads.
     */
    public ArrayList<FilterItem> loadFilterObjects(String configData, long startTime, long endTime, int group) {
        FilterLoader loader = new FilterLoader();
        loader.loadRange(configData, startTime, endTime);

        if (loader.items == null || loader.items.isEmpty()) {
            return null;
        }

        Integer gKey = Integer.valueOf(group);
        Comparator filterCP = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFilters((FilterItem)lhs, (FilterItem)rhs);
            }

            public int compareFilters(FilterItem lhs, FilterItem rhs) {
                if (lhs != null && rhs != null) {
                    return lhs.order - rhs.order;
                }

                return lhs != null ? 1: -1;
            }
        };

        Collections.sort(loader.items, filterCP);
        ArrayList<FilterItem> added = new ArrayList<FilterItem>();
        ArrayList<FilterItem> filters = new ArrayList<FilterItem>();
        long timeStamp = -1;

        for (FilterItem fi: loader.items) {
            fi.order = OrderGenerator.nextOrder();
            fi.id = IdGenerator.nextId();
            timeStamp = filterStore.add(Integer.valueOf(fi.id), Integer.valueOf(fi.type), fi, gKey);
            // Listeners and the caller each get their own copy, separate from the stored item and
            // from each other.
            added.add(fi.copy());
            filters.add(fi.copy());
        }

        if (!added.isEmpty()) {
            dispatchFilterListAdded(added, gKey, timeStamp);
        }

        return filters;
    }

    /**
     * first is used as the group, and second serves as both the lookup key and the order passed to
     * swap. Success is announced as onIdAdded(second) to listeners registered under the group.
     */
    public boolean swapFilter(int first, int second) {
        Integer group = Integer.valueOf(first);
        Integer order = Integer.valueOf(second);
        QueryResult<Integer, FilterItem> fir = filterStore.find(group, Integer.valueOf(second));
        if (fir.item == null) {
            return false;
        }

        // The type of the filter found by the lookup selects what the store swaps.
        QueryResult<Integer, FilterItem> sec = filterStore.swap(group, Integer.valueOf(fir.item.type), order);
        if (sec.success) {
            dispatchIdAdded(second, group, sec.timestamp);
        }

        return sec.success;
    }

    public boolean removeFilter(int type, int id) {
        // type is the group: its listeners are notified. Returns true only when the store reports
        // at least one removed entry.
        Integer typeKey = Integer.valueOf(type);
        // removeOne returns the removed ids, which become the payload of onIdListRemoved.
        QueryResult<Integer, FilterItem> ret = filterStore.removeOne(typeKey, Integer.valueOf(id));

        // A non-null but empty list still triggers onIdListRemoved before false is returned.
        if (ret.removed != null) {
            dispatchIdListRemoved(ret.removed, typeKey, ret.timestamp);
            return !ret.removed.isEmpty();
        }

        return false;
    }

    /**
     * Removes every filter stored under the group. Listeners are told only when the store returns
     * a removed list, and an empty one is still dispatched.
     */
    public void removeFilterGroup(int group) {
        Integer key = Integer.valueOf(group);
        QueryResult<Integer, FilterItem> ret = filterStore.removeGroup(key);
        if (ret.removed != null) {
            dispatchIdListRemoved(ret.removed, key, ret.timestamp);
        }
    }

    /**
     * Takes the timestamp from the store's latest query result instead of drawing a new one, so
     * the store is not changed.
     */
    public void dispatchEmptyFor(int group) {
        dispatchEmpty(Integer.valueOf(group), filterStore.last().timestamp);
    }

    /**
     * Like dispatchEmptyFor, it uses the store's latest timestamp and leaves the store unchanged.
     */
    public void dispatchClearedFor(int group) {
        dispatchCleared(Integer.valueOf(group), filterStore.last().timestamp);
    }

    /**
     * Writes a fresh stamp into the caller's info itself, not into a copy, before the store sees
     * it. Returns that stamp on success, or -1 when the store reports failure or no item.
     */
    public int applyParams(int type, FilterInfo info, int group) {
        int stamp = info.stamp = IdGenerator.nextStamp();
        QueryResult<Integer, FilterItem> ret = filterStore.applyParams(Integer.valueOf(type), info, Integer.valueOf(group));

        if (ret.success && ret.item != null) {
            dispatchFilterUpdated(ret.item, Integer.valueOf(group), ret.timestamp);
            return stamp;
        }

        return -1;
    }

    /**
     * Same contract as applyParams; only the store method differs (applyAt instead of
     * applyParams).
     */
    public int applyParamsAt(int type, FilterInfo info, int group) {
        int stamp = info.stamp = IdGenerator.nextStamp();
        QueryResult<Integer, FilterItem> ret = filterStore.applyAt(Integer.valueOf(type), info, Integer.valueOf(group));
        if (ret.success && ret.item != null) {
            dispatchFilterUpdated(ret.item, Integer.valueOf(group), ret.timestamp);
            return stamp;
        }

        return -1;
    }

    /**
     * enabled selects the notification: true dispatches an update and false a removal, which
     * listeners receive as onFilterUpdated with created true or false.
     */
    public boolean setFilterParam(int type, int param, FilterInfo info, int group, boolean enabled) {
        QueryResult<Integer, FilterItem> ret = filterStore.setParam(Integer.valueOf(type), param, info, Integer.valueOf(group), enabled);
        if (ret.success && ret.item != null) {
            if (enabled) {
                dispatchFilterUpdated(ret.item, Integer.valueOf(group), ret.timestamp);
            } else {
                dispatchFilterRemoved(ret.item, Integer.valueOf(group), ret.timestamp);
            }

            return true;
        }

        return false;
    }

    /**
     * Query only: nothing changes and no listener is told. true needs both success and a found
     * item.
     */
    public boolean hasFilterWithParam(int type, int param, FilterInfo info, int stamp) {
        QueryResult<Integer, FilterItem> ret = filterStore.hasWithParam(Integer.valueOf(type), param, info, Integer.valueOf(stamp));
        return ret.success && ret.item != null;
    }

    /**
     * Query only, with the same success-and-item test as hasFilterWithParam.
     */
    public boolean hasFilterId(int type, int id, int stamp) {
        QueryResult<Integer, FilterItem> ret = filterStore.hasId(Integer.valueOf(type), id, Integer.valueOf(stamp));
        return ret.success && ret.item != null;
    }

    /**
     * The FilterParam is not stored. It is only passed to listeners of the group with the item the
     * store returned, through onFilterWithParam.
     */
    public void applyEffect(int id, FilterParam param, int group) {
        QueryResult<Integer, FilterItem> ret = filterStore.effect(Integer.valueOf(id), Integer.valueOf(group));

        if (ret.success && ret.item != null) {
            dispatchFilterWithParam(ret.item, Integer.valueOf(group), ret.timestamp, param);
        }
    }

    public void removeFilterOne(int type, int id, int stamp) {
        // The store gets the id and stamp. Success reaches listeners as an update (created true),
        // not as a removal.
        QueryResult<Integer, FilterItem> ret = filterStore.removeParam(Integer.valueOf(type), id, Integer.valueOf(stamp));
        if (ret.success && ret.item != null) {
            // Listeners registered under type, the group, are the ones notified here.
            dispatchFilterUpdated(ret.item, Integer.valueOf(type), ret.timestamp);
        }
    }

    public void removeFilterAt(int group, int id) {
        // The group and id are passed to the store unboxed.
        QueryResult<Integer, FilterItem> ret = filterStore.removeAt(group, id);
        if (ret.success && ret.item != null) {
            // Listeners registered under the group are the ones notified here.
            dispatchFilterUpdated(ret.item, Integer.valueOf(group), ret.timestamp);
        }
    }

    /**
     * Returns null when the store finds no filter under that group and id.
     */
    public FilterItem getFilter(Integer group, int id) {
        QueryResult<Integer, FilterItem> query = filterStore.find(group, Integer.valueOf(id));
        return query.item;
    }

    /**
     * Replaces the stored item directly and notifies no listener, unlike the add and apply
     * methods.
     */
    public void setFilter(Integer group, int id, FilterItem fi) {
        filterStore.setFilter(group, Integer.valueOf(id), fi);
    }

    /**
     * The returned list comes straight from the store's result; no listener is told.
     */
    public CopyOnWriteArrayList<FilterItem> getFilterList(int group, int type) {
        QueryResult<Integer, FilterItem> ret = filterStore.list(Integer.valueOf(group), Integer.valueOf(type));
        return ret.list;
    }

    /**
     * Returns the items of one group as the store's findGroup reports them.
     */
    public ArrayList<FilterItem> getFilterListById(int group) {
        QueryResult<Integer, FilterItem> ret = filterStore.findGroup(Integer.valueOf(group));
        return ret.items;
    }

    /**
     * Package-private: gives the full query result, timestamp included, not just the item list.
     */
    QueryResult<Integer, FilterItem> getFilterGroup(int group) {
        return filterStore.findGroup(Integer.valueOf(group));
    }

    /**
     * The three methods below pass straight through to the store and notify no one.
     */
    public List<FilterGroup> getAllFilters() {
        return filterStore.allGroups();
    }

    public List<FrameEntry> getAllEffects() {
        return filterStore.allEffects();
    }

    public List<FilterTemplates.TemplateEntry> getAllTemplates() {
        return filterStore.allTemplates();
    }

    /**
     * No removal call is made here. The method checks that the entry exists, draws a fresh stamp,
     * and announces stamp as removed to listeners registered under type.
     */
    public synchronized void removeGroupFilter(int type, int stamp) {
        if (filterStore.find(Integer.valueOf(type), Integer.valueOf(stamp)).item == null) {
            return;
        }

        // The timestamp comes from the store's counter, since nothing was removed that could
        // supply one.
        long timeStamp = filterStore.nextStamp();
        dispatchIdRemoved(stamp, Integer.valueOf(type), timeStamp);
    }

    /**
     * Does nothing unless the processor map exists, holds an entry for filterId, and options is
     * non-null. The call runs on the caller's thread, not through a Handler.
     */
    public void dispatchToProcessor(int filterId, int param, Integer id, Object object, FilterInfo options) {
        if (processors != null && processors.get(filterId) != null && options != null) {
            FrameProcessor proc = processors.get(Integer.valueOf(filterId));
            proc.apply(param, id, object, options);
        }
    }

    /**
     * Creates the map on first use. A second processor under the same key replaces the first.
     */
    public void registerProcessor(int type, FrameProcessor processor) {
        if (processors == null) {
            processors = new HashMap<>();
        }

        processors.put(type, processor);
    }

    /**
     * Does nothing when no processor was ever registered.
     */
    public void unregisterProcessor(int type) {
        if (processors != null) {
            processors.remove(Integer.valueOf(type));
        }
    }

}
