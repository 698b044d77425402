/*
 * Exposes one process-wide key-value store, backed by MMKV opened in multi-process mode, through
 * both the SharedPreferences and SharedPreferences.Editor interfaces. Callers get the singleton
 * from getInstance and must call init with a Context before using any other member. After that,
 * every read, write, listener and commit call is forwarded to that MMKV instance. The one
 * exception is getString, which also catches failures.
 */
package com.dorvarex.lanvivan.basesdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.tencent.mmkv.MMKV

class MultiProcessSharedPref : SharedPreferences, SharedPreferences.Editor {

    /**
     * Set only by init. Because the property is lateinit, any member called before a successful
     * init throws UninitializedPropertyAccessException.
     */
    private lateinit var preferences: MMKV

    companion object {

        private const val DEFAULT_ID = "lulubox_mmkv_id"

        val TAG: String = MultiProcessSharedPref::class.java.simpleName

        /**
         * Volatile, so a thread that sees a non-null value in the unsynchronized first check of
         * getInstance also sees the fully constructed object.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: MultiProcessSharedPref? = null

        // Double-checked lazy creation of the shared instance
        fun getInstance(): MultiProcessSharedPref {
            return INSTANCE ?: synchronized(MultiProcessSharedPref::class.java) {
                INSTANCE ?: MultiProcessSharedPref().also { INSTANCE = it }
            }
        }

    }


    fun init(context: Context) {
        try {
            // The global MMKV initialize must run before a named store is opened.
            // MULTI_PROCESS_MODE lets the app's other processes share the same store.
            MMKV.initialize(context)
            preferences = MMKV.mmkvWithID(DEFAULT_ID, MMKV.MULTI_PROCESS_MODE)
        } catch (e: Throwable) {
            // Failures are only logged, with an empty message. If opening fails, preferences stays
            // unset and later calls throw.
            Logger.error(TAG, "", e)
        }

    }

    override fun contains(key: String?): Boolean {
        return preferences.contains(key)
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    override fun unregisterOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener?
    ) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    override fun getInt(key: String?, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    override fun getAll(): MutableMap<String, *> {
        return preferences.all
    }

    /**
     * Returns MMKV's own editor, not this object, even though this class also implements Editor
     * and its put methods can be called directly.
     */
    override fun edit(): SharedPreferences.Editor {
        return preferences.edit()
    }

    override fun getLong(key: String?, defValue: Long): Long {
        return preferences.getLong(key, defValue)
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return preferences.getFloat(key, defValue)
    }

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): Set<String>? {
        return preferences.getStringSet(key, defValues)
    }

    override fun registerOnSharedPreferenceChangeListener(
        listener: SharedPreferences.OnSharedPreferenceChangeListener?
    ) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun getString(key: String?, defValue: String?): String? {
        try {
        // Any Throwable thrown during the read is caught, and the method then returns an empty
        // string rather than defValue.
        return preferences.getString(key, defValue)
        }

        catch (e: Throwable){
            return ""
        }
    }

    override fun clear(): SharedPreferences.Editor {
        // Editor methods here return whatever MMKV returns, not this, so chained calls continue on
        // that returned object.
        return preferences.clear()
    }

    override fun putLong(key: String?, value: Long): SharedPreferences.Editor {
        return preferences.putLong(key, value)
    }

    override fun putInt(key: String?, value: Int): SharedPreferences.Editor {
        return preferences.putInt(key, value)
    }

    override fun remove(key: String?): SharedPreferences.Editor {
        return preferences.remove(key)
    }

    override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor {
        return preferences.putBoolean(key, value)
    }

    override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor {
        return preferences.putStringSet(key, values)
    }

    override fun commit(): Boolean {
        return preferences.commit()
    }

    override fun putFloat(key: String?, value: Float): SharedPreferences.Editor {
        return preferences.putFloat(key, value)
    }

    override fun apply() {
        preferences.apply()
    }

    override fun putString(key: String?, value: String?): SharedPreferences.Editor {
        return preferences.putString(key, value)
    }
}
