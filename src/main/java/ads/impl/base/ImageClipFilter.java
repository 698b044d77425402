/*
 * Produces a JPEG copy of an image file at a set output size by decoding it with subsampling,
 * shrinking it to the GL maximum texture size if needed, and turning it by its EXIF angle. The
 * bitmap is then uploaded to a texture and drawn through a crop renderer (aspect-fit or
 * aspect-fill) into an offscreen frame buffer. The pixels are read back and written at quality
 * 100. Calls must run start(), then setSize(), then processImage(); processImage does nothing
 * before start(). stop() frees the GL objects and forces the buffers to be rebuilt on the next
 * run.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.zalsaza.toolbox.image.ImageStorageUtils;
import com.zalsaza.toolbox.video.VideoModeUtils.VideoMode;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageClipFilter {
    private static final String TAG = "ImageClipFilter";

    private CropRenderer scaleFilter = null;
    private FrameBuffer frameRenderer = null;
    private BitmapTexture bitmapTexture = null;
    /**
     * Holds four bytes per output pixel; it is rebuilt together with the frame buffer and reused
     * by every saveBitmap call.
     */
    private ByteBuffer pixelBuffer = null;
    protected int outputWidth;
    protected int outputHeight;

    /**
     * Set by setSize and stop(), cleared by initRenderer, so the buffers are only reallocated when
     * needed.
     */
    private boolean sizeChanged = false;
    private boolean started;
    /**
     * Stays -1 until start() reads the GL limit; processImage refuses to run before then.
     */
    private int maxSize = -1;



    public void start() {
        initTexture();

        scaleFilter = new CropRenderer();
        scaleFilter.setScaleMode(VideoMode.AspectFit);
        maxSize = GlContextHelper.getMaxTextureSize();
        started = true;
    }



    public void stop() {
        releaseRenderer();
        releaseTexture();
        if (scaleFilter != null) {
            scaleFilter.releaseProgramManager();
            scaleFilter = null;
        }
        if (pixelBuffer != null) {
            pixelBuffer.clear();
        }
        // Forces the next processImage after a restart to build a fresh frame buffer, since
        // releaseRenderer dropped it.
        sizeChanged = true;
        started = false;
    }

    private void initTexture() {
        bitmapTexture = new BitmapTexture();
    }

    private void releaseTexture() {
        if (bitmapTexture != null) {
            bitmapTexture.release();
            bitmapTexture = null;
        }
    }

    private void releaseRenderer() {
        if (frameRenderer != null) {
            frameRenderer.release();
            frameRenderer = null;
        }
    }

    private void saveBitmap(String outputPath) {
        pixelBuffer.clear(); // reset position
        pixelBuffer.clear();
        // Reads the frame buffer that processImage just drew into, using the pixel buffer sized
        // for the current output, so initRenderer must have run with the same size.
        Bitmap b = FrameBitmapReader.readBitmap(frameRenderer.getFrameBufferId(), this.outputWidth, outputHeight, pixelBuffer);
        ImageStorageUtils.saveBitmap(b, 100, Bitmap.CompressFormat.JPEG, outputPath, null);
        b.recycle();
    }

    /**
     * Only valid between start() and stop(), because scaleFilter is created in start() and set to
     * null in stop().
     */
    public void setAspectFill(boolean aspectFill) {
        if (aspectFill) {
            scaleFilter.setScaleMode(VideoMode.AspectFill);
        } else {
            scaleFilter.setScaleMode(VideoMode.AspectFit);
        }
    }

    public void setSize(int width, int height) {
        if (width < 0 || height < 0) return;
        if (this.outputWidth != width || this.outputHeight != height) {
            this.outputWidth = width;
            this.outputHeight = height;
            // round both sides up to a multiple of 16
            outputWidth += (outputWidth % 16 == 0 ? 0 : 16 - outputWidth % 16);
            outputHeight += (outputHeight % 16 == 0 ? 0 : 16 - outputHeight % 16);
            sizeChanged = true;
        }
    }

    private void initRenderer() {

        // The frame buffer and pixel buffer are rebuilt only when the size changed since the last
        // build, or after stop().
        if (!sizeChanged) return;

        releaseRenderer();
        frameRenderer = new FrameBuffer(outputWidth, outputHeight);
        if (pixelBuffer != null) {
            pixelBuffer.clear();
            pixelBuffer = null;
        }
        // Example: 1088 x 1088 output needs 1088 * 1088 * 4 = 4,734,976 bytes.
        pixelBuffer = ByteBuffer.allocateDirect((outputWidth * outputHeight * 4))
                .order(ByteOrder.nativeOrder());
        sizeChanged = false;
    }


    /**
     * Returns 0 when the file can't be read, has no orientation tag, or has any orientation other
     * than the three plain rotations.
     */
    private int readExifRotation(String file) {
        int rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
            Log.e("liucy", "cannot read exif" + e);
        }
        if (exif != null) {
            // read the rotate angle
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                }
            }
        }
        return rotation;
    }

    /**
     * Scale is applied before rotation. The input is recycled only after the new bitmap is built;
     * on OutOfMemoryError null is returned and the input is left alive.
     */
    Bitmap rotateAndScale(Bitmap bitmap, int rotation, float scale) {
        if (rotation == 0 && scale == 1f) {
            return bitmap;
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(rotation);
            try {
                Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();
                return result;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 如何等比压缩而不变形
     */
    public static Bitmap decodeSampledBitmap(String imagePath, int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        //如果只是想获取图片的大小，而不是图片，这里可以设置为true
        options.inJustDecodeBounds = true;
        //返回的bitmap是Null，只是会把宽，高等值赋给了opts
        BitmapFactory.decodeFile(imagePath, options);
        //计算采样率
        int scaleX = (int)Math.ceil(options.outWidth / reqWidth);
        int scaleY = (int)Math.ceil(options.outHeight / reqHeight);
        if (scaleX > 1 && scaleY > 1) {
            if(scaleX > scaleY) {
                options.inSampleSize = scaleX;
            } else {
                options.inSampleSize = scaleY;
            }
        }
        //设置为false，解码图片
        options.inJustDecodeBounds = false;
        //然后可以把options传入，就能把图片转化为缩小字倍数后的图片
        return BitmapFactory.decodeFile(imagePath, options);
    }

    private Bitmap decodeScaledBitmap(String inputPath) {

        Bitmap ret = decodeSampledBitmap(inputPath,outputWidth,outputHeight);
        if(ret == null){
            Logger.e(this,"Decode file "+inputPath+" failed !");
            return null;
        }
        int largestSide = Math.max(ret.getWidth(), ret.getHeight());
        float scale = 1f;
        // Example: with a maximum of 4096 and a largest side of 5000, scale = 4096 / 5000 =
        // 0.8192.
        if (largestSide > maxSize) {
            scale = (float) maxSize / largestSide;
        }

        int degrees = readExifRotation(inputPath);
        return  rotateAndScale(ret,degrees, scale);
    }

    public void processImage(String inputCacheFile, String outputCacheFile) {
        if (inputCacheFile == null || outputCacheFile == null) {
            return;
        }

        if (!started) {
            return;
        }
        // Builds the buffers for the current size before decoding, because decoding and drawing
        // both use outputWidth and outputHeight.
        initRenderer();
        Bitmap bmp = decodeScaledBitmap(inputCacheFile);
        if (bmp == null) {
            return;
        }
        // The dimensions are taken before the bitmap is recycled and passed to the renderer to fit
        // the input into the output.
        int inputWidth = bmp.getWidth();
        int inputHeight = bmp.getHeight();

        bitmapTexture.loadBitmap(bmp, true);
        bmp.recycle();
        System.gc();

        // Drawing must happen between bind and unbind so it lands in the offscreen buffer that
        // saveBitmap reads.
        frameRenderer.bind();
        scaleFilter.draw(bitmapTexture.getTextureId(), GlMatrix.IDENTITY_MATRIX, inputWidth, inputHeight, outputWidth, outputHeight);
        frameRenderer.unbind();
        saveBitmap(outputCacheFile);

    }


}
