package ext.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The small badge on a launcher tile that shows which copy of an app it is.
 */
public class LabelView extends TextView {
    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
