// Stand-in for SVGAPlayer (not served): parses an animation from the app's assets on a worker thread and
// answers on the main thread, as the player does; a missing or unreadable file answers onError.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext();
    }

    public void parse(final String assetsName, final ParseCompletion callback) {
        new Thread(() -> {
            Bitmap image = null;
            try (InputStream in = context.getAssets().open(assetsName)) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
                // answered as an error below
            }
            final SVGAVideoEntity entity = image == null ? null : new SVGAVideoEntity(image);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (entity == null) {
                    callback.onError();
                } else {
                    callback.onComplete(entity);
                }
            });
        }, "SVGAParser").start();
    }
}
