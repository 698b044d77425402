package ads.impl.base;

/**
 * One one-key fix session: what to fix (its guide info) and who follows the progress.
 */
public class OneKeyPermissionSession {

    private final OneKeyGuideInfo guideInfo;
    private final ProgressListener progressListener;

    public OneKeyPermissionSession(OneKeyGuideInfo guideInfo, ProgressListener progressListener) {
        this.guideInfo = guideInfo;
        this.progressListener = progressListener;
    }

    public OneKeyGuideInfo getGuideInfo() {
        return guideInfo;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    /** Progress of the fix, 0 to 100. */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
