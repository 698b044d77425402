/*
 * Callback reporting loaded and total counts for a TraceRecorder.
 */
package ads.impl.base;

public interface ProgressListener {
    void onProgress(TraceRecorder recorder, long loadedCount, long totalCount);
}
