package com.dorvarex.lanvivan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import io.reactivex.schedulers.Schedulers;
import ads.impl.base.BasicConfig;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AssetApkInstaller {

    public static void startInstall() {
        // Runs the copy on the background scheduler so the asset read and file writes stay off the
        // UI thread. The installer itself is started later on the UI scheduler.
        Schedulers.io().scheduleDirect(AssetApkInstaller::copyAndInstall);
    }

    /**
     * Any failure while opening, copying or installing is printed and dropped, so the caller never
     * learns whether the install started.
     */
    private static void copyAndInstall() {
        Context context = BasicConfig.getInstance().getAppContext();
        AssetManager am = context.getAssets();
        InputStream ins = null;
        try {
            ins = am.open("arm_32.pak");
            // Goes into the internal files dir under an .apk name. FileOutputStream truncates, so
            // an earlier copy is overwritten.
            File apkFile = new File(BasicConfig.getInstance().getAppContext().getFilesDir(), "arm_32.apk");
            copyToFile(ins, apkFile);
            installApk(apkFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static long copyToFile(InputStream ins, File apkFile) throws Exception {
        FileOutputStream outputStream = null;
        FileChannel outputChannel = null;
        try {
            outputStream = new FileOutputStream(apkFile);
            outputChannel = outputStream.getChannel();
            byte[] buffer = new byte[4096];
            long size = 0;
            int len;
            // Stops at end of stream. size is the total byte count, e.g. a 10000-byte asset read
            // in full 4096-byte chunks gives 4096 + 4096 + 1808.
            while ((len = ins.read(buffer)) > 0) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, len);
                outputChannel.write(byteBuffer);
                size += len;
            }
            return size;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private static void installApk(File apkFile) {
        Context context = BasicConfig.getInstance().getAppContext();
        // The second copy keeps the same file name but lives in the download dir.
        File newFile = new File(getDownloadDir(), apkFile.getName());
        try {
            com.lody.virtual.helper.utils.i.a(apkFile, newFile);
            AndroidSchedulers.mainThread().scheduleDirect(() -> launchInstaller(context, newFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void launchInstaller(Context context, File targetFile) {
        // 跳转到系统安装apk，通过隐式启动
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context is the application context, not an activity, and starting an
        // activity from it requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判断是否是AndroidN以及以上的版本
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", targetFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(targetFile), "application/vnd.android.package-archive");

        }
        context.startActivity(intent);
    }

    private static File getDownloadDir() {
        Context context = BasicConfig.getInstance().getAppContext();
        // Returns null when shared storage is unavailable, hence the cache dir fallback. mkdir
        // creates only the last path level.
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }
}
