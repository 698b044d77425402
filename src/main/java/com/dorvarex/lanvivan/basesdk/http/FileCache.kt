/*
 * Stores and reads string values as one file per key inside a directory. Each file name is the MD5
 * string of keyPrefix plus key, so different prefixes keep entries apart in a shared directory.
 * put replaces any earlier value for the key. get returns null only when no file exists. Otherwise
 * it returns the file's text, or an empty string if reading fails. I/O errors are printed and
 * swallowed rather than thrown, except for the directory check in put.
 */
package com.dorvarex.lanvivan.basesdk.http

import ads.impl.base.Md5Utils
import com.dorvarex.lanvivan.basesdk.utils.Logger
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class FileCache constructor(private val directory: File, private val keyPrefix: String) {
    private val TAG = "FileCache"
    /**
     * 以元组 对偶形式存入缓存文件,并且该Key 在该 directory 是唯一的
     * @param data 要存储的数据
     */
    fun put(key: String, data: String) {
        // Empty keys or values are logged and ignored, leaving any earlier file for that key
        // unchanged.
        if (key.isEmpty() || data.isEmpty()) {
            Logger.e(TAG, " key or data can not be empty")
            return
        }
        // Throws IllegalArgumentException to the caller of put when the path can't be used as a
        // directory.
        ensureDirectoryCreated()
        val md5 = md5hash(keyPrefix + key)
        val file = File(directory, md5)

        var fos: FileOutputStream? = null
        var bufferedWriter: BufferedWriter? = null
        try {
            // FileOutputStream truncates an existing file, so the new data replaces the old value
            // instead of appending.
            fos = FileOutputStream(file)
            bufferedWriter = BufferedWriter(OutputStreamWriter(fos))
            bufferedWriter.write(data)
            bufferedWriter.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            close(fos)
            close(bufferedWriter)
        }
    }

    /**
     * Has no empty-key check, so an empty key hashes keyPrefix alone and returns null unless that
     * file exists.
     */
    fun get(key: String): String? {
        val md5 = md5hash(keyPrefix + key)
        val file = File(directory, md5)
        if (!file.exists()) {
            return null
        }
        val stringBuilder = StringBuilder()

        var fis: FileInputStream? = null
        var bufferedReader: BufferedReader? = null
        try {
            fis = FileInputStream(file)
            bufferedReader = BufferedReader(InputStreamReader(fis))
            // The text comes back as it was stored, line breaks included.
            stringBuilder.append(bufferedReader.readText())
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            close(fis)
            close(bufferedReader)
        }
        return stringBuilder.toString()
    }

    private fun ensureDirectoryCreated() {
        if (!directory.exists()) {
            directory.mkdirs()
        }
        // mkdirs can fail without throwing; this check turns that, or an existing plain file at
        // the path, into an exception.
        if (!directory.isDirectory) {
            throw IllegalArgumentException(" save file path is illegal ")
        }
    }

    private fun md5hash(key: String): String {
        return Md5Utils.getMD5String(key)
    }

    /**
     * Errors on close are swallowed so they never replace the result of the write or read.
     */
    private fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
