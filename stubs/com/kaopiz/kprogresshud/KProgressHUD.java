// Stand-in for KProgressHUD (not served): a plain progress dialog with a label and a detail line, under the short
// member names the code calls (a = show / details / cancellable / dim amount / style, b = label / isShowing,
// c = grace time / dismiss).
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {SPIN_INDETERMINATE}

    private final Dialog dialog;
    private final TextView label;
    private final TextView details;

    public KProgressHUD(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new ProgressBar(context));
        label = new TextView(context);
        details = new TextView(context);
        layout.addView(label);
        layout.addView(details);
        dialog.setContentView(layout);
    }

    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD a(Style style) {
        return setStyle(style);
    }

    public KProgressHUD b(String text) {
        label.setText(text);
        return this;
    }

    public KProgressHUD a(String text) {
        details.setText(text);
        return this;
    }

    public KProgressHUD a(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD a(float dimAmount) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(dimAmount);
        }
        return this;
    }

    /** The grace period before showing is not kept: the HUD shows at once. */
    public KProgressHUD c(int graceTimeMillis) {
        return this;
    }

    public boolean b() {
        return dialog.isShowing();
    }

    public KProgressHUD a() {
        dialog.show();
        return this;
    }

    public void c() {
        dialog.dismiss();
    }
}
