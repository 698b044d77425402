/*
 * Asks the Android media scanner to index one file. Each constructor connects at once, the
 * connected callback starts the scan, and the completion callback disconnects, so an instance
 * handles a single scan.
 */
package com.dorvarex.lanvivan.gamehelper.ffhelper.record;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection conn;
    private File file;

    public MediaScanner(Context context, String filePath) {
        file = new File(filePath);
        conn = new MediaScannerConnection(context, this);
        conn.connect();
    }

    public MediaScanner(Context context, File file) {
        this.file = file;
        conn = new MediaScannerConnection(context, this);
        conn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the file's type from its extension.
        conn.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        conn.disconnect();
    }
}
