package ads.impl.base;

/** Progress and end of a media command. */
public interface MediaListener {
    /** progress runs from 0 to 1. */
    void onProgress(float progress);

    /** result is the command's exit code: 0 on success. */
    void onEnd(int result);
}
