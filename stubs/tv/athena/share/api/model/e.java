// Stand-in for the athena share SDK (tv.athena.share, not served): a text share.
package tv.athena.share.api.model;

import android.content.Intent;

public class e extends ShareMedia {
    public final String text;

    public e(String text) {
        this.text = text;
    }

    @Override
    public void fill(Intent intent) {
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
    }
}
