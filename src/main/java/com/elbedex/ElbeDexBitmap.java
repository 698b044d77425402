/*
 * Renders text into an ARGB_8888 bitmap and hands its raw pixels to native code. drawTextToBitmap
 * decodes the bytes and builds a TextPaint through createTextPaint, which may load a .ttf via
 * TypefaceCache using the context stored by setContext. It may shrink the font with
 * fitTextToBounds, lays the text out with StaticLayout and places it by gravity. It then draws
 * outline, shadow and fill, and uploadBitmap copies the pixels to nativeInitBitmapDC. The
 * remaining helpers measure text or pick a font size.
 */
package com.elbedex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ElbeDexBitmap {
    private static final int FONT_STYLE_NORMAL = 1;
    private static final int FONT_STYLE_BOLD = 2;
    private static final int FONT_STYLE_ITALIC = 3;
    private static final int ALIGN_NORMAL = 1;
    private static final int ALIGN_OPPOSITE = 2;
    private static final int ALIGN_CENTER = 3;
    /**
     * Set by setContext and needed only for relative .ttf names loaded from assets; if it is still
     * null there, the exception is caught in createTextPaint and the font falls back to
     * Typeface.create.
     */
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Counts wrapped lines by letting breakText consume as many characters as fit in width on each
     * pass, then multiplies by the ascent-plus-descent line height and floors the result. Example:
     * 25 characters at 10 per line give 3 lines, and ascent -14 with descent 4 gives 3 * 18 = 54.
     * Empty text gives 0.
     */
    public static int measureTextHeight(String text, int width, float fontSize, Typeface typeface) {
        TextPaint paint = new TextPaint(129);
        paint.setTextSize(fontSize);
        paint.setTypeface(typeface);
        int length = text.length();
        int index = 0;
        int lines = 0;
        while (index < length) {
            index += paint.breakText(text, index, length, true, width, null);
            lines++;
        }
        return (int) Math.floor(lines * (Math.abs(paint.ascent()) + Math.abs(paint.descent())));
    }

    /**
     * Shrinks the text size in steps of 1 until the text fits within maxWidth by maxHeight; the
     * result lives in the paint's text size, because the returned value is just the paint's
     * typeface, which is never changed. Zero bounds return at once and leave the size alone.
     */
    public static Typeface fitTextToBounds(String text, int maxWidth, int maxHeight, Layout.Alignment alignment, float maxSize, TextPaint paint, boolean useStaticLayout) {
        if (maxWidth == 0 || maxHeight == 0) {
            return paint.getTypeface();
        }
        // Starting one past each bound and one past maxSize forces at least one pass, and the
        // first step lands on maxSize itself, so maxSize 20 tries 20, 19, 18 and so on.
        float textWidth = maxWidth + 1;
        float textHeight = maxHeight + 1;
        float size = maxSize + 1.0f;
        if (!useStaticLayout) {
            do {
                if (!(textWidth > maxWidth) && !(textHeight > maxHeight)) {
                    return paint.getTypeface();
                }
                size -= 1.0f;
                textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
                textHeight = measureTextHeight(text, (int) textWidth, size, paint.getTypeface());
                paint.setTextSize(size);
            } while (!(size <= 0.0f));
            // Nothing fit: fall back to the original size
            paint.setTextSize(maxSize);
        } else {
            // The test layout wraps at maxWidth, so its reported width equals maxWidth and the
            // loop is in effect driven by the wrapped height; reaching size 0 restores maxSize and
            // stops.
            while (textHeight > maxHeight || textWidth > maxWidth) {
                size -= 1.0f;
                StaticLayout layoutTest = new StaticLayout(text, paint, maxWidth, alignment, 1.0f, 0.0f, false);
                textWidth = layoutTest.getWidth();
                textHeight = layoutTest.getLineTop(layoutTest.getLineCount());
                paint.setTextSize(size);
                if (size <= 0.0f) {
                    paint.setTextSize(maxSize);
                    break;
                }
            }
        }
        return paint.getTypeface();
    }

    public static boolean drawTextToBitmap(byte[] textBytes, String fontName, int fontSize, int red, int green, int blue, int alpha, int gravity, int width, int height, boolean shadowEnabled, float shadowDx, float shadowDy, float shadowRadius, float reserved, boolean strokeEnabled, int outlineColorRed, int outlineColorGreen, int outlineColorBlue, int outlineColorAlpha, float strokeWidth, boolean useStaticLayout, int fitMode, boolean bold) {
        if (textBytes == null || textBytes.length == 0) {
            return false;
        }
        // Decoded with the platform default charset.
        String text = new String(textBytes);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        // Low nibble of gravity: horizontal alignment, high nibble: vertical alignment
        int horizontalGravity = gravity & 15;
        // Horizontal nibble 2 aligns opposite, 3 centers, and any other value keeps normal
        // alignment; the same codes drive dstLeft below.
        switch (horizontalGravity) {
            case 2:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case 3:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            default:
                break;
        }
        TextPaint paint = createTextPaint(fontName, fontSize, bold);
        // Stroke style and width stay on the paint until the fill pass switches back to FILL.
        if (strokeEnabled) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        // A non-positive width means size to the text: the unwrapped single-line width rounded up,
        // e.g. 120 for text 119.3 pixels wide.
        int layoutWidth = width <= 0 ? (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint)) : width;
        Layout layout;
        // Fit mode 1 without the static-layout flag lays the text out unwrapped at its own width.
        if (fitMode == 1 && !useStaticLayout) {
            int desiredWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint));
            layout = new StaticLayout(text, paint, desiredWidth, alignment, 1.0f, 0.0f, false);
        } else {
            // Fit mode 2 first shrinks the paint's size to fit the requested box; the returned
            // typeface is ignored because the change lives in the paint.
            if (fitMode == 2) {
                fitTextToBounds(text, width, height, alignment, fontSize, paint, useStaticLayout);
            }
            layout = new StaticLayout(text, paint, layoutWidth, alignment, 1.0f, 0.0f, false);
        }
        int textWidth = layout.getWidth();
        int textHeight = layout.getLineTop(layout.getLineCount());
        // The bitmap is at least as wide as the laid-out text, and a non-positive height takes the
        // text height.
        int dstWidth = Math.max(textWidth, width);
        if (height <= 0) {
            height = textHeight;
        }
        // Only fit mode 1 without the static-layout flag and with a positive width keeps the
        // caller's width, even when the unwrapped line is wider.
        if (fitMode != 1 || useStaticLayout || width <= 0) {
            width = dstWidth;
        }
        // Bitmap.createBitmap rejects zero sizes, so an empty result is reported as false instead.
        if (width == 0 || height == 0) {
            return false;
        }
        // Example: width 200 with text 150 wide gives 25 when centered and 50 when aligned
        // opposite; vertical nibble 2 puts the text at the bottom and 3 centers it.
        int dstLeft = horizontalGravity == 3 ? (width - textWidth) / 2 : horizontalGravity == 2 ? width - textWidth : 0;
        int dstTop;
        switch ((gravity >> 4) & 15) {
            case 2:
                dstTop = height - textHeight;
                break;
            case 3:
                dstTop = (height - textHeight) / 2;
                break;
            default:
                dstTop = 0;
                break;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(dstLeft, dstTop);
        // The outline is drawn first so that the fill drawn afterwards covers its inner part; the
        // shadow is set only after the outline pass, so only the fill casts it, in opaque black.
        if (strokeEnabled) {
            paint.setARGB(outlineColorAlpha, outlineColorRed, outlineColorGreen, outlineColorBlue);
            layout.draw(canvas);
        }
        if (shadowEnabled) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0xFF000000);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(alpha, red, green, blue);
        layout.draw(canvas);
        uploadBitmap(bitmap);
        return true;
    }

    /**
     * A .ttf name goes through TypefaceCache and falls back to a named family on any exception;
     * the bold flag applies only to non-.ttf names, selecting style 1 instead of 0.
     */
    private static TextPaint createTextPaint(String fontName, int fontSize, boolean bold) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        if (fontName.endsWith(".ttf")) {
            try {
                textPaint.setTypeface(TypefaceCache.loadTypeface(appContext, fontName));
            } catch (Exception e) {
                Log.e("ElbeDexBitmap", "error to create ttf type face: " + fontName);
                textPaint.setTypeface(Typeface.create(fontName, 0));
            }
        } else if (!bold) {
            textPaint.setTypeface(Typeface.create(fontName, 0));
        } else {
            textPaint.setTypeface(Typeface.create(fontName, 1));
        }
        return textPaint;
    }

    /**
     * Passes width, height and a copy of the pixels to native code; a null bitmap sends nothing.
     */
    private static void uploadBitmap(Bitmap bitmap) {
        byte[] buffer = bitmapToBytes(bitmap);
        if (buffer != null) {
            nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), buffer);
        }
    }

    private static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Four bytes per pixel, matching the ARGB_8888 config used in drawTextToBitmap.
        byte[] buffer = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
        ByteBuffer wrap = ByteBuffer.wrap(buffer);
        wrap.order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(wrap);
        return buffer;
    }

    private static native void nativeInitBitmapDC(int width, int height, byte[] pixels);

    /**
     * Grows the size from 1 until the bounds of a sample with tall and descending letters come
     * within 2 pixels of height. It returns one more than that size, because the increment happens
     * before the test. Example: if size 15 measures 18 for height 20, it returns 16; a target
     * smaller than the size-1 bounds returns 2.
     */
    public static int measureFontSizeForHeight(int height) {
        TextPaint paint = new TextPaint();
        Rect bounds = new Rect();
        paint.setTypeface(Typeface.DEFAULT);
        boolean found = false;
        int size = 1;
        while (!found) {
            paint.setTextSize(size);
            paint.getTextBounds("SghMNy", 0, "SghMNy".length(), bounds);
            size++;
            if (height - bounds.height() <= 2) {
                found = true;
            }
        }
        return size;
    }

    /**
     * Null or empty input gives an empty string; otherwise the end is replaced by an ellipsis so
     * the text fits width at fontSize in the default typeface.
     */
    private static String ellipsizeText(String text, float width, float fontSize) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(fontSize);
        return TextUtils.ellipsize(text, textPaint, width, TextUtils.TruncateAt.END).toString();
    }
}
