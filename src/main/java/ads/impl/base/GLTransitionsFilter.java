/*
 * Blends a transition between consecutive video clips into each frame of the render pipeline.
 * Parameters supply the transition list, per-clip crop rectangles and two kinds of effect:
 * GLTransitionRenderer shaders and ElbeDex effects loaded from files. Time ranges then build a
 * MediaExtractorCompositor over the span just past each clip's end, plus a TransitionVideoDecoder
 * that reads from it. For each sample, processMediaSample picks the clip by timestamp, computes
 * the transition's progress, pulls the matching decoded frame, crops it into a 2D texture and
 * blends it with the sample's texture. Seeks run on a background thread that shares the decoder,
 * the pending seek texture and the seek counter with the render path under one lock; init must run
 * before any other call.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elbedex.ElbeDex;
import com.zalsaza.api.config.SdkConfig;
import com.zalsaza.common.CommonConfig;
import com.zalsaza.gpuimagefilter.utils.FilterHelper;
import com.zalsaza.gpuimagefilter.utils.GLTransitionRenderer;
import com.zalsaza.gpuimagefilter.utils.TransitionVideoDecoder;
import com.zalsaza.svplayer.MediaExtractor;
import com.zalsaza.svplayer.MediaExtractorCompositor;
import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.toolbox.video.VideoModeUtils;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Transition indices follow clip boundaries: entry i of transitionInfos is drawn while clip i+1
 * plays, using decoded frames from just past the end of clip i as the first texture.
 */
public class GLTransitionsFilter extends TransitionSourceFilter
{

	/**
	 * Samples an external OES texture at the interpolated coordinate and writes the colour
	 * unchanged.
	 */
	private static final String oesFragmentShader =
			"#extension GL_OES_EGL_image_external : require\n"
					+ "precision lowp float; \n"
					+ "varying mediump vec2 vTextureCoord; \n"
					+ "uniform samplerExternalOES sTexture;"
					+ "void main() \n"
					+ "{ \n"
					+ "  gl_FragColor = texture2D(sTexture, vTextureCoord); \n"
					+ "}";

	/**
	 * Durations are in milliseconds and are scaled by 1000 wherever they meet decoder timestamps
	 * in microseconds. Replaced only by a list that passes checkTransitions.
	 */
	private List<TransitionFunction> transitionInfos = null;
	/**
	 * Keyed like timeRanges; each value spans from the clip's mEndDts to that point plus its
	 * transition duration in microseconds, and is the window the compositor reads.
	 */
	private LinkedHashMap<String, TimeRange> timeRanges2 = null;
	/**
	 * Built by setupCompositor and set back to null whenever the decoder is destroyed, so the next
	 * setupCompositor builds a fresh one.
	 */
	private MediaExtractorCompositor compositor = null;
	/**
	 * Non-null while a seek runnable is pending or running; scheduleSeek starts no new seek until
	 * the runnable clears it.
	 */
	private Runnable seekThread = null;
	/**
	 * Keyed by GLTransitionRenderer.getName(); a renderer replaced under the same name is
	 * released.
	 */
	private LinkedHashMap<String, GLTransitionRenderer> glTransitions = null;
	/** the key is ofeffect name,value is ofeffect id*/
	private LinkedHashMap<String,Integer> effectIds = null;
	/**
	 * Normalised crop rectangles indexed by clip; convertOesTexture reads the entry of the
	 * previous clip.
	 */
	private ArrayList<RectF> clipRects;
	private TransitionVideoDecoder decodeWrapper;
	/**
	 * Frame decoded by the seek thread, used at most once by processMediaSample and then reset to
	 * -1.
	 */
	private int pendingSeekTexture = -1;
	/**
	 * Fallback texture for a frame whose conversion fails, so the last converted frame is blended
	 * again.
	 */
	private int lastOutputTexture = -1;
	/**
	 * Reset to 0 on each segment change. Seeks 0 and 1 use seekAndDecodeAt, and later seeks decode
	 * forward.
	 */
	private int seekCount = 0;
	/**
	 * The cached size and matrix are taken from the first decoder only; cacheDecoderSize never
	 * overwrites them.
	 */
	int cachedWidth = -1;
	int cachedHeight = -1;
	public float[] cachedMatrix = null;
	/**
	 * Copies decoder OES frames into the decoder's own framebuffer, applying the crop rectangle.
	 */
	ClipRenderer transitionDrawer = null;
	private static final boolean debugEnabled = false;
	private ElbeDex.FrameData frameData = null;
	/**
	 * Guards decodeWrapper and the seek state between the render thread and the seek thread;
	 * created in init.
	 */
	private Object lock;
	/**
	 * Refreshed from every sample; while true, scheduleSeek does nothing.
	 */
	private boolean encodeSizeSet = false;
	/**
	 * Set while progress lies inside the transition, so advanceToNextSegment runs only once after
	 * the transition passes.
	 */
	private boolean transitionActive = false;
	/**
	 * Value of SdkConfig.transitionFlag before setupCompositor first forced it to true; destroy
	 * writes it back, and that write is false if no compositor was ever set up.
	 */
	private boolean savedSdkFlag;
	private boolean savedSdkFlagSet = false;


	@Override
	public void init(Context context,int textureOutWidth, int textureOutHeight, boolean useTexOES, int filterId){
		PerfTrace.trace("GLTransitionsFilter init start");
		super.init(context, textureOutWidth, textureOutHeight, useTexOES, filterId);
		// The decoder produces external OES textures, so the drawer must sample that target.
		transitionDrawer = new ClipRenderer();
		transitionDrawer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
		PerfTrace.trace("GLTransitionsFilter init end");
		glTransitions = new LinkedHashMap<>();
		effectIds = new LinkedHashMap<>();
		lock=new Object();
	}
	@Override
	protected boolean dispatchMessage(Message msg)
	{
		// The superclass handles the message, and this override reports false in every case.
		super.dispatchMessage(msg);
		boolean result = false;
		return result;
	}

	@Override
	@TargetApi(16)
	public void destroy()
	{
		PerfTrace.trace("destroy start");
		super.destroy();
		PerfTrace.trace("destroy end");
		// Taking the lock makes destroy wait for a running seek, which then finds decodeWrapper
		// null and stops.
		synchronized (lock) {
			if (decodeWrapper != null) {
				decodeWrapper.destroy();
				decodeWrapper = null;
			}
		}
		transitionInfos = null;
		// Runs after super.destroy and expects init to have created the drawer and the maps.
		transitionDrawer.releaseProgramManager();
		if(glTransitions != null){
			for(GLTransitionRenderer item : glTransitions.values()){
				item.release();
			}
		}
		glTransitions = null;

		// Each registered ElbeDex effect id is destroyed in the same context it was created in.
		for(int id :  effectIds.values()){
			ElbeDex.destroyEffect(mOFContext, id);
		}
		effectIds = null;

		PerfTrace.trace("destroy end");
		Logger.info("GLTransitionsFilter","GLTransitionsFilter destroy");
		// Only the reference is dropped; a seek thread that is still running exits on the null
		// decoder check.
		if(seekThread != null){
			seekThread=null;
		}
		CommonConfig.getInstance().getSdkConfig();
		// Restores the global flag that setupCompositor set to true.
		SdkConfig.transitionFlag=savedSdkFlag;


	}
	/**
	 * Returns each transition's duration in microseconds, or null when there are no transitions.
	 * For example, durations of 500 and 800 ms give [500000, 800000].
	 */
	protected ArrayList<Integer> sendVideoPaths()
	{
		ArrayList<Integer> transitionDurations = null;
		if (transitionInfos == null || transitionInfos.isEmpty())
		{
			Logger.error("GLTransitionsFilter","GLTransitionsFilter getTransitionDurations mTransitionInfos null");
			return transitionDurations;
		}
		transitionDurations = new ArrayList<Integer>();
		for (TransitionFunction transitionInfo : transitionInfos) {
				transitionDurations.add(transitionInfo.duration * 1000);
		}


		return transitionDurations;
	}
	/**
	 * Accepts the list if at least one entry has a non-empty name and a positive duration, so a
	 * list of only empty entries leaves the previous one in place.
	 */
	protected boolean checkTransitions(List<TransitionFunction> transitionInfos){
		if(transitionInfos == null || transitionInfos.isEmpty()){
			Logger.error("GLTransitionsFilter","GLTransitionsFilter checkTransitions transitionInfos null");
			return false;
		}
		for(TransitionFunction transitionInfo :  transitionInfos){
			if(transitionInfo.transitionName != null && !transitionInfo.transitionName.isEmpty() && transitionInfo.duration > 0){
				return true;
			}
		}

		return false;
	}
	/**
	 * Synchronised on the instance, not on lock, so it can overlap a seek that holds lock.
	 */
	@Override
	protected synchronized void applyFilterInfo(EffectFilterParameterBase param)
	{
		super.applyFilterInfo(param);
		TransitionEffectFilterParameter transitionParam = (TransitionEffectFilterParameter) param;
		// A null param returns here after the superclass has already applied it.
		if (transitionParam == null)
		{
			return;
		}
		JsonParser parser;
		if(transitionParam.effectFuncsJson != null && !transitionParam.effectFuncsJson.isEmpty()) {
			parser = new JsonParser();
			JsonArray effectFuncsJson = parser.parse(transitionParam.effectFuncsJson).getAsJsonObject().getAsJsonArray("of_functions");
			for (int i = 0; i < effectFuncsJson.size(); i++) {
				// Each array element is a string that holds JSON itself, so it is parsed a second
				// time to read name and path.
				JsonObject element = parser.parse(effectFuncsJson.get(i).getAsString()).getAsJsonObject();
				createOrUpdateEffect(element.get("name").getAsString(), element.get("path").getAsString());
			}
		}
		if(transitionParam.transitions != null && checkTransitions(transitionParam.transitions)){
			transitionInfos = transitionParam.transitions;
		}
		if(transitionParam.clipRects != null){
			// New rectangles reach an existing compositor at once; a later compositor receives
			// them when it is created.
			clipRects = transitionParam.clipRects;
			if(compositor != null){
				compositor.updateClipRects(transitionParam.clipRects);
				compositor.updateClipSize(transitionParam.clipSize);
			}
		}
		// Each non-null gl_functions entry becomes a renderer, and an entry with an existing name
		// replaces the earlier renderer.
		if(glTransitions != null && transitionParam != null && !transitionParam.transitionFuncsJson.isEmpty()) {
			parser = new JsonParser();

			JsonArray effectFuncsJson = parser.parse(transitionParam.transitionFuncsJson).getAsJsonObject().getAsJsonArray("gl_functions");
			for (int i = 0; i < effectFuncsJson.size(); i++) {
				GLTransitionRenderer render = new GLTransitionRenderer();
				if(!effectFuncsJson.get(i).isJsonNull()){
					render.parseTransition(effectFuncsJson.get(i).getAsString());
				}else {
					continue;
				}
				GLTransitionRenderer replaced = glTransitions.put(render.getName(),render);
				if(replaced != null && replaced != render){
					replaced.release();
				}
			}
		}else{
			Logger.error("GLTransitionsFilter","GLTransitionsFilter parseParam mTransitionInfos null");
		}

	}

	@Override
	protected void fillBundle(Bundle bundle)
	{
		super.fillBundle(bundle);
		ArrayList<Integer> durations  = sendVideoPaths();

		// Downstream reads the durations under this key; the value is null when there are no
		// transitions.
		bundle.putIntegerArrayList("TRANSITION_DURATIONS", durations);
	}

	@Override
	protected void applyTimeRanges(LinkedHashMap<String, TimeRange> timeRanges)
	{
		super.applyTimeRanges(timeRanges);
		// The first call starts at clip 0.
		if (currentVideoIndex == -1)
		{
			currentVideoIndex = 0;
			currentVideoPath = videoPaths.get(currentVideoIndex);
		}
		initDecodeWrapper(videoPaths.get(currentVideoIndex), timeRanges);
	}
	/**
	 * Does nothing unless both time ranges and transitions exist. Otherwise it creates the
	 * compositor once and registers one extractor and window per clip.
	 */
	private void setupCompositor(LinkedHashMap<String, TimeRange> timeRanges )
	{


			int index = 0;
			if(timeRanges != null && !timeRanges.isEmpty() && transitionInfos != null && !transitionInfos.isEmpty()){
				if (compositor == null) {
					compositor = new MediaExtractorCompositor(0);
                    compositor.updateClipRects(clipRects);
				}
				if (timeRanges.size() >= 1) {

					CommonConfig.getInstance().getSdkConfig();
					// Saves the flag only the first time, so later calls do not overwrite the
					// saved value with the forced true.
					if (!savedSdkFlagSet) {
						savedSdkFlag = SdkConfig.transitionFlag;
						savedSdkFlagSet = true;
					}
					CommonConfig.getInstance().getSdkConfig();
					SdkConfig.transitionFlag = true;

				}
				try {
					timeRanges2 = new LinkedHashMap<>();
					for (Map.Entry<String, TimeRange> entry : timeRanges.entrySet()) {
						// Stops before the last transition entry, so n entries give n-1 windows.
						if(index == transitionInfos.size() -1){
							break;
						}
						TimeRange temp = new TimeRange();
						// Example: a clip ending at 5,000,000 µs with a 500 ms transition gets the
						// window 5,000,000 to 5,500,000 µs.
						temp.mStartDts = entry.getValue().mEndDts;
						temp.mEndDts = entry.getValue().mEndDts  + transitionInfos.get(index).duration *1000;
						timeRanges2.put(entry.getKey(),temp);

						// Extractors are matched to map entries by position, which assumes
						// videoPaths and timeRanges are in the same order.
						addExtractor(videoPaths.get(index), compositor);

						compositor.setTimeRange(videoPaths.get(index), temp );
						index++;
					}



				} catch (IOException e) {
					e.printStackTrace();
				}

				// Selects the current clip's extractor as the one the decoder reads.
				compositor.makeCurrent(currentVideoPath);
			}




	}
	/**
	 * Returns the new extractor, or null when the compositor is null or already holds this path.
	 */
	private MediaExtractor addExtractor(String path, MediaExtractorCompositor compositor)
			throws IOException
	{
		MediaExtractor extractor = null;

		if ((compositor != null) && (!compositor.contain(path)))
		{
			extractor = new MediaExtractor(3);
			extractor.setDataSource(path);
			compositor.addCompositorExtractor(path, extractor);
		}

		return extractor;
	}
	/**
	 * The model directory is the path up to the last slash, so "a/b/x" gives "a/b"; a path without
	 * a slash is rejected. A new name registers a new effect and returns its id. A known name
	 * reloads the effect in place and returns -1.
	 */
	private int createOrUpdateEffect(String effectName,String effectFilePath){
		if( effectFilePath != null  && effectIds != null) {
			int effectId ;
			int pos = effectFilePath.lastIndexOf("/");
			if(pos < 0) {
				Logger.error("GLTransitionsFilter","DecodedVideoFilter_backup param is invalid:" + effectFilePath+",just return!!!");
				return -1;
			}
			final String modelDir = effectFilePath.substring(0,pos);
			if(!effectIds.containsKey(effectName)) {
				//register theEffect
				effectId = ElbeDex.createEffectFromFile(mOFContext,effectFilePath,modelDir);
				// A failed create returns -1 without storing the name, so a later call tries to
				// create it again.
				if (effectId <= 0) {
					Logger.error("GLTransitionsFilter","createEffectFromFile failed.just return");
					return -1;
				}
				effectIds.put(effectName,effectId);
			}else{
				int oldEffectId = effectIds.get(effectName);
				ElbeDex.updateEffectFromFile(mOFContext, oldEffectId, effectFilePath, modelDir);
				effectId = -1;
			}
			return effectId;
		}
		return -1;
	}
	/**
	 * Blends fromTex into the sample's texture with the named shader at the given progress from 0
	 * to 1, then points the sample at the framebuffer result so downstream sees the blended frame.
	 */
	private void drawTransition(String transitionName,YYMediaSample sample,int fromTex,float percent){
		GLTransitionRenderer render = glTransitions.get(transitionName);
		if(transitionName == null || transitionName.isEmpty() || sample == null || render == null){
			Logger.error("SwitchSource","GLTransitionsFilter drawGLTransitions input error ");
			return;
		}
		mFrameBuffers[0].bind();
		PerfTrace.trace("drawTransitions start percent " + percent + " sample.mTextureId " + sample.mTextureId + " tex " + fromTex);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0].getFrameBufferId());
		// The encode size is used when it is set, otherwise the sample size.
		int width = sample.mEncodeWidth == 0?sample.mWidth:sample.mEncodeWidth;
		int height = sample.mEncodeHeight == 0?sample.mHeight:sample.mEncodeHeight;
		render.render(fromTex,sample.mTextureId,percent,width,height );

		sample.mTextureId = mFrameBuffers[0].getTextureId();
		sample.mFrameBufferId = mFrameBuffers[0].getFrameBufferId();
		
		PerfTrace.trace("drawTransitions end");
		mFrameBuffers[0].unbind();
	}



    /**
     * Copies the decoder's OES frame into the decoder framebuffer and returns that 2D texture id,
     * or -1 when there is no frame or no decoder.
     */
    private int convertOesTexture(int oesTex, int width, int height, long timestampMs, float percent)
    {
        int outputTextureId = -1;
        if(oesTex == -1){
			Logger.error("GLTransitionsFilter","GLTransitionsFilter convertOesTex error oesTextureId " + oesTex);
			return -1;
		}
		if(decodeWrapper == null){
			Logger.error("GLTransitionsFilter","GLTransitionsFilter convertOesTex error mTransitionVideoDecoder == null");
			return -1;
		}
        cacheDecoderSize();
		PerfTrace.trace("convertOesTex start");
		int tempIndex = currentVideoIndex-1;
		// The crop is used only when the previous clip has a rectangle with positive right and
		// top; otherwise the whole frame is copied at the decoder's own size.
		if(tempIndex >= 0 && clipRects.get(tempIndex) != null && clipRects.get(tempIndex).right > 0 &&  clipRects.get(tempIndex).top > 0)
		{
			/** 如果编码输出的宽度和高度和srcW srcH对应的宽高比不同 那么之前是进行了裁切的 **/
			RectF clipRect = clipRects.get(tempIndex);
			float srcW = clipRect.right - clipRect.left;
			// Rectangles are in a bottom-up space, so the height is top minus bottom.
			float srcH = (1.0F - clipRect.bottom) - (1.0F - clipRect.top);
			int srcVideoHeight = (int)(decodeWrapper.mVideoHeight * srcH);
			int srcVideoWidth = (int)(decodeWrapper.mVideoWidth * srcW);
			float targetWHRatio = height/(width * 1.0f);
			float srcWHRatio = srcVideoHeight /(srcVideoWidth * 1.0f);
			float deltValue = Math.abs(targetWHRatio - srcWHRatio);
			// Example: a 1920x1080 decoder with a full rectangle has ratio 0.5625. A 720x1280
			// target has ratio 1.78, so the rectangle of the next clip index is tried instead.
			if (deltValue > 0.01){
				tempIndex++;
				// The next rectangle replaces the current one only when tempIndex+1 is below
				// size-1; otherwise the previous clip's rectangle stays.
				if(tempIndex+1 <  clipRects.size()-1){
					clipRect = clipRects.get(tempIndex);
				}

			}

			// Vertical bounds are flipped to top-down before being handed to the drawer.
			transitionDrawer.setClipRect(1.0F-clipRect.top,1.0F-clipRect.bottom,clipRect.left,clipRect.right);
			if(decodeWrapper.mVideoTexture.getWidth() != width
					|| decodeWrapper.mVideoTexture.getHeight() != height){
				// Both framebuffers are reallocated together, so drawTransition renders at the
				// same size as the converted frame.
				decodeWrapper.mVideoTexture = new FrameBuffer(width,height);
				mFrameBuffers[0] = new FrameBuffer(width,height);
			}
		}else{
			width = decodeWrapper.mVideoWidth;
			height = decodeWrapper.mVideoHeight;
			if(decodeWrapper.mVideoTexture.getWidth() != width
					|| decodeWrapper.mVideoTexture.getHeight() != height){
				decodeWrapper.mVideoTexture = new FrameBuffer(width,height);
				mFrameBuffers[0] = new FrameBuffer(width,height);
			}
			transitionDrawer.setClipRect(0,1,0,1);
		}
		decodeWrapper.mVideoTexture.bind();
        transitionDrawer.setScaleMode(VideoModeUtils.VideoMode.ScacleToFill);

		transitionDrawer.draw(oesTex, decodeWrapper.mMatrix,decodeWrapper.mVideoWidth,decodeWrapper.mVideoHeight,width,height);
		// The transform matrix is used for one draw and then reset to identity.
		System.arraycopy(GlMatrix.IDENTITY_MATRIX, 0, decodeWrapper.mMatrix, 0, decodeWrapper.mMatrix.length);
		decodeWrapper.mVideoTexture.unbind();
		PerfTrace.trace("convertOesTex end");
        outputTextureId = decodeWrapper.mVideoTexture.getTextureId();
		return outputTextureId;

    }
	private void cacheDecoderSize(){
		if(cachedWidth == -1) {
			cachedWidth = decodeWrapper.mVideoWidth;
		}
		if(cachedHeight == -1){
			cachedHeight = decodeWrapper.mVideoHeight;
		}
		if(cachedMatrix == null){
			// Stores the array reference, not a copy, so later writes into decodeWrapper.mMatrix
			// such as the identity reset show through cachedMatrix while the same array is in use.
			cachedMatrix = decodeWrapper.mMatrix;
		}
	}
 	private boolean initDecodeWrapper(String videoPath, LinkedHashMap<String, TimeRange> timeRanges){
		// Fails for the last clip, because currentVideoIndex must be below size-1 and no
		// transition follows the last clip.
		if (videoPaths == null || currentVideoIndex >= videoPaths.size()-1  || currentVideoIndex < 0 || this.timeRanges == null || videoPath == null){
			Logger.error("GLTransitionsFilter","GLTransitionsFilter initDecodeVideoWrapper error:" + videoPath + " mCurVideoIndex " +  currentVideoIndex + " mVideoPaths " + videoPaths + " mTimeRanges " + this.timeRanges);
			return false;
		}
        // If the decoder already reads this path, it is kept and nothing is rebuilt.
        if(decodeWrapper != null && videoPath.equals(decodeWrapper.getDataSource())) {
            return false;
        }
        String curVideoPath = getFileName(videoPaths.get(currentVideoIndex));
        TimeRange timeRange = this.timeRanges.get(curVideoPath);
        if (timeRange == null) {
            return false;
        }

        // Swapping under the lock means the seek thread sees either the old decoder or the new
        // one, never a destroyed decoder.
        synchronized (lock) {
            if (decodeWrapper != null) {
                decodeWrapper.destroy();
                // destroy released the compositor the old decoder read from
                compositor = null;
            }
            decodeWrapper = new TransitionVideoDecoder();
        }
		setupCompositor(timeRanges);

		boolean extractorInited = false;
		if(compositor != null) {
            extractorInited = decodeWrapper.initExtractor(compositor);
        }
		// The codec and video texture are set up even when the extractor fails; mInited is true
		// only when both extractor and codec succeed.
		boolean decoderInited = decodeWrapper.initCodec();
		decodeWrapper.disableCodecCache(true);
		decodeWrapper.initVideoTexture();
		if(extractorInited && decoderInited){
			decodeWrapper.mInited.set(true);
			cacheDecoderSize();
			return true;
		}else{
			Logger.error("GLTransitionsFilter","GLTransitionsFilter initDecodeVideoWrapper error:" + videoPath + " extractorInit " + extractorInited + " videoDecoderInit " + decoderInited);
			decodeWrapper.mInited.set(false);
			return false;
		}

	}
	/**
	 * Picks the first clip whose end, in milliseconds, lies after the timestamp. Example: ends at
	 * 5,000,000 and 9,000,000 µs with a timestamp of 6000 ms select clip 1. A zero timestamp
	 * outside clip 0 and a timestamp past every end return null and change nothing.
	 */
	private String selectSegmentAt(long timeStamps){
		if(timeRanges == null || timeRanges.isEmpty() ||(currentVideoIndex != 0 && timeStamps == 0)){
			return null ;
		}
		int index = 0;
		for (Map.Entry<String, TimeRange> entry : this.timeRanges.entrySet()) {
			if (timeStamps < entry.getValue().mEndDts / 1000) {
				if (index != currentVideoIndex) {
					seekToSegment(currentVideoIndex, index);
					currentVideoIndex = index;
				}
				return entry.getKey();
			}
			index++;
		}
		return null;
	}
	/**
	 * Seeks only when moving back. Forward moves are caught up by the gap check in
	 * processMediaSample.
	 */
	private void seekToSegment(int srcIndex, int targetIndex)
	{
		seekCount = 0;
  		if (targetIndex < srcIndex) {
  			String filePath = getFileName(videoPaths.get(targetIndex));
			// Example: returning to a clip ending at 9,000,000 µs after one 500 ms transition
			// targets 9,500,000 µs.
			long targetTimeUs = timeRanges.get(filePath).mEndDts+ getTransitionOffsetUs(targetIndex);
			// Clears end-of-stream so the decoder produces frames again after the seek.
			decodeWrapper.setEndOfOutputStream(false);
			scheduleSeek(targetTimeUs);

		}
	}

	/**
	 * Returns progress from 0 to 1 through the transition entering the current clip, or -1 outside
	 * it.
	 */
	private float computeTransitionPercent(long timestamp,String filePath)
	{
		if(filePath == null || timeRanges == null || this.timeRanges.get(filePath) == null || currentVideoIndex < 1)
			return -1;
		// Holds milliseconds since the previous clip's end.
		long curTimestampUs = timestamp - this.timeRanges.get(filePath).mEndDts / 1000;

		if (currentVideoIndex - 1 >= transitionInfos.size()) {
			return -1;
		}
		TransitionFunction transitionInfo = transitionInfos.get(currentVideoIndex - 1);
		if (transitionInfo == null) {
			Logger.error("SwitchSource", "GLTransitionsFilter computeTransitionPercent error transitionInfo  " + transitionInfo);
			return -1;
		}

		float duration = transitionInfo.duration ;
		float percent = -1;
		/** 转场可能开始 **/
		if( curTimestampUs >= 0 && duration > 0 &&  curTimestampUs <= duration ){
			transitionActive = true;
			// Example: an end of 5,000,000 µs, a 500 ms duration and a timestamp of 5250 ms give
			// 0.5.
			percent = curTimestampUs / duration;
			if(percent > 0.9 && percent <= 1){
				// Past 0.9, progress is pushed up by 0.02 and rounded, so 0.95 becomes 0.97 and
				// 0.99 becomes 1, letting the last frames reach 1.
				float p = Math.round((percent + 0.02) * 100.0) / 100.0F;
				percent = Math.min(1f,p);
			}
		}
		/** 转场可能结束 **/
		else if (curTimestampUs > duration)
		{

			// Runs once per transition, on the first frame past its end.
			if( transitionActive && decodeWrapper != null){
				transitionActive = false;
				advanceToNextSegment();

			}

		}
		return percent;

	}

	/**
	 * Clears seekCount, so the next seek starts again with seekAndDecodeAt.
	 */
	private void advanceToNextSegment() {
		if(decodeWrapper == null)
			return ;
		if( currentVideoIndex > this.timeRanges2.size()  -1)
			return;

		getFileName(videoPaths.get(currentVideoIndex));
		seekCount = 0;

	}

	/**
	 * Starts at most one seek at a time on a new thread. While it holds lock, processMediaSample
	 * waits.
	 */
	private void scheduleSeek(final long timestamp)
	{
		if (encodeSizeSet || seekThread != null)
			return;

		seekThread = new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (lock) {
					if (decodeWrapper == null || decodeWrapper.isFinished()) {
						seekThread = null;
						return;
					}

					// From the third seek after a segment change, the thread decodes forward
					// instead of seeking.
					if (seekCount > 1) {
						int misses = 0;
						// keep decoding until the decoder catches up with the target timestamp
						while (timestamp - decodeWrapper.mBufferInfo.presentationTimeUs > 20000) {
							if (decodeWrapper.isFinished()) {
								seekThread = null;
								return;
							}
							pendingSeekTexture = decodeWrapper.decodeFrame();
							// the render thread waits on lock, so a decoder that stops giving frames must not hold it
							if (pendingSeekTexture == -1 && ++misses >= 50) {
								break;
							}

						}
					} else {
						pendingSeekTexture = decodeWrapper.seekAndDecodeAt(timestamp,0);
						// step the seek position back while the extractor landed too far past the target
						long temp = timestamp;
						while(compositor.getSampleTime() - timestamp > 100000)
						{
							// Example: a target of 5,000,000 µs that lands at 5,300,000 µs is
							// retried from 4,500,000 µs, then 4,000,000 µs, until the sample time
							// is within 100,000 µs of the target.
							temp = temp - 500000;
							pendingSeekTexture = decodeWrapper.seekAndDecodeAt(temp,0);
						}
						seekCount++;
					}
					// Clearing the field lets the next scheduleSeek start a new seek.
					seekThread = null;
				}
			}
		};
		new Thread(seekThread).start();
	}
	
	/**
	 * Sums the durations of transitions before index, in microseconds. Durations [500, 800] at
	 * index 2 give 1,300,000.
	 */
	long getTransitionOffsetUs(int index){
		long result = 0;
		for(int i = 0 ; i < index ; i++){
			result += transitionInfos.get(i).duration * 1000;
		}
		return result;
	}

	@Override
	public boolean processMediaSample(YYMediaSample src, Object syncPrimitive)
	{

		// Without transitions, every sample passes through the superclass unchanged.
		if(transitionInfos == null || transitionInfos.isEmpty()){
			return super.processMediaSample(src, syncPrimitive);
		}

		synchronized (lock) {
		// Runs under lock so the segment choice, the decoder and the pending seek texture do not
		// change during a seek.
		switchSource();
		encodeSizeSet = (src.mEncodeWidth != 0 && src.mEncodeHeight != 0);

		selectSegmentAt(src.mTimestampMs);

		int index = 0;
		long curTimestampUs = src.mTimestampMs * 1000L;
		// Passes the sample through when the current index's entry has an empty name or zero
		// duration.
		if (currentVideoIndex >= 0 && currentVideoIndex <= transitionInfos.size() - 1 && transitionInfos.get(currentVideoIndex) != null && (transitionInfos.get(currentVideoIndex).transitionName.isEmpty() || transitionInfos.get(currentVideoIndex).duration == 0) )
		{
			return super.processMediaSample(src, syncPrimitive);
		}
		index = currentVideoIndex-1;
		String preFileName = null;
		if(currentVideoIndex >= 1)
			preFileName = getFileName(videoPaths.get(index));

		float percent = computeTransitionPercent(src.mTimestampMs,preFileName);
		// Outside a transition the frame goes out untouched, while the decoder is kept near the
		// point where the next transition starts.
		if(percent < 0 || percent > 1){
			if(decodeWrapper != null && decodeWrapper.mBufferInfo != null && timeRanges !=  null && currentVideoIndex >= 0 && compositor != null && curTimestampUs != 0 ) {
				if (currentVideoIndex <= this.timeRanges2.size() -1 && videoPaths != null) {
					long currentPos = decodeWrapper.mBufferInfo.presentationTimeUs;
					String tempfileName = getFileName(videoPaths.get(currentVideoIndex));
					long targetPos = timeRanges.get(tempfileName).mEndDts + getTransitionOffsetUs(currentVideoIndex);
					long gap = targetPos - currentPos;
					// Seeks when the decoder lags by more than 20 ms or is off by more than 200 ms
					// either way. Example: a target of 5,500,000 with the decoder at 5,450,000
					// gives a gap of 50,000 and seeks; at 5,510,000 the gap is -10,000 and nothing
					// happens.
					if (gap > 20000 || Math.abs(gap) > 200000) {

						scheduleSeek(targetPos);
						decodeWrapper.updateTexImage();
					}
				}
			}
			deliverToDownStream(src);

			return true;
		}

		//转场
		if(decodeWrapper == null) {
			/** 转场不活动或者已经结束 **/
			deliverToDownStream(src);
			return true;
		}
		// Microseconds since the start of the previous clip.
		long reuseTimestampUs = curTimestampUs - timeRanges.get(preFileName).mStartDts;
		int textureId = -1;
		if(decodeWrapper.mBufferInfo != null) {
			long decoderPos = decodeWrapper.mBufferInfo.presentationTimeUs;

			// Adds earlier transition durations to move the frame time onto the decoder's
			// timeline.
			curTimestampUs += getTransitionOffsetUs(index);
			long timePos = curTimestampUs;

			// With no seek result, or one more than 200 ms away, frames are decoded until the
			// decoder reaches the frame time or runs out.
			if (pendingSeekTexture == -1 || Math.abs(decoderPos - timePos) >= 200000) {
				while (timePos > decoderPos) {
					textureId = decodeWrapper.nextTexture();
					if (textureId != -1) {
						decodeWrapper.updateTexImage();
						decoderPos = decodeWrapper.mBufferInfo.presentationTimeUs;

					} else {
						break;
					}

				}
			} else {
				textureId = pendingSeekTexture;
				if (textureId == -1)
					textureId = decodeWrapper.nextTexture();
				if (textureId != -1)
					decodeWrapper.updateTexImage();
			}
		}
		// Dropping the pending texture here means a seek result is used for one frame only.
		pendingSeekTexture = -1;
		// The drawer's flip follows the sample's mShouldUpsideDown flag.
		if(src.mShouldUpsideDown){
			transitionDrawer.setFlipHorizontal(true);
		}else{
			transitionDrawer.setFlipHorizontal(false);
		}
		int width = src.mEncodeWidth == 0 ? src.mWidth : src.mEncodeWidth;
		int height = src.mEncodeHeight == 0 ? src.mHeight : src.mEncodeHeight;
		int outputTexId = convertOesTexture(textureId, width, height,src.mTimestampMs,percent);
		if(outputTexId == -1){
			// If conversion fails, the last converted frame is used again; with none, the sample
			// is not delivered and false is returned.
			outputTexId = lastOutputTexture;
		}
		TransitionFunction transitionInfo = transitionInfos.get(index);
		if(outputTexId == -1 || transitionInfo == null){
			Logger.error("SwitchSource","GLTransitionsFilter drawTransitions invalid texture ! timeStamp " + String.valueOf(curTimestampUs));
			return false;
		}
		// A shader renderer registered under the transition name takes precedence over an ElbeDex
		// effect of the same name.
		if(hasGlTransition(index)) {
			drawTransition(transitionInfo.transitionName,src,outputTexId,percent);
		}else{
			// The ElbeDex effect time is in ms from the start of the transition. With the
			// previous clip at 0 to 5,000,000 µs and the frame at 5,250,000 µs, this gives 250.
			reuseTimestampUs = (int)(reuseTimestampUs - timeRanges2.get(preFileName).mStartDts)/ 1000 ;
			drawOFTransition(transitionInfo.transitionName, src, outputTexId, (int)reuseTimestampUs);
		}
		// Saved as the fallback for later frames whose conversion fails.
		lastOutputTexture = outputTexId;
		deliverToDownStream(src);


		return true;
		}
	}
	/**
	 * True when the transition at index is named after a loaded GLTransitionRenderer.
	 */
	protected boolean hasGlTransition(int index){
		if(transitionInfos != null && transitionInfos.get(index) != null) {
			String transitionName = transitionInfos.get(index).transitionName;
			GLTransitionRenderer glTransitionRenderer = glTransitions.get(transitionName);
			if (glTransitionRenderer != null) {
				return true;
			}
		}
		return  false;
	}

	/**
	 * Applies the named ElbeDex effect to fromTex at the given time in milliseconds, writes the
	 * result into mTexture and passes the sample to the superclass's drawToFrameBuffer. An
	 * unregistered name is logged and skipped.
	 */
	protected void drawOFTransition(String transitionName,YYMediaSample sample,int fromTex,int sampleTimestampPts){
		if(transitionName == null || transitionName.isEmpty() || sample == null || !effectIds.containsKey(transitionName)){
			Logger.error("SwitchSource","GLTransitionsFilter drawOFTransitions input error ");
			return;
		}
		int[] textureIds = new int[]{fromTex};
		int effectId = effectIds.get(transitionName);
		// The animation is seeked to the exact frame time instead of advancing by frame count.
		ElbeDex.seekEffectAnimation(mOFContext,effectId,sampleTimestampPts);
		// One FrameData object is reused, and its audio, face and mask fields are refilled from
		// every sample.
		if (frameData == null) {
			frameData = new ElbeDex.FrameData();
		}
		frameData.audioData = sample.mAudioFrameData;
		frameData.faceShapes = sample.mFaceFrameDataArr;
		frameData.maskData = sample.mSegmentFrameData;
		ElbeDex.prepareFrameData(mOFContext,mOutputWidth,mOutputHeight,frameData);
		int width = sample.mEncodeWidth == 0?sample.mWidth:sample.mEncodeWidth;
		int height = sample.mEncodeHeight == 0?sample.mHeight:sample.mEncodeHeight;
		// Input and output both use the sample's encode size when it is set; the prepare step
		// before it uses the filter output size.
		ElbeDex.applyFrame(mOFContext,effectId, FilterHelper.fromTextures(textureIds,sample), FilterHelper.fromTexture(width,height,mTexture.getTextureId()));
		super.drawToFrameBuffer(sample);

	}


}
