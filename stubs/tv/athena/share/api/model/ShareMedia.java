// Stand-in for the athena share SDK (tv.athena.share, not served): what a share carries.
package tv.athena.share.api.model;

import android.content.Intent;

public abstract class ShareMedia {
    /** Puts this media into an ACTION_SEND intent. */
    public abstract void fill(Intent intent);
}
