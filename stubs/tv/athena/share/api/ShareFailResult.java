// Stand-in for the athena share SDK (tv.athena.share, not served): why a share failed.
package tv.athena.share.api;

public class ShareFailResult {
    /** No app of the target package takes the share. */
    public static final int CODE_APP_NOT_FOUND = 1;

    private final int code;
    private final String message;

    public ShareFailResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
