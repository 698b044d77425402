/*
 * Wraps the "FF_WINDOW_SP" SharedPreferences in a lazily created singleton that reads and writes
 * int and boolean values. getInstance must run before any accessor, because it is the only place
 * that assigns the shared sp field. Writes use apply, so they are queued rather than committed
 * synchronously.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.util

import android.content.Context
import android.content.SharedPreferences

class FFSpUtil {
    companion object {
        @Volatile
        private var instance: FFSpUtil? = null
        fun getInstance(context: Context): FFSpUtil {
            // Double-checked locking: the volatile instance is read without the lock, then again
            // inside it, so only the first caller opens the preferences. Later calls ignore their
            // context.
            instance ?: kotlin.run {
                synchronized(FFSpUtil::class.java) {
                    instance ?: kotlin.run {
                        sp = context.getSharedPreferences("FF_WINDOW_SP", Context.MODE_PRIVATE)
                        instance = FFSpUtil()

                    }
                }
            }
            return instance!!
        }

        /**
         * Held in the companion, not in the instance. Reading it before getInstance has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sp: SharedPreferences
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return sp.getInt(key, defaultValue)
    }

    fun putInt(key: String, value:Int ){
        sp.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sp.getBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }
}
