/*
 * Runs an ElbeDex effect over each camera frame and can feed decoded video clips into it as extra
 * input textures. init builds one-slot input and output region arrays, an external-OES renderer
 * and a reusable FrameData. updateParams reads each parameter's opType bit mask to load or update
 * the effect, rebuild one decoder per segment, store face shapes and messages, and set UI config.
 * Once an effect has loaded, processMediaSample puts the camera frame in input slot 0 and each
 * clip's current frame in the slots after it, then renders into mTexture. It returns true and
 * passes the frame downstream whether or not the effect ran.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import com.elbedex.ElbeDex;
import com.zalsaza.gpuimagefilter.utils.VideoDecodeWrapper;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DecodedVideosFilter extends BaseFilter {

    private static final String TAG = "DecodedVideosFilter";
    /**
     * One decoder per segment, in segment order; the player at list position i feeds
     * inputTextures[i + 1].
     */
    private List<VideoDecodeWrapper> videoPlayers;
    /**
     * Slot 0 is the camera frame; initVideoPlayers resizes this array to the segment count plus
     * one.
     */
    ElbeDex.Region[] inputTextures = null;
    ElbeDex.Region[] outputTextures = null;
    private TextureRenderer oesRenderer = null;
    /**
     * Set only by loadEffect; while false, processMediaSample skips all effect rendering.
     */
    private boolean effectReady = false;

    /**
     * Reused every frame; a non-null faceShapes array is what makes processMediaSample call
     * prepareFrameData.
     */
    private ElbeDex.FrameData frameParams = null;

    @Override
    public void init(Context context, int outWidth, int outHeight, boolean usePadding, int key) {
        PerfTrace.trace("init start");
        super.init(context, outWidth, outHeight, usePadding, key);
        PerfTrace.trace("init end");
        Logger.debug(TAG, "init outputWidth=" + outWidth + " outputHeight=" + outHeight);
        videoPlayers = new ArrayList<>();
        inputTextures = new ElbeDex.Region[]{new ElbeDex.Region()};
        outputTextures = new ElbeDex.Region[]{new ElbeDex.Region()};
        oesRenderer = new TextureRenderer();
        // Decoder output is sampled as an external OES texture and drawn into each player's 2D
        // videoTexture, which the effect then reads as GL_TEXTURE_2D.
        oesRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        frameParams = new ElbeDex.FrameData();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void destroy() {
        PerfTrace.trace("destroy start");
        super.destroy();
        PerfTrace.trace("destroy end");
        for (VideoDecodeWrapper player : videoPlayers) {
            player.destroy();
        }
        if (oesRenderer != null) {
            oesRenderer.releaseProgramManager();
        }
        // A value of -1 means no effect is held; resetting it stops a second destroy from
        // releasing the same effect twice.
        if (mFilterId != -1) {
            ElbeDex.destroyEffect(mOFContext, mFilterId);
            mFilterId = -1;
        }
        PerfTrace.trace("destroy end");
        Logger.debug(TAG, "destroy");
    }

    @Override
    protected void updateParams() {
        // Entries are handled one after another and each overwrites mOPType, so the last entry's
        // mask is the one left stored.
        Iterator<Map.Entry<Integer, FilterInfo>> iterator = mFilterInfo.parameters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, FilterInfo> pair = iterator.next();
            // Every value is cast to this type, so any other FilterInfo subclass throws
            // ClassCastException.
            PressedDecodedVideoFilterParameter param = (PressedDecodedVideoFilterParameter) pair.getValue();
            mOPType = param.opType;

            if ((mOPType & 0x10) > 0) {
                mFilterMessageCallbackRef = param.filterMessageCallbackRef;
            }

            // Bits are tested independently; for example opType 0x41 loads the effect and then
            // rebuilds the video players in the same pass.
            if ((mOPType & 1) > 0) {
                loadEffect(param);
            }
            if ((mOPType & 0x40) > 0) {
                initVideoPlayers(param.segments);
            }
            if ((mOPType & 8) > 0) {
                if (null != param.frameState) {
                    // Shapes reset to an empty array first, so frames with no tracked points still
                    // call prepareFrameData, just with zero faces.
                    frameParams.faceShapes = new ElbeDex.FaceShape[0];
                    if (param.frameState != null && param.frameState.frameInfo != null && param.frameState.pointCount > 0) {
                        frameParams.faceShapes = param.frameState.frameInfo.faceShapes;
                    }

                }
                // Messages are cached only when the list is non-empty.
                if (param.filterMessages.size() > 0) {
                    cacheFilterMessageInfo(param.filterMessages);
                }
            }
            if ((param.opType & 2) > 0) {
                setFilterUIConf(param.uiConf);
            }
            Logger.debug(TAG, "updateParams mOPType:" + mOPType);
        }
    }
    private void loadEffect(PressedDecodedVideoFilterParameter param) {
        if (null != param.effectPath) {
            Logger.debug(TAG, "updateParamPath mEffectPath:" + param.effectPath);
            // The effect file's directory is passed as the resource path, e.g. "a/b/fx.json" gives
            // "a/b"; a path without '/' is rejected and leaves effectReady as it was.
            int idx = param.effectPath.lastIndexOf("/");
            if (idx < 0) {
                Logger.e(TAG, "DecodedVideoFilter_backup param is invalid:" + param.effectPath + ",just return!!!");
                return;
            }
            String imagePath = param.effectPath.substring(0, idx);
            // An id of zero or below means no effect exists yet, so the first call creates one and
            // later calls update that same id in place.
            if (mFilterId <= 0) {
                mFilterId = ElbeDex.createEffectFromFile(mOFContext, param.effectPath, imagePath);
                // A failed create leaves mFilterId at or below zero, so the next load attempts
                // creation again.
                if (mFilterId <= 0) {
                    Logger.e(TAG, "createEffectFromFile failed.just return");
                    effectReady = false;
                    return;
                }
            } else {
                ElbeDex.updateEffectFromFile(mOFContext, mFilterId, param.effectPath, imagePath);
            }
            registerOFCallbackMsg();
            effectReady = true;
        } else {
            // A null path stops rendering but keeps the current effect id for a later update.
            effectReady = false;
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample frame, Object ext) {
        if (effectReady) {
            processSendMessage(frame.mTimestampMs);
            if (frameParams.faceShapes != null) {
                ElbeDex.prepareFrameData(mOFContext, mOutputWidth, mOutputHeight, frameParams);
            }

            // 特效实际纹理
            inputTextures[0].format = GLES20.GL_RGBA;
            inputTextures[0].width = frame.mWidth;
            inputTextures[0].height = frame.mHeight;
            inputTextures[0].target = GLES20.GL_TEXTURE_2D;
            inputTextures[0].textureId = frame.mTextureId;
            // 视频素材纹理
            if (videoPlayers.isEmpty()) {
                ElbeDex.seekEffectAnimation(mOFContext, mFilterId, (int)frame.mTimestampMs);
            }
            // Starts at 1 because slot 0 holds the camera frame.
            int index = 1;
            for (VideoDecodeWrapper player : videoPlayers) {
                inputTextures[index].format = GLES20.GL_RGBA;
                inputTextures[index].width = player.videoWidth;
                inputTextures[index].height = player.videoHeight;
                inputTextures[index].target = GLES20.GL_TEXTURE_2D;
                // The window is inclusive at both ends; outside it the slot is marked with -1.
                if (frame.mTimestampMs >= player.startTimeMs && frame.mTimestampMs <= player.endTimeMs) {
                    // Example: a sample at 5300 ms for a clip starting at 5000 ms gives 300 ms;
                    // with the decoder at 240 ms, frames are decoded until one is past 300 ms.
                    long yyVideoMs = frame.mTimestampMs - player.startTimeMs;
                    long localVideoMs = player.bufferInfo.presentationTimeUs / 1000L;
                    int textureId = -1;

                    // textureId ends as the last frame decoded here, or -1 if the decoder was
                    // already ahead or produced nothing.
                    while (yyVideoMs >= localVideoMs) {
                        textureId = player.decodeFrame();
                        if (textureId != -1) {
                            localVideoMs = player.bufferInfo.presentationTimeUs / 1000L;
                        } else {
                            break;
                        }
                    }
                    ElbeDex.seekEffectAnimation(mOFContext, mFilterId, (int)frame.mTimestampMs);
                    // 特效时间戳和本地video时间戳相差超过1s时重新seek
                    if (Math.abs(yyVideoMs - localVideoMs) > 1000) {
                        textureId = player.seek(yyVideoMs);
                    }
                    // With no new frame the slot keeps the texture id it already held, so the
                    // effect reuses that frame.
                    if (-1 != textureId) {
                        player.videoTexture.bind();
                        oesRenderer.drawTexture(textureId, GlMatrix.VERTEX_COORDS_BUFFER, 2, GlMatrix.TEXTURE_COORDS_BUFFER, 2, GlMatrix.IDENTITY_MATRIX, player.transformMatrix, false);
                        // The transform is reset to IDENTITY_MATRIX after drawing, so the next draw
                        // does not reuse it unless it is set again.
                        System.arraycopy(GlMatrix.IDENTITY_MATRIX, 0, player.transformMatrix, 0, player.transformMatrix.length);
                        player.videoTexture.unbind();
                        inputTextures[index].textureId = player.videoTexture.getTextureId();
                    }
                } else {
                    inputTextures[index].textureId = -1;
                }

                ++index;
            }

            // OF渲染目标纹理
            outputTextures[0].format = GLES20.GL_RGBA;
            outputTextures[0].width = mOutputWidth;
            outputTextures[0].height = mOutputHeight;
            outputTextures[0].target = GLES20.GL_TEXTURE_2D;
            // The effect renders into this filter's own texture, which drawToFrameBuffer then
            // draws.
            outputTextures[0].textureId = mTexture.getTextureId();

            // 开始渲染
            ElbeDex.applyFrame(mOFContext, mFilterId, inputTextures, outputTextures);
            super.drawToFrameBuffer(frame);
        }

        // 将输出纹理作用于下个filter
        deliverToDownStream(frame);
        return true;
    }

    private boolean initVideoPlayer(PressedDecodedVideoFilterParameter.Segment segment) {

        Logger.debug(TAG, "initVideoPlayer videoPath:" + segment.label);

        final VideoDecodeWrapper player = new VideoDecodeWrapper(mUseForPlayer);
        // The segment's timeMs becomes the clip's start on the sample timeline.
        player.startTimeMs = segment.timeMs;
        boolean isInit = player.initExtractor(segment.label);
        // The decoder start is attempted even if the extractor failed; the texture is created
        // either way and a failed player destroys it.
        boolean isStart = player.startDecoder();

        player.initVideoTexture();

        if (isInit && isStart) {
            Logger.debug(TAG, "initVideoPlayer success:" + segment.label);
            player.initialized.set(true);
            // Only players that started successfully are added, keeping list order equal to
            // segment order.
            videoPlayers.add(player);
            return true;
        } else {
            Logger.e(TAG, "initVideoPlayer error:" + segment.label);
            player.initialized.set(false);
            player.destroy();
            return false;
        }
    }

    private boolean initVideoPlayers(List<PressedDecodedVideoFilterParameter.Segment> segments) {
        // Regions are rebuilt from new objects, discarding texture ids left over from earlier
        // clips.
        inputTextures = new ElbeDex.Region[segments.size() + 1];
        for (int i = 0; i < segments.size() + 1; ++i) {
            inputTextures[i] = new ElbeDex.Region();
        }
        outputTextures = new ElbeDex.Region[1];
        outputTextures[0] = new ElbeDex.Region();

        // Old decoders are released before new ones are created.
        if (videoPlayers != null) {
            for (VideoDecodeWrapper player : videoPlayers) {
                player.destroy();
            }
            videoPlayers.clear();
        }

        for (PressedDecodedVideoFilterParameter.Segment segment : segments) {
            // Stops at the first failing segment; players already built stay in use.
            if (!initVideoPlayer(segment)) {
                return false;
            }
        }

        return true;
    }
}
