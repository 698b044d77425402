package ads.impl.base;

import android.content.Context;

import com.elbedex.ElbeDex;
import com.zalsaza.gpuimagefilter.utils.FilterItem;
import com.zalsaza.gpuimagefilter.utils.FilterMessage;
import com.zalsaza.gpuimagefilter.utils.FilterMessageListener;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A video filter of the chain. FilterCenter's events reach it as a FilterDispatcher callback:
 * each add or change of its FilterItem is kept in mFilterInfo and applied by updateParams. Each
 * sample goes through processMediaSample and on to the filters downstream. Effects are drawn by
 * the native effect engine (ElbeDex) into mTexture, which then becomes the sample's texture.
 */
public class BaseFilter implements FilterDispatcher.FilterCallback {
    protected Context mContext;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected boolean mUseForPlayer;
    /** The effect engine context, and the effect of this filter in it (-1: none). */
    protected int mOFContext;
    protected int mFilterId = -1;
    protected int mOPType;
    protected FilterItem mFilterInfo;
    protected FilterMessageListener mFilterMessageCallbackRef;
    protected FrameBuffer mTexture;
    protected FrameBuffer[] mFrameBuffers;
    private boolean frameBufferReuse = true;
    private final List<BaseFilter> downStream = new ArrayList<BaseFilter>();
    private final List<FilterMessage> pendingMessages = new ArrayList<FilterMessage>();
    private int callbackEffectId = -1;

    public void init(Context context, int outputWidth, int outputHeight, boolean useForPlayer, int ofContext) {
        mContext = context;
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        mUseForPlayer = useForPlayer;
        mOFContext = ofContext;
        if (mTexture != null) {
            mTexture.release();
        }
        mTexture = new FrameBuffer(outputWidth, outputHeight);
        if (!frameBufferReuse || mFrameBuffers == null || mFrameBuffers[0].getWidth() != outputWidth
                || mFrameBuffers[0].getHeight() != outputHeight) {
            releaseFrameBuffers();
            mFrameBuffers = new FrameBuffer[]{new FrameBuffer(outputWidth, outputHeight)};
        }
    }

    /** With reuse on, init keeps frame buffers that already have the wanted size. */
    public void setFrameBufferReuse(boolean reuse) {
        frameBufferReuse = reuse;
    }

    private void releaseFrameBuffers() {
        if (mFrameBuffers != null) {
            for (FrameBuffer buffer : mFrameBuffers) {
                buffer.release();
            }
            mFrameBuffers = null;
        }
    }

    public void destroy() {
        if (mTexture != null) {
            mTexture.release();
            mTexture = null;
        }
        releaseFrameBuffers();
        if (callbackEffectId != -1) {
            ElbeDex.unregisterMessageCallback(callbackEffectId);
            callbackEffectId = -1;
        }
    }

    /** Applies mFilterInfo's parameter sets; each filter reads the ones it knows. */
    protected void updateParams() {
    }

    public void addDownStream(BaseFilter filter) {
        downStream.add(filter);
    }

    protected void deliverToDownStream(YYMediaSample sample) {
        for (BaseFilter filter : downStream) {
            filter.processMediaSample(sample, null);
        }
    }

    public boolean processMediaSample(YYMediaSample sample, Object extra) {
        deliverToDownStream(sample);
        return true;
    }

    /** The effect's output becomes the sample's picture. */
    protected void drawToFrameBuffer(YYMediaSample sample) {
        sample.mTextureId = mTexture.getTextureId();
        sample.mFrameBufferId = mTexture.getFrameBufferId();
    }

    public void restart() {
        if (mFilterId > 0) {
            ElbeDex.restartEffectAnimation(mOFContext, mFilterId);
        }
    }

    /** Called when the filter stops being shown; subclasses drop what they play. */
    protected void clearAction() {
    }

    /** Called when the filter is shown again after clearAction. */
    protected void restoreAction() {
    }

    /** Routes the messages the effect sends to doOFCallbackMsg. */
    protected void registerOFCallbackMsg() {
        callbackEffectId = mFilterId;
        ElbeDex.registerMessageCallback(mFilterId, new ElbeDex.MessageCallback() {
            @Override
            public void onMessage(int messageId, String message) {
                doOFCallbackMsg(messageId, message);
            }
        });
    }

    protected void doOFCallbackMsg(int what, String customContent) {
        if (mFilterMessageCallbackRef != null) {
            mFilterMessageCallbackRef.onMessage(what, new FilterMessage(-1, customContent));
        }
    }

    /** Keeps the messages until processSendMessage reaches their time. */
    protected void cacheFilterMessageInfo(List<FilterMessage> messages) {
        synchronized (pendingMessages) {
            pendingMessages.addAll(messages);
        }
    }

    /** Sends the effect every cached message due at timestampMs. */
    protected void processSendMessage(long timestampMs) {
        synchronized (pendingMessages) {
            Iterator<FilterMessage> it = pendingMessages.iterator();
            while (it.hasNext()) {
                FilterMessage message = it.next();
                if (message.ptsMs <= timestampMs) {
                    ElbeDex.sendMessage(mOFContext, mFilterId, message.body);
                    it.remove();
                }
            }
        }
    }

    protected void setFilterUIConf(Map<Integer, Float> uiConf) {
        for (Map.Entry<Integer, Float> entry : uiConf.entrySet()) {
            ElbeDex.setEffectParam(mOFContext, mFilterId, entry.getKey(), entry.getValue());
        }
    }

    @Override
    public FilterItem getFilterInfo() {
        return mFilterInfo;
    }

    @Override
    public void onAdd(FilterItem data) {
        mFilterInfo = data;
        updateParams();
    }

    @Override
    public void onModify(FilterItem data) {
        mFilterInfo = data;
        updateParams();
    }

    @Override
    public void onRemove(Integer id) {
        destroy();
    }

    /** A parameter set handed straight to this filter's processor replaces the ones it has. */
    @Override
    public void onFilterConfUpdate(Integer id, Object sourceTexture, FilterInfo f) {
        if (mFilterInfo != null) {
            mFilterInfo.parameters.clear();
            mFilterInfo.addParams(f);
            updateParams();
        }
    }
}
