package kotlinx.android.synthetic;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Stands in for the Kotlin Android Extensions compiler plugin, which no current Kotlin runs: the
 * layouts' synthetic view properties (kotlinx.android.synthetic.main.<layout>) look their views up
 * here. A Java return type keeps the properties' nullability open, as the plugin's were: null when
 * the view is gone.
 */
public final class SyntheticViews {
    private SyntheticViews() {
    }

    public static <T extends View> T find(View root, int id) {
        return root == null ? null : root.findViewById(id);
    }

    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T find(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    public static <T extends View> T find(android.app.Fragment fragment, int id) {
        return find(fragment.getView(), id);
    }

    public static <T extends View> T find(android.support.v4.app.Fragment fragment, int id) {
        return find(fragment.getView(), id);
    }
}
