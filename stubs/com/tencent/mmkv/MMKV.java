// Stand-in for Tencent MMKV (its served AAR holds only Android native libraries, which do not load on the JVM):
// a small file-backed key-value store, one file per ID under <filesDir>/mmkv, written through on every change.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static File rootDir;
    private static final Map<String, MMKV> opened = new HashMap<>();

    private final File file;
    private final HashMap<String, Object> values;
    private final Set<OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArraySet<>();

    public static String initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
        return rootDir.getPath();
    }

    /** Every process of the app opens the same file for an ID, so the mode changes nothing here. */
    public static synchronized MMKV mmkvWithID(String id, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        File file = new File(rootDir, id);
        MMKV kv = opened.get(file.getPath());
        if (kv == null) {
            kv = new MMKV(file);
            opened.put(file.getPath(), kv);
        }
        return kv;
    }

    @SuppressWarnings("unchecked")
    private MMKV(File file) {
        this.file = file;
        HashMap<String, Object> loaded = new HashMap<>();
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                loaded = (HashMap<String, Object>) in.readObject();
            } catch (Exception ignored) {
                // an unreadable file starts empty, as a corrupt MMKV file is discarded
            }
        }
        values = loaded;
    }

    private synchronized Object get(String key, Object def) {
        Object v = values.get(key);
        return v == null ? def : v;
    }

    private synchronized MMKV put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        save();
        for (OnSharedPreferenceChangeListener l : listeners) {
            l.onSharedPreferenceChanged(this, key);
        }
        return this;
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        } catch (Exception e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    @Override public synchronized Map<String, ?> getAll() { return new HashMap<>(values); }
    @Override public String getString(String key, String defValue) { return (String) get(key, defValue); }
    @SuppressWarnings("unchecked")
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return (Set<String>) get(key, defValues); }
    @Override public int getInt(String key, int defValue) { return (Integer) get(key, defValue); }
    @Override public long getLong(String key, long defValue) { return (Long) get(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return (Float) get(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return (Boolean) get(key, defValue); }
    @Override public synchronized boolean contains(String key) { return values.containsKey(key); }
    @Override public Editor edit() { return this; }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { listeners.add(listener); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { listeners.remove(listener); }

    @Override public Editor putString(String key, String value) { return put(key, value); }
    @Override public Editor putStringSet(String key, Set<String> values) { return put(key, values == null ? null : (Serializable) new HashSet<>(values)); }
    @Override public Editor putInt(String key, int value) { return put(key, value); }
    @Override public Editor putLong(String key, long value) { return put(key, value); }
    @Override public Editor putFloat(String key, float value) { return put(key, value); }
    @Override public Editor putBoolean(String key, boolean value) { return put(key, value); }
    @Override public Editor remove(String key) { return put(key, null); }
    @Override public synchronized Editor clear() { values.clear(); save(); return this; }
    public void clearAll() { clear(); }
    /** Writes are already on disk when put returns. */
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
