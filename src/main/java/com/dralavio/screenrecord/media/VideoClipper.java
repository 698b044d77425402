/*
 * Trims one or more source clips and joins them into a single MP4, re-encoding video to AVC
 * through a watermark renderer and audio to AAC. clipSegments resolves segment durations, then
 * starts videoTask and audioTask on a shared thread pool; when background music is set and no
 * mixed WAV exists yet, mixTask first builds out.wav, clears bgMusicPath and calls clipSegments
 * again. Both task threads share one MediaMuxer: each adds its track through addMuxerTrack, and
 * every writer blocks on muxLock until both tracks exist and the muxer has started. Output
 * timestamps accumulate across segments in adjustVideoPts and adjustAudioPts, which also report
 * progress. releaseIfDone tears everything down once the work is finished and calls onComplete.
 */
package com.dralavio.screenrecord.media;

import android.annotation.TargetApi;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import ads.impl.base.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import base.AudioExtractor;
import base.AudioMixer;
import ads.impl.base.RenderListener;
import base.WavFile;

/**
 * Instance state is not reset between runs apart from the fields clipSegments clears, so one
 * instance is meant to drive one clipping job from setDataSource through onComplete.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VideoClipper {

    private static final String TAG = "VideoClipper";
    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final int MAX_SAMPLE_SIZE = 512000;
    /**
     * Every dequeue call waits at most this long, in microseconds, so the codec loops poll and
     * never block indefinitely on one codec.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Marker compared against clipEnds entries; a segment ending with this value is extended to
     * the full duration that MediaMetadataRetriever reports for its file.
     */
    public static final Long UNKNOWN_DURATION = 922337203685477L;

    private Resources resources;
    private String[] sourcePaths;
    private String bgMusicPath;
    private String outputPath;
    private boolean[] segmentEnabled;
    private WaterMarkInfo watermark;
    /**
     * Start times in milliseconds, one per source path, indexed in step with sourcePaths, clipEnds
     * and segmentEnabled; the tasks multiply them by 1000 to get microseconds.
     */
    private long[] clipStarts;
    private long[] clipEnds;
    private long startMillis;
    private long endMillis;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    /**
     * Segment-relative time of the previous written sample, so the next sample adds only the delta
     * to the running output timestamp.
     */
    private long lastVideoRawUs;
    private long lastAudioRawUs;

    private WatermarkRenderer watermarkRenderer = null;
    private EglWindowSurface eglSurface = null;

    private MediaExtractor videoExtractor;
    private MediaExtractor audioExtractor;
    private MediaCodec videoDecoder;
    private MediaCodec videoEncoder;
    private MediaCodec audioDecoder;
    private MediaCodec audioEncoder;
    private MediaMuxer muxer;
    /**
     * Muxer track indices stay -1 until addMuxerTrack records them; -1 is the "not added yet" test
     * used to decide when the muxer may start.
     */
    private int muxerVideoTrack = -1;
    private int muxerAudioTrack = -1;
    /**
     * Track indices inside the current source's extractor; audioTrackIndex stays -1 until an audio
     * track is found, which adjustVideoPts uses to choose its progress formula.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;

    /**
     * Running output timestamps in microseconds that grow across all segments, so segment N's
     * samples follow on from segment N-1's in the muxed file.
     */
    private long videoPtsUs;
    private long audioPtsUs;
    private ClipCallback callback;
    private int lastProgress = 0;
    /**
     * Both are summed in milliseconds in clipSegments and then scaled to microseconds;
     * totalDuration counts every segment, enabledDuration only those whose segmentEnabled flag is
     * set.
     */
    private long totalDuration = 0;
    private long enabledDuration = 0;
    /**
     * Set only by prepareWorkspace; it decides whether adjustVideoPts reserves the first 30
     * percent of progress for the mixing stage.
     */
    private boolean hasBackgroundMusic;
    private int bitrate = 4 * 1024 * 1024;
    private RenderListener renderFilter = new RenderListener();

    public long getEnabledDuration() {
        return enabledDuration;
    }

    /**
     * Completion flags written by the task threads and read by releaseIfDone; released makes the
     * teardown run at most once.
     */
    private boolean videoDone = false;
    private boolean audioDone = false;
    private boolean released = false;

    /**
     * Writers wait on this lock while muxerStarted is false; addMuxerTrack sets the flag and calls
     * notify once both tracks are added.
     */
    private final Object muxLock = new Object();
    private boolean muxerStarted = false;

    public VideoClipper(Resources resources) {
        this.resources = resources;
    }

    /**
     * Metadata is read right away, so the path must be readable; width, height and rotation come
     * from this single source.
     */
    public void setDataSource(String paths) throws IOException {
        sourcePaths = new String[]{ paths };
        loadMetadata(sourcePaths);
    }

    /**
     * Only the first path's metadata is read, so its size and rotation are used to configure the
     * encoder for every segment.
     */
    public void setDataSources(String[] paths) throws IOException {
        sourcePaths = paths;
        loadMetadata(sourcePaths);
    }

    private File workDir;

    /**
     * Clearing the directory removes any out.wav from an earlier run, because clipSegments and
     * audioTask treat that file's existence as "music already mixed". hasBackgroundMusic is set
     * even when bgMusicPath is null.
     */
    public void prepareWorkspace(File workDir, String bgMusicPath) {
        this.workDir = workDir;
        this.bgMusicPath = bgMusicPath;
        FileUtils.createDir(workDir);
        FileUtils.clearDir(workDir);
        hasBackgroundMusic = true;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * segmentEnabled must hold one flag per source before clipSegments runs, because clipSegments,
     * videoTask and mixTask index it directly; an enabled segment gets the watermark and is the
     * only kind counted in enabledDuration and extracted for mixing.
     */
    public void setWatermark(@NonNull WaterMarkInfo watermark, boolean[] segmentEnabled) {
        this.watermark = watermark;
        this.segmentEnabled = segmentEnabled;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setCallback(ClipCallback callback) {
        this.callback = callback;
    }

    /**
     * A single segment from one source; times are in milliseconds, and timeEnd may be
     * UNKNOWN_DURATION to run to the end of the file.
     */
    public void clip(long timeStart, long timeEnd) throws IOException {
        clipSegments(new long[]{ timeStart }, new long[]{ timeEnd });
    }

    /**
     * Arrays are kept by reference, not copied, and unknown ends are written back into the
     * caller's array. starts and ends need one entry per source path, and setOutputPath must have
     * been called first because the muxer is created here.
     */
    public void clipSegments(long[] starts, long[] ends) throws IOException {
        startMillis = System.currentTimeMillis();
        this.clipStarts = starts;
        this.clipEnds = ends;
        // When mixTask calls clipSegments again, the muxer made by the first call was never
        // started, so it is released and replaced with a fresh one on the same output path.
        if (muxer != null) {
            muxer.release();
        }
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        lastProgress = 0;
        totalDuration = 0;
        enabledDuration = 0;
        // Example: starts {0, 2000}, ends {5000, UNKNOWN_DURATION}, second file 8000 ms long.
        // clipEnds[1] becomes 8000 and totalDuration is 5000 + 6000 = 11000 ms; with only the
        // first segment enabled, enabledDuration is 5000 ms.
        for (int i = 0; i < sourcePaths.length; i++) {
            // 若监测到clipEnd为未知区间，获取文件总时长
            if (clipEnds[i] == UNKNOWN_DURATION) {
                String path = sourcePaths[i];
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                if (path.startsWith("assets://")) {
                    //从assets目录下读取
                    AssetFileDescriptor assetFileDescriptor = resources.getAssets().openFd(path.replace("assets://", ""));
                    retriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
                    assetFileDescriptor.close();
                } else {
                    retriever.setDataSource(path);
                }
                // The duration metadata is a millisecond string. Storing it in clipEnds means a
                // later re-entry from mixTask sees a resolved end, not the marker.
                clipEnds[i] = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
            }
            totalDuration += clipEnds[i] - clipStarts[i];
            if (segmentEnabled[i]) {
                enabledDuration += clipEnds[i] - clipStarts[i];
            }
        }
        // From here on both totals are in microseconds, matching the extractor and codec
        // timestamps used for progress and for the WAV cut length.
        totalDuration *= 1000;
        enabledDuration *= 1000;

        // Without music, or once out.wav exists, video and audio run in parallel; otherwise only
        // mixTask runs, and it re-enters clipSegments when the mix is ready.
        if (bgMusicPath == null) {
            EXECUTOR.execute(videoTask);
            EXECUTOR.execute(audioTask);
        } else {
            if (new File(workDir, "out.wav").exists()) {
                EXECUTOR.execute(videoTask);
                EXECUTOR.execute(audioTask);
            } else {
                EXECUTOR.execute(mixTask);
            }
        }
    }

    /**
     * Transcodes each source's segment in order on one executor thread, feeding decoded frames
     * through the watermark renderer into the encoder so every segment lands in the same muxer
     * video track.
     */
    private Runnable videoTask = new Runnable() {
        @Override
        public void run() {
            try {
                for (int i = 0; i < sourcePaths.length; i++) {
                    String sourcePath = sourcePaths[i];
                    // Segment bounds in microseconds, the unit used by MediaExtractor and the
                    // codec timestamps.
                    long start = clipStarts[i] * 1000;
                    long end = clipEnds[i] * 1000;
                    // Each source gets a fresh extractor; the one from the previous segment is
                    // released first.
                    if (videoExtractor != null) {
                        videoExtractor.release();
                    }
                    videoExtractor = new MediaExtractor();
                    try {
                        MediaFormat videoFormat = null;
                        if (sourcePath.startsWith("assets://")) {
                            //从assets目录下读取
                            AssetFileDescriptor assetFileDescriptor = resources.getAssets().openFd(sourcePath.replace("assets://", ""));
                            videoExtractor.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
                            assetFileDescriptor.close();
                        } else {
                            videoExtractor.setDataSource(sourcePath);
                        }
                        // Takes the first track whose mime starts with "video/". If none exists,
                        // videoFormat stays null, configureVideoCodecs throws, and the outer catch
                        // reports the error through onError.
                        for (int j = 0; j < videoExtractor.getTrackCount(); j++) {
                            MediaFormat format = videoExtractor.getTrackFormat(j);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            if (mime.startsWith("video/")) {
                                videoTrackIndex = j;
                                videoFormat = format;
                                break;
                            }
                        }
                        // Codecs are rebuilt for every source because the decoder must be
                        // configured with that source's format. Each new encoder reports its own
                        // format change, but addMuxerTrack keeps only the first video track.
                        configureVideoCodecs(videoFormat);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    videoExtractor.selectTrack(videoTrackIndex);
                    // The closest sync sample can lie before the requested start; frames decoded
                    // before start are later dropped by the doRender check in transcodeVideo.
                    videoExtractor.seekTo(start, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                    // 解决seek到当前点前面问题
                    while (true) {
                        // Skips non-sync samples that lie before start. It stops at the first sync
                        // sample, at end of stream (time -1), or once it reaches start, so
                        // decoding always begins at a frame the decoder can handle.
                        long preSampleTime = videoExtractor.getSampleTime();
                        if (preSampleTime >= start || preSampleTime < 0) {
                            break;
                        }
                        if (videoExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                            break;
                        }
                        videoExtractor.advance();
                    }

                    // The renderer is shared by all segments, so the watermark must be set or
                    // cleared for each segment; only enabled segments get it.
                    if (watermark != null && segmentEnabled[i]) {
                        watermarkRenderer.setWaterMark(watermark);
                    } else {
                        watermarkRenderer.clearWaterMark();
                    }

                    // isLast is used only in log lines inside transcodeVideo.
                    transcodeVideo(videoDecoder, videoEncoder, videoExtractor, eglSurface,
                            watermarkRenderer, start, end, i == sourcePaths.length - 1);
                }
                // Set only after all segments finish. An exception skips it, so releaseIfDone is
                // never triggered from this thread and the error goes to onError instead.
                videoDone = true;
                Log.i(TAG, "video release");
                releaseIfDone();
            } catch (Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    };

    /**
     * Produces the audio track either by transcoding each source's audio segment or, when out.wav
     * exists, by encoding the mixed WAV as one segment spanning the enabled duration.
     */
    private Runnable audioTask = new Runnable() {
        @Override
        public void run() {
            try {
                File out = new File(workDir, "out.wav");
                String[] sources = sourcePaths;
                long[] starts = clipStarts;
                long[] ends = clipEnds;
                boolean exist = out.exists();
                // The mixed file replaces all sources with a single segment from 0 to
                // enabledDuration, converted back to milliseconds to match the other arrays' unit.
                if (exist) {
                    sources = new String[]{ out.getAbsolutePath() };
                    starts = new long[1];
                    ends = new long[]{ enabledDuration / 1000 };
                }
                for (int i = 0; i < sources.length; i++) {
                    String sourcePath = sources[i];
                    long start = starts[i] * 1000;
                    long end = ends[i] * 1000;
                    if (audioExtractor != null) {
                        audioExtractor.release();
                    }
                    audioExtractor = new MediaExtractor();
                    try {
                        MediaFormat audioFormat = null;
                        if (sourcePath.startsWith("assets://")) {
                            //从assets目录下读取
                            AssetFileDescriptor assetFileDescriptor = resources.getAssets().openFd(sourcePath.replace("assets://", ""));
                            audioExtractor.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
                            assetFileDescriptor.close();
                        } else {
                            audioExtractor.setDataSource(sourcePath);
                        }
                        // Takes the first track whose mime starts with "audio/"; sources without
                        // one are handled just below.
                        for (int j = 0; j < audioExtractor.getTrackCount(); j++) {
                            MediaFormat format = audioExtractor.getTrackFormat(j);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            if (mime.startsWith("audio/")) {
                                audioTrackIndex = j;
                                audioFormat = format;
                                break;
                            }
                        }
                        if (audioFormat == null) {
                            // When the last source is reached with no audio track added, the marker
                            // value 0 counts the audio track as present, so the next addMuxerTrack
                            // call can start the muxer with video only. No audio sample is written
                            // to it, because the continue skips this source. An earlier source
                            // leaves the track to a later source that has audio.
                            if (muxerAudioTrack == -1 && i == sources.length - 1) {
                                muxerAudioTrack = 0;
                                addMuxerTrack(muxer, null, MediaStreamType.AUDIO);
                            }
                            continue;
                        }
                        // A fresh decoder for this source's format and a fresh AAC encoder are
                        // made for each segment that has audio.
                        configureAudioCodecs(audioFormat);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    audioExtractor.selectTrack(audioTrackIndex);
                    // Unlike the video loop, this one does not stop at sync samples; it advances
                    // until the sample time reaches start or the stream ends.
                    audioExtractor.seekTo(start, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

                    // 解决seek到当前点前面问题
                    while (true) {
                        long preSampleTime = audioExtractor.getSampleTime();
                        if (preSampleTime >= start || preSampleTime < 0) {
                            break;
                        }
                        audioExtractor.advance();
                    }
                    // For the mixed WAV, file bytes go straight into the encoder through
                    // writeBackgroundMusic, with end as the length in microseconds.
                    if (exist) {
                        writeBackgroundMusic(new File(sourcePath), audioEncoder, muxer, end);
                    } else {
                        transcodeAudio(audioDecoder, audioEncoder, audioExtractor, muxer,
                                start, end);
                    }
                }
                // As in videoTask, an exception leaves audioDone false and is reported through
                // onError.
                audioDone = true;
                Log.i(TAG, "audio release");
                releaseIfDone();
            } catch (Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    };

    /**
     * Builds out.wav from the enabled segments' audio and the background music, reporting
     * mixProgress scaled to the first 30 percent of overall progress, then restarts clipping.
     */
    private Runnable mixTask = new Runnable() {
        @Override
        public void run() {
            int count = 0;
            // Sizes the WAV array by the number of enabled segments, so only those segments take
            // part in the mix.
            for (boolean aSegmentEnabled : segmentEnabled) {
                if (aSegmentEnabled) {
                    count++;
                }
            }
            WavFile[] wavFiles = new WavFile[count];
            try {
                WavFile wavFile;
                { // 抽取音频
                    Log.i(TAG, "开始处理背景音乐");
                    count = 0;
                    // Each enabled segment is cut to its own WAV in the work directory, named by
                    // source index so names never collide.
                    for (int i = 0; i < sourcePaths.length; i++) {
                        if (segmentEnabled[i]) {
                            String sourcePath = sourcePaths[i];
                            long start = clipStarts[i];
                            long end = clipEnds[i];

                            // 裁剪音频
                            File tempWav = new File(workDir, "inputVideoPath" + i + ".wav");
                            AudioExtractor.getInstance().extract(resources, sourcePath, tempWav.getAbsolutePath(), start, end, null);
                            wavFiles[count++] = WavFile.fromFile(tempWav);
                            // Extraction earns up to 30 mix points by duration share. Example:
                            // enabledDuration 10,000,000 us is 10000 ms, and a 4000 ms segment
                            // adds 4000 * 30 / 10000 = 12. The 30 + 20 + 20 + 30 steps total 100,
                            // and each report is scaled by 30 / 100.
                            mixProgress += (end - start) * 30 / (enabledDuration / 1000);
                            if (callback != null) {
                                callback.onProgress(mixProgress * 30 / 100);
                            }
                        }
                    }
                    Log.i(TAG, "开始处理合成");
                    // 合成抽取到的音频
                    wavFile = new WavFile();
                    wavFile.setPath(new File(workDir, "audio1.wav").getAbsolutePath());
                    // Joins the extracted segment WAVs in order into audio1.wav, giving one voice
                    // track as long as the enabled segments.
                    AudioMixer.concat(wavFiles, wavFile);
                    mixProgress += 20;
                    if (callback != null) {
                        callback.onProgress(mixProgress * 30 / 100);
                    }
                    Log.i(TAG, "抽离音频完成");
                }
                String bgPath = new File(workDir, "audio2.wav").getAbsolutePath();
                // 剪切背景音乐
                AudioExtractor.getInstance().extract(resources, bgMusicPath, bgPath, 0, enabledDuration / 1000, null);
                mixProgress += 20;
                if (callback != null) {
                    callback.onProgress(mixProgress * 30 / 100);
                }
                WavFile bgWavFile = WavFile.fromFile(new File(bgPath));
                WavFile outWavFile = new WavFile();
                outWavFile.setPath(new File(workDir, "out.wav").getAbsolutePath());

                // Mixes voice and music at equal gain into out.wav, the file whose existence
                // audioTask and clipSegments check.
                AudioMixer.mix(wavFile, bgWavFile, outWavFile, 0, 1.0f, 1.0f);
                mixProgress += 30;
                if (callback != null) {
                    callback.onProgress(mixProgress * 30 / 100);
                }
                Log.i(TAG, "混音完成");
                // Clearing bgMusicPath lets addMuxerTrack start the muxer and makes clipSegments
                // dispatch the video and audio tasks; audioTask then finds out.wav and encodes the
                // mix.
                bgMusicPath = null;
                // Re-entry runs on this executor thread and resets progress and duration totals,
                // but mixProgress keeps its value for the mix share in adjustVideoPts.
                clipSegments(clipStarts, clipEnds);
            } catch (Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
    };
    
    private int mixProgress;
    /**
     * Reads width, height and rotation from the first source only. A missing metadata value makes
     * Integer.parseInt throw NumberFormatException, which propagates out of setDataSource.
     */
    private void loadMetadata(String[] sources) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String path = sources[0];
        if (path.startsWith("assets://")) {
            //从assets目录下读取
            AssetFileDescriptor assetFileDescriptor = resources.getAssets().openFd(path.replace("assets://", ""));
            retriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getDeclaredLength());
            assetFileDescriptor.close();
        } else {
            retriever.setDataSource(path);
        }
        //视频宽
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        //视频高
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        //视频旋转
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        retriever.release();
        videoWidth = Integer.parseInt(width);
        videoHeight = Integer.parseInt(height);
        videoRotation = Integer.parseInt(rotation);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Codecs from an earlier segment are released before new ones replace them. The encoder always
     * outputs AAC-LC at 44100 Hz, stereo, 128 kbps, whatever the source format is.
     */
    private void configureAudioCodecs(MediaFormat audioFormat) throws IOException {
        if (audioDecoder != null) {
            audioDecoder.release();
        }
        if (audioEncoder != null) {
            audioEncoder.release();
        }

        audioDecoder = MediaCodec.createDecoderByType(audioFormat.getString(MediaFormat.KEY_MIME));
        audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME);

        audioDecoder.configure(audioFormat, null, null, 0);
        audioDecoder.start();

        final MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, 44100, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();
    }

    /**
     * Each loop pass feeds at most one extractor sample to the decoder, moves at most one decoded
     * buffer into the encoder, then drains all ready encoder output into the muxer; it ends when
     * the encoder emits end of stream.
     */
    private void transcodeAudio(MediaCodec decoder, MediaCodec encoder, MediaExtractor extractor,
            MediaMuxer muxer, long srcStartUs, long srcEndUs) {
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
        ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        boolean decodeDone = false;
        boolean encodeDone = false;
        boolean outputDone = false;
        int encodeInputCount = 0;
        MediaCodec.BufferInfo decodeBuffInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encodeBuffInfo = new MediaCodec.BufferInfo();
        boolean firstSampleOutput = true;
        while (!outputDone) {
            // decode input
            if (!decodeDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoderInputBuffers[inIndex];
                    buffer.clear();
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    long sampleTime = extractor.getSampleTime();
                    Log.i(TAG, "videoCliper audio dur:" + sampleTime);
                    // A sample at or after srcEndUs, or end of stream where size is -1, ends
                    // decoder input; samples are passed on with their source timestamps.
                    if (sampleTime < srcEndUs && sampleSize > 0) {
                        decoder.queueInputBuffer(inIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    } else {
                        // Every segment sends end-of-stream to its decoder, and the loop ends on
                        // the encoder's end-of-stream buffer.
                        decoder.queueInputBuffer(inIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.i(TAG, "videoCliper audio decodeInput end");
                        decodeDone = true;
                    }
                }
            }
            // decode output
            if (!encodeDone) {
                int outIndex = decoder.dequeueOutputBuffer(decodeBuffInfo, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet; the segment ends on the encoder's end of stream
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    decoderOutputBuffers = decoder.getOutputBuffers();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Subsequent data will conform to new format.
                    MediaFormat newFormat = decoder.getOutputFormat();
                } else if (outIndex >= 0) {
                    // Only non-empty buffers strictly after srcStartUs go to the encoder, which
                    // drops audio decoded from before the seek point; a buffer exactly at
                    // srcStartUs is dropped too.
                    boolean doRender = (decodeBuffInfo.size != 0) &&
                            decodeBuffInfo.presentationTimeUs > srcStartUs;
                    boolean eos = (decodeBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (doRender && !eos) {
                        ByteBuffer outBuffer;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            outBuffer = decoderOutputBuffers[outIndex];
                        } else {
                            outBuffer = decoder.getOutputBuffer(outIndex);
                        }

                        int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                        if (inIndex >= 0) {
                            ByteBuffer buffer = encoderInputBuffers[inIndex];
                            buffer.clear();
                            buffer.put(outBuffer);
                            encoder.queueInputBuffer(inIndex, decodeBuffInfo.offset,
                                    decodeBuffInfo.size, decodeBuffInfo.presentationTimeUs, 0);
                            encodeInputCount++;
                            System.out.println("videoCliper audio encodeInput" + encodeInputCount +
                                    " dataSize" + decodeBuffInfo.size + " sampeTime" + decodeBuffInfo.presentationTimeUs);
                        }
                    }
                    // Decoder end of stream is passed on as encoder end of stream, which later
                    // ends the outer loop through outputDone.
                    if (eos) {
                        int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                        encoder.queueInputBuffer(inIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        System.out.println("videoCliper audio encodeInput end");
                        encodeDone = true;
                    }
                    decoder.releaseOutputBuffer(outIndex, false);
                }
            }
            //encode output
            boolean started = true;
            // Drains the encoder until it has nothing ready, so output does not pile up between
            // input steps.
            while (started) {
                int outIndex = encoder.dequeueOutputBuffer(encodeBuffInfo, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    started = false;
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The first format change adds the audio track; once the video track is also
                    // known, addMuxerTrack may start the muxer.
                    MediaFormat newFormat = encoder.getOutputFormat();
                    addMuxerTrack(muxer, newFormat, MediaStreamType.AUDIO);
                } else if (outIndex >= 0) {
                    ByteBuffer outBuffer = encoderOutputBuffers[outIndex];
                    outputDone = (encodeBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (outputDone) {
                        started = false;
                    }
                    // a zero-timestamp buffer that is not the end of stream is released and skipped
                    if (encodeBuffInfo.presentationTimeUs == 0 && !outputDone) {
                        encoder.releaseOutputBuffer(outIndex, false);
                        continue;
                    }
                    // The sample time is rebased onto the running audio timeline before writing.
                    if (encodeBuffInfo.size != 0 && encodeBuffInfo.presentationTimeUs > 0) {
                        encodeBuffInfo.presentationTimeUs = adjustAudioPts(firstSampleOutput,
                                encodeBuffInfo.presentationTimeUs, srcStartUs);
                        // Blocks this thread until addMuxerTrack starts the muxer, since writing
                        // samples before start is not allowed.
                        if (!muxerStarted) {
                            synchronized (muxLock) {
                                if (!muxerStarted) {
                                    try {
                                        muxLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        try {
                            muxer.writeSampleData(muxerAudioTrack, outBuffer, encodeBuffInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        firstSampleOutput = false;
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                }
            }
        }
    }
    
    /**
     * Encodes the mixed WAV file by reading its raw bytes straight into the encoder's input
     * buffers, with timestamps derived from the byte count, and writes the AAC output to the audio
     * track.
     */
    private void writeBackgroundMusic(File audioFile, MediaCodec encoder, MediaMuxer muxer, long length) throws IOException {
        FileInputStream inputStream = new FileInputStream(audioFile);
        ByteBuffer[] encoderInputBuffers = encoder.getInputBuffers();
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo encodeBuffInfo = new MediaCodec.BufferInfo();
        byte[] buffer = new byte[4096];
        // The byte limit is computed from length / 1000000, which is integer division, so only
        // whole seconds count; for example 10,500,000 us becomes 10 seconds.
        int nContentLength = AudioMixer.pcmByteLength(length / 1000000, 44100, 2, 16);
        int readLength = 0;
        int size = 0;
        boolean encodeDone = false;
        boolean inEnd = false;
        while (!encodeDone) {
            // encode input
            if (!inEnd) {
                int inIndex = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer2 = encoderInputBuffers[inIndex];
                    buffer2.clear();
                    // Reads exactly as many bytes as the encoder input buffer can take, resizing
                    // the scratch array when the capacity changes.
                    int iFillSize = buffer2.remaining();
                    if (iFillSize != buffer.length) {
                        buffer = new byte[iFillSize];
                    }
                    size = inputStream.read(buffer);
                    readLength += size;

                    if (size == -1) {
                        inEnd = true;
                    }
                    // Input stops at end of file or once the byte limit is reached; either way end
                    // of stream is queued instead of data.
                    if (readLength >= nContentLength) {
                        inEnd = true;
                    }

                    if (inEnd) {
                        // 停止添加
                        encoder.queueInputBuffer(inIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        // Timestamp from bytes read so far. Example: readLength 176400 gives
                        // 176400 / 2 * 1000000 / 88200 = 1,000,000 us.
                        long pts = (long) ((double) readLength / 2.0 * 1000000.0 / 88200.0);
                        // enabledDuration is in microseconds here, so input also stops once the
                        // computed time passes the enabled length.
                        if (pts > enabledDuration) {
                            encoder.queueInputBuffer(inIndex, 0, 0, 0L,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inEnd = true;
                        } else {
                            buffer2.put(buffer, 0, size);
                            encoder.queueInputBuffer(inIndex, 0, size, pts, 0);
                        }
                    }
                }
            }

            // encode output
            int outIndex = encoder.dequeueOutputBuffer(encodeBuffInfo, TIMEOUT_US);
            if (outIndex >= 0) {
                if ((encodeBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got the INFO_OUTPUT_FORMAT_CHANGED status.
                    encoder.releaseOutputBuffer(outIndex, false);
                } else {
                    // Only non-empty buffers with a positive timestamp are written; position and
                    // limit bound the view to the encoded bytes.
                    if (encodeBuffInfo.size != 0 && encodeBuffInfo.presentationTimeUs > 0) {
                        ByteBuffer realData = encoderOutputBuffers[outIndex];
                        realData.position(encodeBuffInfo.offset);
                        realData.limit(encodeBuffInfo.offset + encodeBuffInfo.size);
                        int encodeOutputCount = encodeBuffInfo.size;
                        realData.position(encodeBuffInfo.offset);
                        realData.limit(encodeBuffInfo.offset + encodeOutputCount);
                        Log.i(TAG, "Audio PTSUs:" + encodeBuffInfo.presentationTimeUs);
                        if (!muxerStarted) {
                            synchronized (muxLock) {
                                if (!muxerStarted) {
                                    try {
                                        muxLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        muxer.writeSampleData(muxerAudioTrack, realData, encodeBuffInfo);
                    }
                    encoder.releaseOutputBuffer(outIndex, false);
                    // The loop ends on the encoder's end-of-stream output, after its final data
                    // has been written.
                    if ((encodeBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encodeDone = true;
                    }
                }
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                MediaFormat newFormat = encoder.getOutputFormat();
                addMuxerTrack(muxer, newFormat, MediaStreamType.AUDIO);
            }
        }
        inputStream.close();
    }

    /**
     * Creates the decoder and AVC encoder for one segment and wires them through GL: decoder
     * output surface, then WatermarkRenderer, then the EGL window surface made from the encoder
     * input.
     */
    private void configureVideoCodecs(MediaFormat videoFormat) throws IOException {
        if (videoDecoder != null) {
            videoDecoder.release();
        }
        if (videoEncoder != null) {
            videoEncoder.release();
        }

        // The decoder is created for the source track's mime and is configured with the source
        // format below.
        videoDecoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
        videoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.width = videoWidth;
        videoInfo.height = videoHeight;
        videoInfo.rotation = videoRotation;

        MediaFormat inputFormat;
        // Rotated sources swap dimensions. Example: 1920x1080 with rotation 90 gives a 1080x1920
        // encoder format; rotation 0 or 180 keeps 1920x1080.
        if (videoInfo.rotation == 0 || videoInfo.rotation == 180) {
            inputFormat = MediaFormat.createVideoFormat(VIDEO_MIME, videoInfo.width, videoInfo.height);
        } else {
            // 对应视频旋转信息，反转宽高
            inputFormat = MediaFormat.createVideoFormat(VIDEO_MIME, videoInfo.height, videoInfo.width);
        }

        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.

        inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // 40 frames per second with a key frame every second; surface input is selected by the
        // color format.
        inputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 40);
        inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        inputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        // MediaCodec requires createInputSurface after configure and before start, so the encoder
        // is configured first, then the EGL surface is built and made current, then the encoder
        // starts.
        videoEncoder.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The renderer and EGL surface from the previous segment are released before their
        // replacements are made.
        if (watermarkRenderer != null) {
            watermarkRenderer.release();
        }
        if (eglSurface != null) {
            eglSurface.release();
        }
        eglSurface = new EglWindowSurface(videoEncoder.createInputSurface());
        eglSurface.makeCurrent();
        videoEncoder.start();

        // The renderer is created while the new EGL surface is current, and its input surface
        // becomes the decoder's output target, so decoded frames never appear as byte buffers.
        watermarkRenderer = new WatermarkRenderer(resources, videoInfo);
        watermarkRenderer.setFilter(renderFilter);
        videoDecoder.configure(videoFormat, watermarkRenderer.getInputSurface(), null, 0);
        videoDecoder.start();
    }

    /**
     * Each loop pass feeds at most one sample to the decoder, renders at most one decoded frame
     * through the watermark into the encoder surface, then drains ready encoder output into the
     * muxer video track.
     */
    private void transcodeVideo(MediaCodec decoder, MediaCodec encoder, MediaExtractor extractor,
            EglWindowSurface outputSurface, WatermarkRenderer renderer, long srcStartUs, long srcEndUs, boolean isLast) {

        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        boolean decodeDone = false;
        boolean outputDone = false;
        MediaCodec.BufferInfo decodeBuffInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encodeBuffInfo = new MediaCodec.BufferInfo();
        boolean firstSampleOutput = true;
        while (!outputDone) {
            // decode input
            if (!decodeDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoderInputBuffers[inIndex];
                    buffer.clear();

                    int sampleSize = extractor.readSampleData(buffer, 0);
                    long sampleTime = extractor.getSampleTime();

                    Log.i(TAG, isLast + ", Video dur:" + sampleTime + ", readSampleData:" + sampleSize);
                    // The end bound is inclusive here, unlike the audio path, so a sample exactly
                    // at srcEndUs is still decoded.
                    if (sampleTime <= srcEndUs && sampleSize > 0) {
                        decoder.queueInputBuffer(inIndex, 0, sampleSize,
                                sampleTime,
                                0);
                        extractor.advance();
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        decodeDone = true;
                    }
                }
            }

            // decode output
            int outIndex = decoder.dequeueOutputBuffer(decodeBuffInfo, TIMEOUT_US);
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; the segment ends on the encoder's end of stream
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                decoder.getOutputBuffers();
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Subsequent data will conform to new format.
                MediaFormat newFormat = decoder.getOutputFormat();
            } else if (outIndex >= 0) {
                boolean doRender = (decodeBuffInfo.size != 0) &&
                        decodeBuffInfo.presentationTimeUs > srcStartUs;
                boolean eos = (decodeBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                // Passing doRender as true sends the frame to the renderer's surface; frames at or
                // before srcStartUs are released without rendering.
                decoder.releaseOutputBuffer(outIndex, doRender);//decoder output -> renderer input
                if (doRender) {
                    // Waits for the frame on the renderer's surface, draws it with any watermark
                    // onto the EGL surface, stamps it in nanoseconds (us * 1000) and submits it to
                    // the encoder by swapping buffers.
                    renderer.awaitNewImage();//render ，then -> encoder input
                    renderer.drawImage();
                    outputSurface.setPresentationTime(decodeBuffInfo.presentationTimeUs * 1000);
                    outputSurface.swapBuffers();
                }

                if (eos) {
                    // With surface input, end of stream is signalled this way rather than through
                    // an input buffer.
                    encoder.signalEndOfInputStream();
                }
            }

            //encode output
            boolean started = true;
            while (started) {
                int encodeIndex = encoder.dequeueOutputBuffer(encodeBuffInfo, TIMEOUT_US);
                if (encodeIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    started = false;
                } else if (encodeIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = encoder.getOutputBuffers();
                } else if (encodeIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat newFormat = encoder.getOutputFormat();

                    // Only the first encoder's format adds the video track; later segments'
                    // encoders are ignored by addMuxerTrack.
                    addMuxerTrack(muxer, newFormat, MediaStreamType.VIDEO);
                } else if (encodeIndex >= 0) {
                    ByteBuffer outBuffer = encoderOutputBuffers[encodeIndex];
                    outputDone = (encodeBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (outputDone) {
                        started = false;
                    }
                    // a zero-timestamp buffer that is not the end of stream is released and skipped
                    if (encodeBuffInfo.presentationTimeUs == 0 && !outputDone) {
                        encoder.releaseOutputBuffer(encodeIndex, false);
                        continue;
                    }
                    // Non-empty output is rebased onto the running video timeline, bounded by
                    // position and limit, and written once the muxer has started.
                    if (encodeBuffInfo.size != 0) {
                        encodeBuffInfo.presentationTimeUs = adjustVideoPts(firstSampleOutput,
                                encodeBuffInfo.presentationTimeUs, srcStartUs);
                        outBuffer.position(encodeBuffInfo.offset);
                        outBuffer.limit(encodeBuffInfo.offset + encodeBuffInfo.size);
                        if (!muxerStarted) {
                            synchronized (muxLock) {
                                if (!muxerStarted) {
                                    try {
                                        muxLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        Log.i(TAG, isLast + " writeSampleData Video:" + encodeBuffInfo.presentationTimeUs);
                        try {
                            muxer.writeSampleData(muxerVideoTrack, outBuffer, encodeBuffInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        firstSampleOutput = false;
                    }
                    encoder.releaseOutputBuffer(encodeIndex, false);
                }
            }
        }
    }

    private void copySamples(MediaExtractor extractor, long srcStartUs, long srcEndUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer buffer;
        boolean firstSampleOutput = true;
        while (true) {
            buffer = ByteBuffer.allocate(MAX_SAMPLE_SIZE);
            int sampleSize = extractor.readSampleData(buffer, 0);
            long sampleTime = extractor.getSampleTime();
            if (sampleTime >= srcEndUs || sampleSize <= 0) {
                break;
            }
            extractor.advance();

            info.size = sampleSize;
            info.offset = 0;
            info.flags = extractor.getSampleFlags();
            info.presentationTimeUs = adjustVideoPts(firstSampleOutput, sampleTime, srcStartUs);
            if (!muxerStarted) {
                synchronized (muxLock) {
                    if (!muxerStarted) {
                        try {
                            muxLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                muxer.writeSampleData(muxerVideoTrack, buffer, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            firstSampleOutput = false;
        }
    }

    /**
     * Records the muxer track index at most once for each stream type; repeat calls from later
     * segments' encoders add nothing. A null format is passed only after audioTask has already set
     * muxerAudioTrack, so addTrack is never reached with it.
     */
    private void addMuxerTrack(MediaMuxer muxer, MediaFormat format, int streamType) {
        if (muxerVideoTrack == -1 && streamType == MediaStreamType.VIDEO) {
            muxerVideoTrack = muxer.addTrack(format);
            Log.i(TAG, "addTrack Video");
        } else if (muxerAudioTrack == -1 && streamType == MediaStreamType.AUDIO) {

            muxerAudioTrack = muxer.addTrack(format);
            Log.i(TAG, "addTrack Audio");
        }

        // While background music is still pending the muxer is never started, so tracks can be
        // recorded but no samples are written.
        if (bgMusicPath != null) {
            return;
        }

        synchronized (muxLock) {
            // Starts the muxer only when both track indices are known, then sets the flag and
            // wakes a waiting writer.
            if (muxerVideoTrack != -1 && muxerAudioTrack != -1 && !muxerStarted) {
                muxer.start();
                Log.i(TAG, "start");
                muxerStarted = true;
                muxLock.notify();
            }
        }
    }


    private interface MediaStreamType {
        int VIDEO = 0;
        int AUDIO = 1;
    }

    /**
     * Static, so all instances share these four threads; video and audio tasks of one job run on
     * them in parallel.
     */
    private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    /**
     * Called by both tasks and guarded by the instance lock. Teardown runs once, and only after
     * video is done and either audio is done or bgMusicPath is still set.
     */
    private synchronized void releaseIfDone() {
        if (!videoDone || released) {
            return;
        }
        if (bgMusicPath != null || audioDone) {
            if (videoExtractor != null) {
                videoExtractor.release();
            }
            if (audioExtractor != null) {
                audioExtractor.release();
            }
            Log.i(TAG, "stop");
            try {
                // stop is called only on a started muxer, and release runs even if stop throws.
                if (muxerStarted) {
                    muxer.stop();
                }
            } finally {
                muxer.release();
            }

            if (watermarkRenderer != null) {
                watermarkRenderer.release();
                watermarkRenderer = null;
            }

            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            // Codecs are stopped before release and then cleared, so no later call touches a
            // released codec.
            if (videoDecoder != null) {
                videoDecoder.stop();
                videoDecoder.release();
                videoDecoder = null;
            }
            if (videoEncoder != null) {
                videoEncoder.stop();
                videoEncoder.release();
                videoEncoder = null;
            }
            if (audioDecoder != null) {
                audioDecoder.stop();
                audioDecoder.release();
                audioDecoder = null;
            }
            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
                audioEncoder = null;
            }

            released = true;
            endMillis = System.currentTimeMillis();
            Log.i(TAG, "cutVideo count1=" + (endMillis - startMillis));
            // onComplete runs on the executor thread that finished last.
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    // Moves the sample time onto the continuous output timeline and reports progress
    private long adjustVideoPts(boolean firstSampleOutput, long sampleTimeUs, long srcStartUs) {
        // Example: segment 1 frames at 33,333 and 66,666 us give 33,333 then 66,666. Segment 2
        // starts at 2,000,000 with its first frame at 2,040,000, rebased to 40,000, so the total
        // becomes 106,666; the gap between segments equals that first frame's offset from its
        // start.
        sampleTimeUs -= srcStartUs;
        if (firstSampleOutput) {
            videoPtsUs += sampleTimeUs;
        } else {
            videoPtsUs += sampleTimeUs - lastVideoRawUs;
        }
        lastVideoRawUs = sampleTimeUs;
        Log.i(TAG, "PTSUs:" + videoPtsUs);
        if (callback != null) {
            int progress;
            // With no audio track found, video alone maps to 0 to 100; example: 5,000,000 of
            // 10,000,000 us gives 50. Progress is reported only when it rises.
            if (audioTrackIndex == -1) {
                progress = (int) (videoPtsUs * 100 / totalDuration);
                if (progress > lastProgress) {
                    lastProgress = progress;
                    callback.onProgress(lastProgress);
                }
            } else {
                int audioProgress = 0, videoProgress = 0, miniProgress = 0;
                // With background music the first 30 points come from mixProgress (0 to 100 scaled
                // to 30); otherwise audio time fills them. Video always fills up to 70.
                if (hasBackgroundMusic) {
                    miniProgress = mixProgress * 30 / 100;
                    videoProgress = (int) (videoPtsUs * 70 / totalDuration);
                } else {
                    audioProgress = (int) (audioPtsUs * 30 / totalDuration);
                    videoProgress = (int) (videoPtsUs * 70 / totalDuration);
                }
                progress = miniProgress + audioProgress + videoProgress;
                if (progress > lastProgress) {
                    lastProgress = progress;
                    callback.onProgress(lastProgress);
                }
            }
        }
        return videoPtsUs;
    }

    /**
     * Same accumulation as adjustVideoPts but on the audio timeline; progress here always splits
     * 30 audio and 70 video, ignoring mixProgress.
     */
    private long adjustAudioPts(boolean firstSampleOutput, long sampleTimeUs, long srcStartUs) {
        sampleTimeUs -= srcStartUs;
        if (firstSampleOutput) {
            audioPtsUs += sampleTimeUs;
        } else {
            audioPtsUs += sampleTimeUs - lastAudioRawUs;
        }
        lastAudioRawUs = sampleTimeUs;
        if (callback != null) {
            int progress = (int) (audioPtsUs * 30 / totalDuration) + (int) (videoPtsUs * 70 / totalDuration);
            if (progress > lastProgress) {
                lastProgress = progress;
                callback.onProgress(lastProgress);
            }
        }
        return audioPtsUs;
    }

    /**
     * Every method is called from executor threads, not the thread that started clipping; progress
     * is a percentage that only rises within a run.
     */
    public interface ClipCallback {
         void onProgress(int progress);
         void onError(Throwable throwable);
         void onComplete();
    }
}
