package backend;

/** Test-only: lets the backend stand-in forget which devices have read the notices. */
public final class ReadNotices {
    private ReadNotices() {
    }

    public static void forget() {
        HomeRoutes.readNotices.clear();
    }
}
