package ads.impl.base;

/**
 * Interface definition for a callback to be invoked when a result is ready.
 */
public interface ResultListener {
    /**
     * Called when a result is available.
     * @param path the path of this result
     * @param duration the duration of this result
     */
    public void onResult(String path, long duration);
}
