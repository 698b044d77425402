/*
 * Fixed entry for Free Fire with a bundled icon and a hard-coded title.
 */
package lanvivan.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import common.R;

public class FreeFireItem extends AppItem {
    private Context context;

    public FreeFireItem(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(context, R.drawable.freefire_icon);
    }

    @Override
    public String getTitle() {
        return "Free Fire";
    }
}
