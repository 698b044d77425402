// Stand-in for the athena share SDK (tv.athena.share, not served): text, link and image shared
// together; a local image (content: or file:) goes as the stream, a web image as its link.
package tv.athena.share.api.model;

import android.content.Intent;
import android.net.Uri;

public class ShareMixContent extends ShareMedia {
    public final String text;
    public final Uri link;
    public final Uri image;

    public ShareMixContent(String text, Uri link, Uri image) {
        this.text = text;
        this.link = link;
        this.image = image;
    }

    @Override
    public void fill(Intent intent) {
        String scheme = image.getScheme();
        if ("content".equals(scheme) || "file".equals(scheme)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text + " " + link + " " + image);
        }
    }
}
