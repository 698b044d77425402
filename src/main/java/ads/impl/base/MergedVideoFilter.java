/*
 * Cuts several rectangles out of each incoming frame, adds frames from decoded video clips, passes
 * all of them as inputs to a native effect, and writes the effect's single output back into the
 * sample. updateParams reads flag bits from each update to rebuild the video players, load an
 * effect, install face data and cache filter messages. Loading an effect first parses the
 * rectangles from uiinfo.conf, which sizes the filter to the first rectangle and fixes the input
 * count, then creates or updates the effect and makes one frame buffer per rectangle.
 * processMediaSample runs the effect only once it is enabled and both the rects and the frame
 * buffers exist; in every case it passes the sample downstream.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.elbedex.ElbeDex;
import com.zalsaza.gpuimagefilter.utils.VideoDecodeWrapper;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergedVideoFilter extends BaseFilter {
    private static final String TAG = "MergedVideoFilter";
    private static final String UI_CONFIG_FILE_NAME = "uiinfo.conf";
    private static final String VIDEO_CONFIG_KEY = "videoConfig";
    private static final String MERGED_VIDEO_KEY = "mergedVideo";
    private static final String RECT_KEY = "rect";
    private static final String X_KEY = "x";
    private static final String Y_KEY = "y";
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    /**
     * Set only by loadEffectFromParams: true after the effect is created or updated, false when no
     * path is given or creation fails. processMediaSample skips all effect work while it is false.
     */
    private boolean enabled = false;
    /**
     * Carries face shapes into prepareFrameData. init replaces it with a new object, so face data
     * set earlier does not carry over a size change.
     */
    private ElbeDex.FrameData filterContext = null;
    /**
     * Size of the effect output and of every processed sample. init records it, and parseUiConfig
     * drives it to the first rect's size.
     */
    private int outputWidth = 0;
    private int outputHeight = 0;
    /**
     * Players in segment order; each one takes the next input slot after the rects, in this order.
     */
    private List<VideoDecodeWrapper> videoPlayers = new ArrayList();
    /**
     * Number of effect inputs: the rect count plus the player count at the moment the config was
     * parsed. Players added later get no slot, because processMediaSample checks against this
     * count.
     */
    private int filterCount = 0;
    /**
     * One region per input, reused on every frame. The first rects.length slots hold cropped
     * frames and the remaining slots hold video frames.
     */
    private ElbeDex.Region[] filterParams = null;
    private ElbeDex.Region[] outputParams = null;
    /**
     * Pixel rectangles in the source frame, taken from the uiinfo.conf line that last reached the
     * rect array.
     */
    private Rect2[] rects = null;
    /**
     * One offscreen target per rect, receiving that rect's crop of the sample.
     */
    private FrameBuffer[] frameBuffers = null;
    /**
     * Texture-coordinate buffers, one per rect index, built lazily by updateTexCoords.
     */
    private FloatBuffer[] rectVertexBuffers = null;
    /**
     * Scratch array that updateTexCoords overwrites for each rect before it builds that rect's
     * buffer.
     */
    private float[] texCoords = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
    private TextureRenderer renderer = null;
    private TextureRenderer videoRenderer = null;

    /**
     * Called by the host pipeline and again by reinitIfSizeChanged. The size recorded here is the
     * size that processMediaSample writes into each sample.
     */
    @Override
    public void init(Context context, int width, int height, boolean useForPlayer, int OFContext) {
        PerfTrace.trace("init start");
        super.init(context, width, height, useForPlayer, OFContext);
        this.outputWidth = width;
        this.outputHeight = height;
        PerfTrace.trace("init end");
        Logger.i("MergedVideoFilter", "init outputWidth=" + width + " outputHeight=" + height);
        // This also runs from reinitIfSizeChanged, so the filter context and both renderers are
        // replaced on every size change, and the replaced renderers release their programs.
        this.filterContext = new ElbeDex.FrameData();
        if (this.renderer != null) {
            this.renderer.releaseProgramManager();
        }
        if (this.videoRenderer != null) {
            this.videoRenderer.releaseProgramManager();
        }
        this.renderer = new TextureRenderer();
        this.videoRenderer = new TextureRenderer();
        // decoded video frames come in as external OES textures
        this.videoRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /**
     * Tears down in this order: frame buffers, players, renderers, then the native effect.
     * mFilterId goes back to -1, so a later load creates a new effect instead of updating the
     * destroyed one.
     */
    @Override
    @TargetApi(16)
    public void destroy() {
        PerfTrace.trace("destroy start");
        super.destroy();
        PerfTrace.trace("destroy end");
        this.destroyConfigFrameBuffers();
        Iterator iterator = this.videoPlayers.iterator();

        while (iterator.hasNext()) {
            VideoDecodeWrapper player = (VideoDecodeWrapper) iterator.next();
            player.destroy();
        }

        if (this.renderer != null) {
            this.renderer.releaseProgramManager();
            this.renderer = null;
        }

        if (this.videoRenderer != null) {
            this.videoRenderer.releaseProgramManager();
            this.videoRenderer = null;
        }

        if (this.mFilterId != -1) {
            ElbeDex.destroyEffect(this.mOFContext, this.mFilterId);
            this.mFilterId = -1;
        }

        PerfTrace.trace("destroy end");
        Logger.i("MergedVideoFilter", "destroy");
    }

    /**
     * Makes a single pass over the parameter entries and acts on the flag bits of each. mOPType
     * keeps the value of the last entry.
     */
    @Override
    protected void updateParams() {
        Iterator iterator = this.mFilterInfo.parameters.entrySet().iterator();

        while (true) {
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                EffectParams params = (EffectParams) entry.getValue();
                this.mOPType = params.opType;
                if ((this.mOPType & 16) > 0) {
                    this.mFilterMessageCallbackRef = params.filterMessageCallbackRef;
                }

                // Players are rebuilt before bit 1 loads the effect, so when both bits arrive in
                // one update, parseUiConfig counts the new players in filterCount.
                if ((this.mOPType & 64) > 0) {
                    this.initVideoPlayers(params.videoSegments);
                }

                if ((this.mOPType & 1) > 0) {
                    this.loadEffectFromParams(params);
                }

                if ((this.mOPType & 8) > 0) {
                    // faceShapes is first set to an empty array and is filled only when the frame
                    // info has points. A frame with no points therefore gives the effect no faces
                    // rather than the faces of an earlier frame.
                    if (params.frameState != null) {
                        this.filterContext.faceShapes = new ElbeDex.FaceShape[0];
                        if (params.frameState != null && params.frameState.frameInfo != null && params.frameState.pointCount > 0) {
                            this.filterContext.faceShapes = params.frameState.frameInfo.faceShapes;
                        }
                    }

                    if (params.filterMessages.size() > 0) {
                        this.cacheFilterMessageInfo(params.filterMessages);
                    }
                }

                if ((params.opType & 2) > 0) {
                    this.setFilterUIConf(params.uiConf);
                }

                Logger.i("MergedVideoFilter", "updateParams mOPType:" + this.mOPType);
            }

            return;
        }
    }

    /**
     * Only super.destroy runs here, so the players, the config frame buffers and the native effect
     * all survive the rebuild. Example: with output 720x1280 and a first rect of 360x640, the
     * filter is rebuilt at 360x640; the next call with 360x640 does nothing.
     */
    private void reinitIfSizeChanged(int width, int height) {
        if (width != this.outputWidth || height != this.outputHeight) {
            this.setFrameBufferReuse(false);
            super.destroy();
            this.init(this.mContext, width, height, false, this.mOFContext);
            this.setFrameBufferReuse(true);
        }

    }

    /**
     * The resource directory is everything before the last slash, so "a/b/effect.json" gives
     * "a/b". A path with no slash is rejected and leaves enabled unchanged.
     */
    private void loadEffectFromParams(EffectParams params) {
        if (params.effectPath != null) {
            Logger.i("MergedVideoFilter", "updateParamPath mEffectPath:" + params.effectPath);
            int index = params.effectPath.lastIndexOf("/");
            if (index < 0) {
                Logger.e("MergedVideoFilter", "MergedVideoFilter_backup param is invalid:" + params.effectPath + ",just return!!!");
                return;
            }

            String resourceDir = params.effectPath.substring(0, index);
            // Runs before the effect and the frame buffers are set up, because the size re-init
            // and initConfigFrameBuffers both depend on the rects read here.
            this.parseUiConfig(resourceDir);
            // An id of zero or less means no effect exists yet; an existing effect is updated in
            // place with the new files.
            if (this.mFilterId <= 0) {
                this.mFilterId = ElbeDex.createEffectFromFile(this.mOFContext, params.effectPath, resourceDir);
                if (this.mFilterId <= 0) {
                    Logger.e("MergedVideoFilter", "createEffectFromFile failed.just return");
                    this.enabled = false;
                    return;
                }
            } else {
                ElbeDex.updateEffectFromFile(this.mOFContext, this.mFilterId, params.effectPath, resourceDir);
            }

            this.initConfigFrameBuffers();
            this.registerOFCallbackMsg();
            this.enabled = true;
        } else {
            this.enabled = false;
        }

    }

    /**
     * Example: one rect array of two 360x640 rects plus one merged video gives filterCount 3 and
     * an output size of 360x640.
     */
    private void parseUiConfig(String resourceDir) {
        String path = resourceDir + "/" + "uiinfo.conf";

        int i;
        try {
            FileInputStream fis = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String line;
            // Each line is parsed on its own as a complete JSON object. A later line that reaches
            // the rect array replaces the rects from earlier lines, and a line that fails before
            // that point is logged and leaves the earlier rects in place.
            while ((line = br.readLine()) != null) {
                try {
                    JSONObject configInfo = new JSONObject(line);
                    JSONObject videoConfig = configInfo.getJSONObject("videoConfig");
                    JSONObject mergedVideo = videoConfig.getJSONObject("mergedVideo");
                    JSONObject videoConfigInfo = mergedVideo.getJSONObject("videoConfig");
                    JSONArray rectArray = videoConfigInfo.getJSONArray("rect");
                    this.rects = new Rect2[rectArray.length()];
                    // texture coordinates cached for the old rects are made again for these
                    this.rectVertexBuffers = null;

                    for (i = 0; i < rectArray.length(); ++i) {
                        JSONObject rectInfo = rectArray.getJSONObject(i);
                        int x = rectInfo.getInt("x");
                        int y = rectInfo.getInt("y");
                        int width = rectInfo.getInt("width");
                        int height = rectInfo.getInt("height");
                        this.rects[i] = new Rect2(x, y, width, height);
                    }
                } catch (Exception e) {
                    Logger.e("MergedVideoFilter", "parse filter config exception:" + e.getMessage());
                }
            }

            if (this.rects.length > 0 && this.rects[0] != null) {
                // one input per configured rect plus one per merged video
                this.filterCount = this.rects.length;
                if (this.videoPlayers.size() > 0) {
                    this.filterCount += this.videoPlayers.size();
                }

                this.filterParams = new ElbeDex.Region[this.filterCount];

                for (i = 0; i < this.filterCount; ++i) {
                    this.filterParams[i] = new ElbeDex.Region();
                }

                this.outputParams = new ElbeDex.Region[1];
                this.outputParams[0] = new ElbeDex.Region();
                // The size of the first rect becomes the filter's output size.
                this.reinitIfSizeChanged(this.rects[0].width, this.rects[0].height);
            }

            fis.close();
            isr.close();
            br.close();
        } catch (Exception e) {
            Logger.e("MergedVideoFilter", "parse filter config exception:" + e.getMessage());
        }

    }

    /**
     * Draws each rect's crop of the sample into its frame buffer, decodes the clip frames that are
     * due, runs the effect into mTexture, and then draws that texture back into the sample at the
     * output size.
     */
    @Override
    public boolean processMediaSample(YYMediaSample sample, Object context) {
        if (this.enabled && this.rects != null && this.frameBuffers != null) {
            this.processSendMessage(sample.mTimestampMs);
            if (this.filterContext.faceShapes != null) {
                ElbeDex.prepareFrameData(this.mOFContext, this.outputWidth, this.outputHeight, this.filterContext);
            }

            // The animation is first set to the sample's own time; an active clip below may move
            // it again.
            ElbeDex.seekEffectAnimation(this.mOFContext, this.mFilterId, (int) sample.mTimestampMs);
            int width = sample.mWidth;
            int height = sample.mHeight;

            int rectTextureId;
            for (rectTextureId = 0; rectTextureId < this.rects.length; ++rectTextureId) {
                this.filterParams[rectTextureId].format = GLES20.GL_RGBA;
                this.filterParams[rectTextureId].width = this.rects[rectTextureId].width;
                this.filterParams[rectTextureId].height = this.rects[rectTextureId].height;
                this.filterParams[rectTextureId].target = GLES20.GL_TEXTURE_2D;
                this.frameBuffers[rectTextureId].bind();
                // Each rect's coordinates are built from the frame size seen the first time that
                // rect is drawn, and they are not rebuilt if a later frame has a different size.
                this.updateTexCoords(rectTextureId, this.rects[rectTextureId], width, height);
                this.renderer.drawTexture(sample.mTextureId, GlMatrix.VERTEX_COORDS_BUFFER, 2, this.rectVertexBuffers[rectTextureId], 2, GlMatrix.IDENTITY_MATRIX, GlMatrix.IDENTITY_MATRIX, false);
                this.frameBuffers[rectTextureId].unbind();
                this.filterParams[rectTextureId].textureId = this.frameBuffers[rectTextureId].getTextureId();
            }

            Iterator iterator = this.videoPlayers.iterator();

            // Video slots continue from the index where the rect loop stopped.
            while (iterator.hasNext()) {
                VideoDecodeWrapper player = (VideoDecodeWrapper) iterator.next();
                if (rectTextureId < this.filterCount) {
                    this.filterParams[rectTextureId].format = GLES20.GL_RGBA;
                    this.filterParams[rectTextureId].width = player.videoWidth;
                    this.filterParams[rectTextureId].height = player.videoHeight;
                    this.filterParams[rectTextureId].target = GLES20.GL_TEXTURE_2D;
                    // The window is inclusive at both ends. audioTimeStamp is the sample time
                    // relative to the clip start; for example, a clip starting at 2000 ms and a
                    // sample at 5000 ms give 3000.
                    if (sample.mTimestampMs >= player.startTimeMs && sample.mTimestampMs <= player.endTimeMs) {
                        long audioTimeStamp = sample.mTimestampMs - player.startTimeMs;
                        long videoTimeStamp = player.bufferInfo.presentationTimeUs / 1000L;
                        int textureId = -1;

                        // decode forward until the video catches up with the sample time
                        for (; audioTimeStamp >= videoTimeStamp; videoTimeStamp = player.bufferInfo.presentationTimeUs / 1000L) {
                            textureId = player.decodeFrame();
                            if (textureId == -1) {
                                break;
                            }
                        }

                        // Moves the animation to the clip-relative time, overriding the earlier
                        // seek to the sample time; when several clips are active, the last one
                        // decides.
                        ElbeDex.seekEffectAnimation(this.mOFContext, this.mFilterId, (int) audioTimeStamp);
                        // The seek happens only on drift above one second. For example, if
                        // decoding stops at 1800 ms while the sample is at 3000 ms, the gap of
                        // 1200 makes the player seek to 3000.
                        if (Math.abs(audioTimeStamp - videoTimeStamp) > 1000L) {
                            textureId = player.seek(audioTimeStamp);
                        }

                        // When no frame was produced inside the window, the slot keeps the texture
                        // id it had on the previous frame.
                        if (textureId != -1) {
                            player.videoTexture.bind();
                            this.videoRenderer.drawTexture(textureId, GlMatrix.VERTEX_COORDS_BUFFER, 2, GlMatrix.TEXTURE_COORDS_BUFFER, 2, GlMatrix.IDENTITY_MATRIX, player.transformMatrix, false);
                            // The transform matrix is set back to identity once it has been used
                            // for this draw.
                            System.arraycopy(GlMatrix.IDENTITY_MATRIX, 0, player.transformMatrix, 0, player.transformMatrix.length);
                            player.videoTexture.unbind();
                            this.filterParams[rectTextureId].textureId = player.videoTexture.getTextureId();
                        }
                    } else {
                        // A clip outside its window is passed to the effect with texture id -1.
                        this.filterParams[rectTextureId].textureId = -1;
                    }

                    ++rectTextureId;
                }
            }

            this.outputParams[0].format = GLES20.GL_RGBA;
            this.outputParams[0].width = this.outputWidth;
            this.outputParams[0].height = this.outputHeight;
            this.outputParams[0].target = GLES20.GL_TEXTURE_2D;
            this.outputParams[0].textureId = this.mTexture.getTextureId();
            ElbeDex.applyFrame(this.mOFContext, this.mFilterId, this.filterParams, this.outputParams);
            // The sample now describes the effect output, so every size field is set to the output
            // size before the draw back into the sample.
            sample.mWidth = this.outputWidth;
            sample.mHeight = this.outputHeight;
            sample.mEncodeWidth = this.outputWidth;
            sample.mEncodeHeight = this.outputHeight;
            super.drawToFrameBuffer(sample);
        }

        // Reached whether or not the effect ran, so the sample always goes downstream and the
        // method always returns true.
        this.deliverToDownStream(sample);
        return true;
    }

    /**
     * Null means no videos and counts as success. Otherwise the players of an earlier update are
     * destroyed and replaced. Stops at the first failure, and players already added stay in the
     * list.
     */
    private boolean initVideoPlayers(List videoSegments) {
        if (videoSegments == null) {
            return true;
        } else {
            for (VideoDecodeWrapper player : this.videoPlayers) {
                player.destroy();
            }
            this.videoPlayers.clear();
            Iterator iterator = videoSegments.iterator();

            while (iterator.hasNext()) {
                EffectParams.VideoSegment videoSegment = (EffectParams.VideoSegment) iterator.next();
                if (!this.initVideoPlayer(videoSegment)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * resume() is called before the results are checked. Only a player whose extractor and decoder
     * both started is added to videoPlayers.
     */
    private boolean initVideoPlayer(EffectParams.VideoSegment videoSegment) {
        Logger.i("MergedVideoFilter", "initVideoPlayer videoPath:" + videoSegment.videoPath);
        VideoDecodeWrapper player = new VideoDecodeWrapper(this.mUseForPlayer);
        player.startTimeMs = videoSegment.startTimeMs;
        boolean retval1 = player.initExtractor(videoSegment.videoPath);
        boolean retval2 = player.startDecoder();
        player.resume();
        if (retval1 && retval2) {
            Logger.i("MergedVideoFilter", "initVideoPlayer success:" + videoSegment.videoPath);
            player.initialized.set(true);
            this.videoPlayers.add(player);
            return true;
        } else {
            Logger.e("MergedVideoFilter", "initVideoPlayer error:" + videoSegment.videoPath);
            player.initialized.set(false);
            player.destroy();
            return false;
        }
    }

    // maps the rect to normalized texture coordinates of the source frame
    private void updateTexCoords(int index, Rect2 rect, int width, int height) {
        // Sized from the rects; parseUiConfig drops the buffers whenever it reads new rects.
        if (this.rectVertexBuffers == null) {
            this.rectVertexBuffers = new FloatBuffer[this.rects.length];
        }

        if (this.rectVertexBuffers[index] == null) {
            // Maps pixel edges to the 0..1 range and fills the four corners in the order (x0,y0),
            // (x1,y0), (x0,y1), (x1,y1). Example: rect (360,0,360,640) in a 720x1280 frame gives
            // 0.5,0, 1,0, 0.5,0.5, 1,0.5.
            this.texCoords[0] = (float) rect.x / (float) width;
            this.texCoords[1] = (float) rect.y / (float) height;
            this.texCoords[2] = (float) (rect.x + rect.width) / (float) width;
            this.texCoords[3] = this.texCoords[1];
            this.texCoords[4] = this.texCoords[0];
            this.texCoords[5] = (float) (rect.y + rect.height) / (float) height;
            this.texCoords[6] = this.texCoords[2];
            this.texCoords[7] = this.texCoords[5];
            this.rectVertexBuffers[index] = GlMatrix.createFloatBuffer(this.texCoords);
        }

    }

    /**
     * Every buffer takes the size of rects[0], not of its own rect. Existing buffers are kept when
     * their count matches the rects and that size is unchanged.
     */
    public void initConfigFrameBuffers() {
        if (this.rects != null && this.rects.length != 0) {
            if (this.rects[0] != null) {
                int width = this.rects[0].width;
                int height = this.rects[0].height;
                if (this.frameBuffers != null && this.frameBuffers[0] != null) {
                    if (this.frameBuffers.length == this.rects.length && this.frameBuffers[0].getWidth() == width && this.frameBuffers[0].getHeight() == height) {
                        return;
                    }

                    this.destroyConfigFrameBuffers();
                }

                this.frameBuffers = new FrameBuffer[this.rects.length];

                for (int i = 0; i < this.rects.length; ++i) {
                    this.frameBuffers[i] = new FrameBuffer(width, height);
                }

                PerfTrace.trace("initVideoConfigFrameBuffer end");
            }
        }
    }

    /**
     * Releases every buffer and nulls the array. processMediaSample then skips the effect until
     * initConfigFrameBuffers runs again, and a second call does nothing.
     */
    public void destroyConfigFrameBuffers() {
        if (this.frameBuffers != null) {
            for (int i = 0; i < this.frameBuffers.length; ++i) {
                this.frameBuffers[i].release();
            }

            this.frameBuffers = null;
            PerfTrace.trace("destroyConfigFrameBuffer end");
        }

    }

    /**
     * Pixel rectangle read from uiinfo.conf. x and y are its origin offset within the source
     * frame, and updateTexCoords divides all four values by the frame size.
     */
    public static class Rect2 {
        public int x;
        public int y;
        public int width;
        public int height;

        public Rect2(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
