/*
 * Takes a byte payload from a broadcast, overwrites one private data file with it, and then works
 * on a background thread. There it hashes the file, saves the hash in shared preferences when it
 * changed, and asks the native engine to run the "setSensitivity" plugin method. The companion
 * resolves the file lazily once, so every receiver shares the same File and the last computed
 * hash. MapImageLoader.context must be set before the file is first accessed.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.respository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import com.google.gson.Gson
import com.lody.virtual.client.NativeEngine
import ads.impl.base.Md5Utils
import java.io.File
import java.util.HashMap

/** In the game: receives the chosen preset (BROADCAST_ACTION, bytes under KEY_DATA) into the sensitivity file. */
class FFSensitivityListener : BroadcastReceiver() {

    /**
     * Intents without the KEY_DATA byte array are ignored; writeBytes replaces the whole file, so
     * each broadcast holds exactly one preset.
     */
    override fun onReceive(context: Context, intent: Intent) {
        intent.getByteArrayExtra(KEY_DATA)?.let {
            sensitivityFileLazy.writeBytes(it)
            notification()
        }
    }

    companion object {

        /**
         * Lazy, so the directory and file are created on first access and reused afterwards.
         */
        private val mSensitivityFile by lazy { getSensitivityFile() }

        /**
         * Written on the AsyncTask thread and stays null until a notification finds the file
         * existing.
         */
        private var mLastMd5: String? = null

        val sensitivityFileLazy: File get() = mSensitivityFile

        fun getLastMd5() = mLastMd5

        /**
         * Creates missing parent directories and an empty file, so callers get a File that exists
         * when creation succeeds.
         */
        fun getSensitivityFile(): File {
            val dir = MapImageLoader.context.filesDir
            val file = File(dir.absolutePath + "/ff_sensitivity.data")
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (file.parentFile.exists() && !file.exists()) {
                file.createNewFile()
            }
            return file
        }

        fun notification() =
            AsyncTask.execute {
                // 文件存在时重新计算MD5，与本地保存的MD5不一致时保存
                val sharedPrefs =
                    MapImageLoader.context.getSharedPreferences("FF_WINDOW_SP", Context.MODE_PRIVATE)
                // The "" default never equals a computed hash, so the first hash is always stored.
                val imd5 = sharedPrefs.getString("last_sensitivity_file_ma5", "")
                // The file is hashed on every call while it exists.
                if (mSensitivityFile.exists()) {
                    mLastMd5 = Md5Utils.md5(mSensitivityFile)
                    if (!TextUtils.equals(imd5, mLastMd5)) {
                        sharedPrefs.edit().putString("last_sensitivity_file_ma5", mLastMd5).apply()
                    }
                }
                // Runs whether or not the file existed, so the plugin is always told to reload.
                NativeEngine.nativeInvokePluginMethod(Gson().toJson(HashMap<String, String>().apply { put("method", "setSensitivity") }))
            }
        const val BROADCAST_ACTION = "ff_sensitivity_listener"
        const val KEY_DATA = "FF_SENSITIVITY_DATA"
    }
}
