/*
 * Plain mutable holder for one app row; sectionKey stays "#" until assigned.
 */
package lanvivan.models;

import android.graphics.drawable.Drawable;

public class AppEntry {
    public String name;
    public String packageName;
    public String[] aliases;
    public int position;
    public CharSequence summary;
    public Drawable icon;
    public boolean checked;
    public String sectionKey = "#";

    public int type;
}
