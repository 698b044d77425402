package com.zalsaza.ymrmodel;

import com.elbedex.ElbeDex;

import java.util.ArrayList;

/**
 * One video frame on its way through the filter chain: its texture, sizes and time, the data the
 * effects need (faces, segmentation mask, audio), and the ids of the filters to apply to it.
 */
public class YYMediaSample {
    public int mWidth;
    public int mHeight;
    public int mEncodeWidth;
    public int mEncodeHeight;
    public int mTextureId = -1;
    public int mFrameBufferId = -1;
    public long mTimestampMs;
    public boolean mShouldUpsideDown;
    public int mExtraTextureId = -1;
    public int mExtraTextureWidth;
    public int mExtraTextureHeight;
    public ArrayList<Integer> mApplyFilterIDs = new ArrayList<Integer>();
    public ElbeDex.FaceShape[] mFaceFrameDataArr;
    public ElbeDex.MaskData mSegmentFrameData;
    public ElbeDex.AudioData mAudioFrameData = new ElbeDex.AudioData();
    public float mRecordAudioVolume;
}
