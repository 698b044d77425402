/*
 * Passes every video sample downstream unchanged while coordinating with a separate source-side
 * Handler through Android messages. Filter parameters supply that handler, the list of video paths
 * and the current path, and the current path's index in the list is derived from them. On each
 * sample, switchSource applies parameters until the source is ready, then creates a local Handler
 * once and registers it with the source by message. The source can answer with time ranges, which
 * are offset and stored, or with a start message, which marks the source ready and sends back the
 * path list in a Bundle.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalsaza.svplayer.TimeRange;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TransitionSourceFilter extends BaseFilter {

    protected static final String TAG = "GLTransitionsFilter";

    /**
     * Message codes shared with the source handler: update-time-ranges and start are received by
     * dispatchMessage, while send-video-paths and register-handler are sent to the source.
     */
    static final int MSG_UPDATE_TIME_RANGES = 0;
    static final int MSG_SEND_VIDEO_PATHS = 1;
    static final int MSG_REGISTER_HANDLER = 2;
    static final int MSG_START = 3;


    public ArrayList<String> videoPaths = null;
    protected String currentVideoPath = null;
    protected int currentVideoIndex = -1;
    private Handler sourceHandler = null;

    protected LinkedHashMap<String, TimeRange> timeRanges = null;

    protected Handler messageHandler = null;


    @Override
    public void init(Context context, int width, int height, boolean initForHw, int debugmode) {
        super.init(context, width, height, initForHw, debugmode);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void destroy() {
        PerfTrace.trace("destroy start");
        super.destroy();
        PerfTrace.trace("destroy end");

        // Only the handler, index and paths are reset here; sourceReady, messageHandler and
        // timeRanges keep their values.
        sourceHandler = null;
        currentVideoIndex = -1;
        videoPaths = null;
    }

    /**
     * Set by switchSource when a source parameter is applied, or by a start message; it gates
     * sendVideoPaths and, once a handler is also present, skips the parameter pass in
     * switchSource.
     */
    protected boolean sourceReady = false;

    @Override
    protected void updateParams() {
        // apply filter info
        Iterator<Map.Entry<Integer, FilterInfo>> itera = mFilterInfo.parameters.entrySet().iterator();
        // Parameters are applied in the map's iteration order, so a later entry's non-null
        // handler, path or list replaces an earlier one's.
        while (itera.hasNext()) {
            EffectFilterParameterBase param = (EffectFilterParameterBase)itera.next().getValue();
            applyFilterInfo(param);
        }
    }

    protected void applyFilterInfo(EffectFilterParameterBase param) {
        if(param == null) {
            return;
        }

        mOPType = param.opType;
        if (param.getSourceHandler() != null) {
            sourceHandler = param.getSourceHandler();
        }

        if (param.getVideoPath() != null) {
            currentVideoPath = param.getVideoPath();
        }

        if(param.videoPaths != null) {
            videoPaths = param.videoPaths;
        }

        // The loop has no break, so the last match wins: with paths "/x/a.mp4" and "/y/a.mp4" and
        // current path "/z/a.mp4", the suffix "/a.mp4" matches both and the index becomes 1. With
        // no match the index keeps its previous value, which is -1 after destroy.
        if(videoPaths != null && currentVideoPath != null) {
            String suffix = getFileName(currentVideoPath);
            int index = 0;
            for(String path : videoPaths) {
                if(path.endsWith(suffix) || path.equals(currentVideoPath)) {
                    currentVideoIndex = index;
                }
                index ++ ;
            }
        }
    }

    public String getFileName(String path){
        // The result keeps the leading '/', as in "/dir/a.mp4" giving "/a.mp4"; a bare name gets
        // one, as in "a.mp4" giving "/a.mp4".
        int slash = path.lastIndexOf("/");
        return slash >= 0 ? path.substring(slash) : "/" + path;

    }

    private void sendVideoPaths() {
        if(this.getSourceHandler() != null) {
            // Paths are sent only once the source is ready; an empty list sends nothing.
            if(!videoPaths.isEmpty()) {
                if(sourceReady) {
                    Bundle paths = new Bundle();
                    fillBundle(paths);

                    this.getSourceHandler().sendMessage(this.getSourceHandler().obtainMessage(MSG_SEND_VIDEO_PATHS, paths));
                }
            }
        }
    }

    protected void fillBundle(Bundle bundle) {
        bundle.putStringArrayList("VIDEO_PATHS", videoPaths);
    }

    @Override
    public boolean processMediaSample(YYMediaSample sample, Object privateInfo) {
        switchSource();

        // process video frame
        if(videoPaths != null && this.getSourceHandler() != null) {
            deliverToDownStream(sample);
            return true;
        } else {
            deliverToDownStream(sample);
            return true;
        }
    }

    protected void switchSource() {
        if (this.getSourceHandler() == null || !sourceReady) {
            Logger.log("SwitchSource", "SourceCompositorFilter processMediaSample mSourceHandler " + this.getSourceHandler() + " mCurVideoIndex " + currentVideoIndex + " mCurVideoPath " + currentVideoPath);

            // apply filter info
            updateParams();

            Iterator<Map.Entry<Integer, FilterInfo>> itera = mFilterInfo.parameters.entrySet().iterator();
            while (itera.hasNext()) {
                EffectFilterParameterBase param = (EffectFilterParameterBase) itera.next().getValue();
                // A source parameter is used only while no time ranges have arrived; applying it
                // marks the source ready and returns at once, so handler registration waits for
                // the next sample.
                if (!sourceReady) {
                    if (param.sourceParam != null ) {
                        if (timeRanges == null) {
                            applyFilterInfo(param.sourceParam);
                            sourceReady = true;
                            return;
                        }
                    }
                }
            }
        }

        if(messageHandler == null && this.getSourceHandler() != null) {
            // Built only once; the Handler binds to the Looper of the thread calling
            // processMediaSample, so that thread must have one.
            messageHandler = new Handler(new Handler.Callback() {  //创建一个callback任务
                @Override
                public boolean handleMessage(Message msg) {
                    return dispatchMessage(msg);
                }
            });
            // Passing messageHandler lets the source send time-range and start messages back to
            // this filter.
            this.getSourceHandler().sendMessage(this.getSourceHandler().obtainMessage(MSG_REGISTER_HANDLER, messageHandler));
        }
    }

    protected boolean dispatchMessage(Message msg) {
        if(msg.what == MSG_UPDATE_TIME_RANGES) {
            applyTimeRanges((LinkedHashMap)msg.obj);
        } else if(msg.what == MSG_START) {
            sourceReady = true;

            sendVideoPaths();
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    protected void applyTimeRanges(LinkedHashMap<String, TimeRange> timeRanges) {
        // Once ranges are stored, the source-parameter branch in switchSource no longer applies;
        // the parameters are then re-applied.
        this.timeRanges = com.zalsaza.gpuimagefilter.utils.FilterHelper.offsetTimeRanges(timeRanges);
        updateParams();
    }

    public Handler getSourceHandler() {
        return sourceHandler;
    }

    private static final boolean DEBUG = false;
}
