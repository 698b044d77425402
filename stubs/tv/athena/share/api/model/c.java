// Stand-in for the athena share SDK (tv.athena.share, not served): a link share.
package tv.athena.share.api.model;

import android.content.Intent;
import android.net.Uri;

public class c extends ShareMedia {
    public final Uri link;

    public c(Uri link) {
        this.link = link;
    }

    @Override
    public void fill(Intent intent) {
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link.toString());
    }
}
