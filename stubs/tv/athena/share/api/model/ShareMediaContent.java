// Stand-in for the athena share SDK (tv.athena.share, not served): one share: a title, a hashtag
// and the media.
package tv.athena.share.api.model;

public class ShareMediaContent {
    public final String title;
    public final String hashtag;
    public final ShareMedia media;

    public ShareMediaContent(String title, String hashtag, ShareMedia media) {
        this.title = title;
        this.hashtag = hashtag;
        this.media = media;
    }
}
