// Stand-in for the athena share SDK (tv.athena.share, not served): the apps a share can go to,
// each with its key and the package that receives the share (none for the system chooser).
package tv.athena.share.api;

public enum ShareProduct {
    SYSTEM("system", null),
    FACEBOOK("facebook", "com.facebook.katana"),
    MESSENGER("messenger", "com.facebook.orca"),
    WHATSAPP("whatsapp", "com.whatsapp"),
    INSTAGRAM("instagram", "com.instagram.android"),
    REDDIT("reddit", "com.reddit.frontpage"),
    LINE("line", "jp.naver.line.android");

    public final String key;
    public final String packageName;

    ShareProduct(String key, String packageName) {
        this.key = key;
        this.packageName = packageName;
    }
}
