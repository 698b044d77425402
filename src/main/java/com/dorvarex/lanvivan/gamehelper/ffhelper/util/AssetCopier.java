/*
 * Copies one named asset from the plugin's resources to a file path, swallowing I/O errors so the
 * caller gets no failure signal.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import ads.impl.base.FileUtils;
import ads.impl.base.PluginResources;

public class AssetCopier {

    public static void copyAssetToFile(String assetName, String targetFilePath) {
        InputStream in = null;
        try {
            AssetManager assetManager = PluginResources.getResources2().getAssets();
            in = assetManager.open(assetName);
            FileUtils.copyToFile(targetFilePath, in);
        } catch (IOException e) {
            // copy failure is ignored
        } finally {
            // The stream is closed here whether or not the copy succeeded; in stays null if
            // opening the asset failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
