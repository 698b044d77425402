package lanvivan.models;

import android.graphics.drawable.Drawable;

/**
 * One tile of the launcher grid. firstLaunch marks an app not yet opened; adding and updated mark
 * a tile while it is being added and once it is done.
 */
public abstract class AppItem {
    public boolean firstLaunch;
    public boolean adding;
    public boolean updated;

    public Drawable getIcon() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getPackageName() {
        return null;
    }

    /** The virtual-space user the tile runs as. */
    public int getPosition() {
        return 0;
    }

    public boolean canLaunch() {
        return false;
    }

    public boolean canClearData() {
        return false;
    }

    public boolean canOpenSettings() {
        return false;
    }

    public boolean canShowInfo() {
        return false;
    }
}
