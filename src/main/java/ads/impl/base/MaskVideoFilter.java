/*
 * Runs a mask effect that mixes the live camera texture with regions cut from a decoded video, all
 * through the native ElbeDex effect. updateParams hands parameters to loadEffect, which reads
 * uiinfo.conf beside the effect file to get the video path, one rectangle per slot and the camera
 * slot. It then creates or updates the native effect, sizes one offscreen framebuffer per slot and
 * opens the video. Each processMediaSample moves the decoder to the wall-clock time since
 * startTime, crops every video slot into its framebuffer, puts the camera texture in the camera
 * slot and passes all regions to ElbeDex.applyFrame. Effect messages handled in doOFCallbackMsg
 * play a sound or seek or stop the video, sharing isPlaying, startTime and lastTextureId with the
 * per-frame path.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.elbedex.ElbeDex;
import com.zalsaza.gpuimagefilter.utils.SoundConfig;
import com.zalsaza.gpuimagefilter.utils.VideoDecodeWrapper;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaskVideoFilter extends BaseFilter
{
    private static final String TAG = "MaskVideoFilter";
    
    /**
     * Read from the effect's own directory by parseUiConfig.
     */
    private static final String CONFIG_FILE_NAME = "uiinfo.conf";
    
    private static final String KEY_VIDEO_CONFIG = "videoConfig";
    private static final String KEY_MERGED_VIDEO = "mergedVideo";
    private static final String KEY_CAMERA_INDEX = "cameraIndex";
    private static final String KEY_URL = "url";
    private static final String KEY_RECT = "rect";
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    
    /**
     * updateParams tests this bit in each parameter's opType to decide whether loadEffect runs.
     */
    public static final int OP_PARAM = 1;
    public static final int OP_CALLBACK = 2;
    
    /**
     * A pixel rectangle in source-video coordinates; computeRectCoords divides it by the video
     * texture size, while the camera slot's rect spans the full output size.
     */
    public static class VideoRect
    {
        public int rectX = 0;
        public int rectY = 0;
        public int rectWidth = 0;
        public int rectHeight = 0;
        
        public VideoRect(int x,int y,int w,int h)
        {
            this.rectX = x;
            this.rectY = y;
            this.rectWidth = w;
            this.rectHeight = h;
        }
    }
    
    /**
     * Zero-based camera slot, taken as the config's cameraIndex minus one, so a config value of 0
     * gives -1 and no camera slot at all.
     */
    private int cameraTrackIndex = 0;
    /**
     * Built as effect directory plus the config's url; while null or empty, no video player is
     * opened.
     */
    public String mergedVideoPath;
    private String effectPath;
    private MediaPlayer mediaPlayer = null;
    /**
     * Set only after the native effect was created or updated; gates the multi-region path in
     * processMediaSample.
     */
    private boolean m_filterReady = false;
    private int m_configWidth = 0;
    private int m_configHeight = 0;
    /**
     * One region per slot, allocated in parseUiConfig and refilled every frame.
     */
    ElbeDex.Region[] inputTextures = null;
    ElbeDex.Region[] outputTextures = { new ElbeDex.Region() };
    private VideoRect[] rects = null;
    private FrameBuffer[] configFrameBuffers = null;
    private FloatBuffer[] newTextureBuffers = null;
    private VideoDecodeWrapper videoPlayer = null;
    private String videoPlayerPath = null;
    /**
     * Texture of the most recently decoded frame, reused on frames where no newer frame is due.
     */
    private int lastTextureId = -1;
    private boolean isPlaying = false;
    /**
     * Wall-clock millis that corresponds to video time zero; seekVideo sets it to now minus the
     * seek time.
     */
    private long startTime = 0L;
    private Listener listener = null;
    /**
     * Scratch array that computeRectCoords overwrites for each slot.
     */
    private float[] coords = {0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f};
    private ElbeDex.FrameData m_inputFrame = null;
    private TextureRenderer renderer = null;
    
    /**
     * Records the configured size so updateSize can skip a rebuild when the first rect already
     * matches, and replaces the renderer after releasing the old one's programs.
     */
    @Override
    public void init(Context context, int textureWidth, int textureHeight,boolean needRenderToTexture,int ofContext)
    {
        PerfTrace.trace("init start");
        super.init(context, textureWidth, textureHeight,needRenderToTexture, ofContext);
        m_configWidth = textureWidth;
        m_configHeight = textureHeight;

        PerfTrace.trace("init end");
        Logger.info(TAG, "init outputWidth=" + textureWidth + " outputHeight=" + textureHeight);
        m_inputFrame = new ElbeDex.FrameData();
        if (renderer != null)
        {
            renderer.releaseProgramManager();
        }
        renderer = new TextureRenderer();
        // The decoder outputs an external OES texture, so the renderer must sample that target
        // rather than GL_TEXTURE_2D.
        renderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
    
    /**
     * Returns true at once when the current player already plays this path; otherwise destroys it,
     * then opens the file, starts the decoder and pauses, recording the result in the wrapper's
     * initialized flag.
     */
    private boolean initVideoPlayer(String videoPath)
    {
        boolean ret = false;
        // Must be set before the wrapper is built, since its constructor receives this value.
        mUseForPlayer = true;
        // An existing player is reused only while it plays the same path. A different video
        // replaces it.
        if (videoPlayer != null)
        {
            if (videoPath.equals(videoPlayerPath))
            {
                return true;
            }
            videoPlayer.destroy();
            videoPlayer = null;
        }
        
        Logger.info(TAG, "initVideoPlayer videoPath:" + videoPath);
        videoPlayer = new VideoDecodeWrapper(mUseForPlayer);
        videoPlayerPath = videoPath;
        
        ret = videoPlayer.initExtractor(videoPath);
        // both steps always run, even when opening failed
        ret = (ret & videoPlayer.startDecoder());
        // Paused straight after start so the video does not advance until seekVideo marks it
        // playing and processMediaSample drives decoding.
        videoPlayer.pause();
        if (ret)
        {
            Logger.info(TAG, "initVideoPlayer success:" + videoPath);
            videoPlayer.initialized.set(true);
        } else
        {
            Logger.error(TAG, "initVideoPlayer error:" + videoPath);
            videoPlayer.initialized.set(false);
        }
        
        return ret;
    }
    
    
    @Override
    public void restart()
    {
        // Clearing isPlaying makes later frames carry no video texture until seekVideo runs again.
        super.restart();
        isPlaying = false;
    }

    @Override
    @TargetApi(16)
    public void destroy()
    {
        PerfTrace.trace("destroy start");
        super.destroy();
        PerfTrace.trace("destroy end");
        // Framebuffers and the renderer go after the base destroy; the native effect is destroyed
        // last and its id reset to -1 so restoreAction and loadEffect treat it as absent.
        destroyConfigFrameBuffers();
        if(renderer != null)
        {
            renderer.releaseProgramManager();
            renderer = null;
        }
        
        if (mFilterId != -1)
        {
            ElbeDex.destroyEffect(mOFContext, mFilterId);
            mFilterId = -1;
        }
        
        PerfTrace.trace("destroy end");
        Logger.info(TAG, "destroy");
    }
    
    @Override
    protected void clearAction()
    {
        // Drops both the sound player and the decoder; leaving videoPlayer null is what lets
        // restoreAction reopen the video later.
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        isPlaying = false;
        if(videoPlayer != null)
        {
            videoPlayer.destroy();
            videoPlayer = null;
        }
    }
    
    @Override
    protected void restoreAction()
    {
        super.restoreAction();
        // Reopens only when a native effect still exists and the decoder was dropped by
        // clearAction.
        if (videoPlayer == null && mFilterId != -1)
        {
            openMaskVideo(effectPath);
        }
    }
    
    /**
     * Rebuilds the base filter at the first rect's size when it differs from the configured size,
     * e.g. a 360x640 rect with a 720x1280 configuration reinitialises at 360x640; framebuffer
     * reuse is switched off around the rebuild.
     */
    private void updateSize(int width, int height) {
        if (width == m_configWidth && height ==m_configHeight) {
            return;
        }
        setFrameBufferReuse(false);
        super.destroy();
        init(mContext, width, height, false, mOFContext);
        setFrameBufferReuse(true);
    }
    
    @Override
    protected void updateParams()
    {
        // Each entry overwrites mOPType and its bits are tested independently, so one parameter
        // can trigger several actions in this fixed order: callback reference, effect load, video
        // seek, animation seek.
        for (Map.Entry<Integer, FilterInfo> filterInfo : mFilterInfo.parameters.entrySet())
        {
            PressedMaskVideoFilterParameter param = (PressedMaskVideoFilterParameter)filterInfo.getValue();
            mOPType = param.opType;
            if((mOPType & 0x10) > 0) {
                mFilterMessageCallbackRef = param.filterMessageCallbackRef;
            }
            if((mOPType & OP_PARAM) > 0) {
                loadEffect(param);
            }
            if ((mOPType & 0x100) != 0)
            {
                // maskMode is passed through as the seek time in milliseconds.
                seekVideo(param.maskMode);
            }
            if ((mOPType & 0x40) != 0) {
                ElbeDex.seekEffectAnimation(mOFContext, mFilterId, param.seekTimeOffset);
            }
        }
    }
    
    /**
     * A null path marks the filter not ready. The path must contain a slash, because its directory
     * holds uiinfo.conf and the effect's resources. parseUiConfig runs first since the
     * framebuffers are sized from the rects it fills, and openMaskVideo runs last since it needs
     * mergedVideoPath.
     */
    public void loadEffect(PressedMaskVideoFilterParameter param) {
        if (param.maskEffectPath != null) {
            effectPath = param.maskEffectPath;
            
            Logger.info(TAG, "updateParamPath mEffectPath:" + param.maskEffectPath );
            int lastSlashIndex = param.maskEffectPath.lastIndexOf("/");
            if(lastSlashIndex < 0)
            {
                Logger.error(TAG, "MergedVideoFilter_backup param is invalid:" + param.maskEffectPath + ",just return!!!");
                return ;
            }

            String directory = param.maskEffectPath.substring(0,lastSlashIndex);
            parseUiConfig(directory);
            // An id of zero or below means no effect yet, so one is created; otherwise the
            // existing effect is updated in place.
            if (mFilterId <= 0) {
                mFilterId = ElbeDex.createEffectFromFile(mOFContext, param.maskEffectPath, directory);
                if(mFilterId <= 0)
                {
                    Logger.error(TAG, "createEffectFromFile failed.just return");
                    // On failure the method returns before framebuffers, callback registration and
                    // video opening, leaving the filter not ready.
                    m_filterReady = false;
                    return ;
                }
            } else {
                ElbeDex.updateEffectFromFile(mOFContext, mFilterId, param.maskEffectPath, directory);
            }
            
            initConfigFrameBuffers();
            
            m_filterReady = true;
            // Registration routes the effect's messages to doOFCallbackMsg.
            registerOFCallbackMsg();
            
            openMaskVideo(effectPath);

        } else {
            m_filterReady = false;
        }
    }
    
    
    @Override
    protected void doOFCallbackMsg(int what, String customContent) {
        try
        {
            JSONObject jsonObj = new JSONObject(customContent);
            int msgId = jsonObj.getInt("id");
            switch(msgId)
            {
            case 1:
                String sound = jsonObj.getString(SoundConfig.soundFileKey);
                int index = effectPath.lastIndexOf("/");
                if(index < 0) return;
                
                String videoPath = effectPath.substring(0, index) + "/" + sound;
                
                if (mediaPlayer == null)
                {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnPreparedListener(preparedListener);
                }

                // Reset returns a reused player to its idle state so it accepts a new data source;
                // playback starts later in preparedListener.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepareAsync();
                break;
            case 2:
                seekVideo(0);
                break;
            case 3:
                stopMask();
                break;
            case 4:
                int timeStamp = jsonObj.getInt("timestamp");
                if(timeStamp < 0)
                {
                    stopMask();
                }
                else
                {
                    seekVideo(timeStamp);
                }
                
                if(listener != null)
                {
                    listener.onFrameReached();
                }
                break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the whole file as JSON, using videoConfig.cameraIndex, videoConfig.mergedVideo.url and
     * the rect array under videoConfig.mergedVideo.videoConfig. Example: two rects and cameraIndex
     * 2 give cameraTrackIndex 1 and three slots, where slot 0 takes rect 0, slot 1 is the camera
     * and slot 2 takes rect 1.
     */
    private void parseUiConfig(String directory)
    {
        String configPath = directory + "/" + CONFIG_FILE_NAME;
        try
        {
            FileInputStream configInfo = new FileInputStream(configPath);
            InputStreamReader inputStreamReader = null;
            inputStreamReader = new InputStreamReader(configInfo, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            
            try
            {
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                {
                    while ((line = reader.readLine()) != null)
                    {
                        stringBuilder.append(line);
                    }
                }
                
                JSONObject config = new JSONObject(stringBuilder.toString());
                JSONObject videoConfig = config.getJSONObject(KEY_VIDEO_CONFIG);
                JSONObject mergedVideo = videoConfig.getJSONObject(KEY_MERGED_VIDEO);
                JSONArray rectArray = mergedVideo.getJSONObject(KEY_VIDEO_CONFIG).getJSONArray(KEY_RECT);
                cameraTrackIndex = videoConfig.getInt(KEY_CAMERA_INDEX) - 1;
                mergedVideoPath = directory + "/" + mergedVideo.getString(KEY_URL);
                
                // the camera track takes one extra slot besides the configured rects
                int realRectArrayLength = rectArray.length() + (cameraTrackIndex >= 0 ? 1 : 0);
                rects = new VideoRect[realRectArrayLength];
                
                for(int i = 0; i < realRectArrayLength; ++i)
                {
                    if(i != cameraTrackIndex)
                    {
                        // Slots after the camera slot read one entry back, because the camera has
                        // no entry of its own in the rect array. Without a camera slot (-1) the
                        // slots map one to one.
                        JSONObject rect = rectArray.getJSONObject(cameraTrackIndex >= 0 && i > cameraTrackIndex ? i - 1 : i);
                        
                        int rectX = rect.getInt(KEY_X);
                        int rectY = rect.getInt(KEY_Y);
                        int rectWidth = rect.getInt(KEY_WIDTH);
                        int rectHeight = rect.getInt(KEY_HEIGHT);
                        
                        rects[i] = new VideoRect(rectX, rectY, rectWidth, rectHeight);
                    }
                    else
                    {
                        JSONObject rect = rectArray.getJSONObject(0);
                        int rectWidth = rect.getInt(KEY_WIDTH);
                        int rectHeight = rect.getInt(KEY_HEIGHT);
                        
                        // The camera slot always starts at the origin and spans the filter's
                        // output size.
                        rects[i] = new VideoRect(0, 0, mOutputWidth, mOutputHeight);
                    }
                    
                    Logger.info(TAG, "i:" + i + ", rect:(" + rects[i].rectX + "," + rects[i].rectY + "," + rects[i].rectWidth + "," + rects[i].rectHeight + ")");
                }
                
                
            } catch (Exception e)
            {
                // The parse error is logged and swallowed; the region setup below still runs from
                // whatever rects holds, which may be a previous config's.
                Logger.error(TAG, "parse filter config exception:" + e.getMessage());
            }
            
            // One input region per slot; the base filter is then resized to the first slot's size
            // via updateSize.
            if(rects != null && rects.length > 0 && rects[0] != null)
            {
                inputTextures = new ElbeDex.Region[rects.length];
                for(int i = 0; i < rects.length; ++i)
                {
                    inputTextures[i] = new ElbeDex.Region();
                }
                outputTextures = new ElbeDex.Region[1];
                outputTextures[0] = new ElbeDex.Region();
                
                
                updateSize(rects[0].rectWidth, rects[0].rectHeight);
            }
            
            configInfo.close();
            inputStreamReader.close();
            reader.close();
        } catch (Exception e)
        {
            Logger.error(TAG, "parse filter config exception:" + e.getMessage());
        }
    }
    
    
    /**
     * Starts the sound once asynchronous preparation ends, but only if the player was not released
     * meanwhile.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            if(mediaPlayer != null)
                mediaPlayer.start();
        }
    };
    /**
     * Video time is the wall-clock offset from startTime. Frames are decoded while that offset is
     * at or past the current frame's time, so with an offset of 1000 ms and a frame at 960 ms
     * decoding continues until a frame later than 1000 ms. An offset past the duration sets
     * isStop, and playback resets only after this frame is delivered.
     */
    @Override
    public boolean processMediaSample(YYMediaSample mediaSample, Object obj)
    {
        m_inputFrame.audioData = mediaSample.mAudioFrameData;
        m_inputFrame.audioData.volume = mediaSample.mRecordAudioVolume;
        int width = mOutputWidth;
        int height = mOutputHeight;
        
        boolean isStop = false;
        if (m_inputFrame != null && m_inputFrame.faceShapes != null)
        {
            // Native frame data is prepared only when face shapes are present.
            ElbeDex.prepareFrameData(mOFContext, width, height, m_inputFrame);
        }
        
        if(isPlaying)
        {
            int newtextureId = lastTextureId;
            long nowTime = System.currentTimeMillis();
            long nowTimeOffset = nowTime - startTime;
            
            // The decoder reports presentation time in microseconds; dividing by 1000 puts it in
            // the same millisecond scale as nowTimeOffset.
            long curPlayTime = videoPlayer.bufferInfo.presentationTimeUs/1000;
            
            if(nowTimeOffset > videoPlayer.durationUs/1000)
            {
                isStop = true;
            }
            else
            {
                while(nowTimeOffset >= curPlayTime)
                {
                    newtextureId = videoPlayer.decodeFrame();
                    
                    // -1 means no frame was produced, so catching up stops here.
                    if(newtextureId==-1)
                    {
                        break;
                    }
                    curPlayTime = videoPlayer.bufferInfo.presentationTimeUs/1000;
                }
                
                // too far from the wall clock: jump instead of decoding frame by frame
                if(Math.abs(nowTimeOffset - curPlayTime)>1000)
                {

                    newtextureId = videoPlayer.seek(nowTimeOffset);
                }
                // When decoding broke on -1, this stores -1 and the frame carries no video
                // texture.
                lastTextureId = newtextureId;
                
            }
            if(lastTextureId != -1)
            {
                mediaSample.mExtraTextureId = lastTextureId;
                mediaSample.mExtraTextureWidth = videoPlayer.videoWidth;
                mediaSample.mExtraTextureHeight = videoPlayer.videoHeight;
            }
        }
        else
        {
            mediaSample.mExtraTextureId = -1;
            mediaSample.mExtraTextureWidth = 0;
            mediaSample.mExtraTextureHeight = 0;
        }
        
        ElbeDex.Region[] inputRegions = null;
        // The multi-region path needs a ready effect, parsed rects, framebuffers and a sized video
        // texture; otherwise the effect gets a single region holding the camera texture.
        if (m_filterReady && rects != null && configFrameBuffers != null &&
                mediaSample.mExtraTextureId != -1 && mediaSample.mExtraTextureWidth > 0 && mediaSample.mExtraTextureHeight > 0) {
            
            int oesWidth = mediaSample.mExtraTextureWidth;
            int oesHeight = mediaSample.mExtraTextureHeight;
            
            for(int i = 0; i < rects.length; ++i)
            {
                if(cameraTrackIndex != i)
                {
                    inputTextures[i].format = GLES20.GL_RGBA;
                    inputTextures[i].width = rects[i].rectWidth;
                    inputTextures[i].height = rects[i].rectHeight;
                    inputTextures[i].target = GLES20.GL_TEXTURE_2D;
                    // The slot's crop of the OES video texture is drawn into its own framebuffer,
                    // whose texture then becomes that slot's input.
                    configFrameBuffers[i].bind();
                    computeRectCoords(i, rects[i], oesWidth, oesHeight);
                    renderer.drawTexture(mediaSample.mExtraTextureId,
                            GlMatrix.VERTEX_COORDS_BUFFER, 2, newTextureBuffers[i],2,
                            GlMatrix.IDENTITY_MATRIX, GlMatrix.IDENTITY_MATRIX, false);
                    configFrameBuffers[i].unbind();
                    
                    inputTextures[i].textureId = configFrameBuffers[i].getTextureId(); 
                } 
                else 
                {
                    inputTextures[i].format = GLES20.GL_RGBA;
                    // The camera slot takes the sample's own texture at output size instead of a
                    // crop.
                    inputTextures[i].textureId = mediaSample.mTextureId; 
                    inputTextures[i].width = mOutputWidth;
                    inputTextures[i].height = mOutputHeight;
                    inputTextures[i].target = GLES20.GL_TEXTURE_2D;
                }
            }
            inputRegions = inputTextures;
        } 
        else
        {
            inputRegions = new ElbeDex.Region[1];
            inputRegions[0] = new ElbeDex.Region();
            inputRegions[0].format = GLES20.GL_RGBA;
            inputRegions[0].textureId = mediaSample.mTextureId;
            inputRegions[0].width = mOutputWidth;
            inputRegions[0].height = mOutputHeight;
            inputRegions[0].target = GLES20.GL_TEXTURE_2D;
        }
        
        // The output size follows the first input region, which is rect 0's size on the
        // multi-region path or the output size on the fallback.
        outputTextures[0].format = GLES20.GL_RGBA;
        outputTextures[0].width = inputRegions[0].width;
        outputTextures[0].height = inputRegions[0].height;
        outputTextures[0].target = GLES20.GL_TEXTURE_2D;
        
        outputTextures[0].textureId = mTexture.getTextureId();

        ElbeDex.applyFrame(mOFContext, mFilterId, inputRegions, outputTextures);
        
        super.drawToFrameBuffer(mediaSample);
        
        
        // The extra texture is cleared and the size set to output before delivery, so stages
        // downstream never receive the video texture.
        mediaSample.mExtraTextureId = -1;
        mediaSample.mWidth = mOutputWidth;
        mediaSample.mHeight = mOutputHeight;
        deliverToDownStream(mediaSample);
        
        // Restarting after delivery keeps the final frame in the output.
        if(isStop)
        {
            restart();
        }

        return true;
    }
    
    /**
     * Turns a pixel rect into normalised texture coordinates ordered top-left, top-right,
     * bottom-left, bottom-right. Example: x=100, y=200, w=300, h=400 in a 1000x1000 video give u
     * from 0.1 to 0.4 and v from 0.2 to 0.6.
     */
    private void computeRectCoords(int index, VideoRect rect, int previewWidth, int previewHeight) {
        if (newTextureBuffers == null || newTextureBuffers.length < rects.length) {
            // Sized from the current rect count, and regrown when a later config has more rects.
            newTextureBuffers = new FloatBuffer[rects.length];
        }
        float[] textureCords = coords;
        textureCords[0] = rect.rectX / (float) previewWidth;
        textureCords[1] = rect.rectY / (float) previewHeight;
        textureCords[2] = (rect.rectX + rect.rectWidth) / (float) previewWidth;
        textureCords[3] = textureCords[1];
        textureCords[4] = textureCords[0];
        textureCords[5] = (rect.rectY + rect.rectHeight) / (float) previewHeight;
        textureCords[6] = textureCords[2];
        textureCords[7] = textureCords[5];
        // Each slot keeps its own buffer, built from the shared scratch array.
        newTextureBuffers[index] = GlMatrix.createFloatBuffer(textureCords);
    }
    
    /**
     * Allocates one framebuffer per slot, the camera slot included, all sized from the first rect.
     */
    public void initConfigFrameBuffers()
    {
        if (rects == null || rects.length == 0 || rects[0] == null)
        {
            return;
        }
        
        int rectWidth = rects[0].rectWidth;
        int rectHeight = rects[0].rectHeight;
        
        // Existing buffers are kept when their count matches the rects and their size matches the
        // first rect. Anything else rebuilds the whole set.
        if (configFrameBuffers != null && configFrameBuffers[0] != null)
        {
            // Existing buffers are kept only when their count matches the slots and their size
            // matches the first rect; anything else rebuilds the whole set.
            if (configFrameBuffers.length == rects.length &&
                    configFrameBuffers[0].getWidth() ==  rectWidth &&
                    configFrameBuffers[0].getHeight() == rectHeight)
            {
                return;
            }
            
            //size not suitable
            destroyConfigFrameBuffers();
        }
        
        configFrameBuffers = new FrameBuffer[rects.length];
        for(int i = 0; i < rects.length; ++i)
        {
            configFrameBuffers[i] = new FrameBuffer(rectWidth, rectHeight);
        }
        
        PerfTrace.trace("initVideoConfigFrameBuffer end");
    }
    
    /**
     * Releases every buffer and nulls the array, after which processMediaSample falls back to the
     * single camera region.
     */
    public void destroyConfigFrameBuffers()
    {
        if(configFrameBuffers != null)
        {
            for(int i = 0; i < configFrameBuffers.length; ++i)
            {
                configFrameBuffers[i].release();
            }
            
            configFrameBuffers = null;
            PerfTrace.trace("destroyConfigFrameBuffer end");
        }
    }

    /**
     * Notified after each id 4 effect message, whether it seeked or stopped.
     */
    public interface Listener
    {
        void onFrameReached();
    }
    
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }
    
    /**
     * The argument is only logged; the player opens mergedVideoPath and playback stays off until
     * seekVideo.
     */
    private void openMaskVideo(String newDir)
    {
        isPlaying = false;
        Logger.info(TAG, "OpenMaskVideo:" + newDir);
        if(!TextUtils.isEmpty(mergedVideoPath))
        {
            initVideoPlayer(mergedVideoPath);
        }
        
        restart();
    }
    
    /**
     * Reuses or opens the player, seeks, then backdates startTime so the wall-clock offset equals
     * the seek time. Example: a seek to 500 at now 10000 gives startTime 9500, and a frame 20 ms
     * later sees an offset of 520. isPlaying becomes true only when a player exists.
     */
    private void seekVideo(long time)
    {
        if(!TextUtils.isEmpty(mergedVideoPath))
        {
            initVideoPlayer(mergedVideoPath);
        }
        if(videoPlayer != null)
        {
            videoPlayer.seek(time);
        }
        isPlaying = videoPlayer != null;
        startTime = System.currentTimeMillis() - time;
    }
    
    /**
     * Only clears the flag; the decoder stays open so a later seek resumes without reopening the
     * file.
     */
    private void stopMask()
    {
        isPlaying = false;
    }
}
