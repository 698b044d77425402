/*
 * Declares the controls for a media job: inputs, output size, resolution, bitrate, playback rate
 * and loop count. Clips are queued with a time range, speed and reverse cache path, and listeners
 * receive progress and media events. The job is then started, cancelled or released.
 */
package ads.impl.base;

public interface MediaController {


    void start();

    void setPlaybackRate(double rate);

    void setLoopCount(int loopCount);


    public void setSize(int width, int height);

    public void setDataSource(String path);

    public void setInputPaths(String audioPath, String videoPath);

    public void setProgressListener(ResultListener listener);

    public boolean appendClip(String clipPath, String clipName, String outputDir, double startTimeSeconds, double endTimeSeconds, double speed, String reverseCachePath);


    public void setBitrate(int bitrateKbps);

    public void setResolution(int width, int height);

    void insertClip(String clipPath, String clipName, String outputDir, double startTimeSeconds, double endTimeSeconds, double speed, String reverseCachePath);

    void cancel();

    void release();

    public void setMediaListener(MediaListener listener);
}
