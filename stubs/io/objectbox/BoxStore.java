// Stand-in for ObjectBox's BoxStore (io.objectbox:objectbox-java), used instead of ObjectBox on Arm machines,
// for which no native library is served (see README). It keeps each entity's records in memory (property id ->
// value, by object id), runs write transactions one at a time, saves all records to <directory>/data.bin when
// the outermost transaction commits (and reloads them from it when one fails), and then tells the subscribed
// queries of the entities that changed.
package io.objectbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.objectbox.annotation.apihint.Internal;

public class BoxStore {
    private final File file;
    private final Map<Class<?>, EntityInfo<?>> entityInfos = new LinkedHashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private final Map<Class<?>, List<Runnable>> observers = new HashMap<>();
    /** Entity db name -> object id -> (property id -> value). */
    private HashMap<String, TreeMap<Long, HashMap<Integer, Object>>> tables = new HashMap<>();
    /** Entity db name -> the last object id given out (ids are not given twice). */
    private HashMap<String, Long> lastIds = new HashMap<>();
    private final Set<Class<?>> changed = new HashSet<>();
    private int txDepth;

    BoxStore(BoxStoreBuilder builder, File directory) {
        for (EntityInfo<?> info : builder.entityInfoList) {
            entityInfos.put(info.getEntityClass(), info);
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("Could not create directory: " + directory);
        }
        file = new File(directory, "data.bin");
        load();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> info = (EntityInfo<T>) entityInfos.get(entityClass);
            if (info == null) throw new IllegalArgumentException(entityClass + " is not a known entity");
            box = new Box<>(this, info);
            boxes.put(entityClass, box);
        }
        return box;
    }

    public void runInTx(Runnable runnable) {
        callInTxNoException(() -> {
            runnable.run();
            return null;
        });
    }

    public synchronized void runInReadTx(Runnable runnable) {
        runnable.run();
    }

    /** Runs callable as one write transaction; nested calls join the outer one. */
    public synchronized <R> R callInTx(Callable<R> callable) throws Exception {
        txDepth++;
        boolean done = false;
        try {
            R result = callable.call();
            done = true;
            return result;
        } finally {
            if (--txDepth == 0) {
                if (done) {
                    save();
                    for (Class<?> entityClass : changed) {
                        List<Runnable> list = observers.get(entityClass);
                        if (list != null) for (Runnable observer : list) observer.run();
                    }
                } else {
                    load();
                }
                changed.clear();
            }
        }
    }

    <R> R callInTxNoException(Callable<R> callable) {
        try {
            return callInTx(callable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void runInTxAsync(Runnable runnable, TxCallback<Void> callback) {
        new Thread(() -> {
            Throwable error = null;
            try {
                runInTx(runnable);
            } catch (Throwable e) {
                error = e;
            }
            if (callback != null) callback.txFinished(null, error);
        }, "BoxStore-async-tx").start();
    }

    /** Called after each committed transaction that changed entityClass's records. */
    @Internal
    public synchronized void internalSubscribe(Class<?> entityClass, Runnable observer) {
        observers.computeIfAbsent(entityClass, k -> new CopyOnWriteArrayList<>()).add(observer);
    }

    @Internal
    public synchronized void internalUnsubscribe(Class<?> entityClass, Runnable observer) {
        List<Runnable> list = observers.get(entityClass);
        if (list != null) list.remove(observer);
    }

    synchronized TreeMap<Long, HashMap<Integer, Object>> table(EntityInfo<?> info) {
        return tables.computeIfAbsent(info.getDbName(), k -> new TreeMap<>());
    }

    /** Stores one record (inside a transaction); id 0 gives it the next id. Returns its id. */
    synchronized long store(EntityInfo<?> info, long id, Map<Integer, Object> values) {
        String name = info.getDbName();
        long last = lastIds.getOrDefault(name, 0L);
        if (id == 0) id = last + 1;
        lastIds.put(name, Math.max(last, id));
        HashMap<Integer, Object> record = new HashMap<>(values);
        record.put(info.getIdProperty().id, id);
        table(info).put(id, record);
        changed.add(info.getEntityClass());
        return id;
    }

    synchronized void changed(EntityInfo<?> info) {
        changed.add(info.getEntityClass());
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (!file.exists()) {
            tables = new HashMap<>();
            lastIds = new HashMap<>();
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            tables = (HashMap<String, TreeMap<Long, HashMap<Integer, Object>>>) in.readObject();
            lastIds = (HashMap<String, Long>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    private void save() {
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(tables);
            out.writeObject(lastIds);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
        if (!temp.renameTo(file)) throw new IllegalStateException("Could not write " + file);
    }
}
