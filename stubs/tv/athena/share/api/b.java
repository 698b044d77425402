// Stand-in for the athena share SDK's entry point (tv.athena.share, not served): shares the
// content through an Android ACTION_SEND intent to the target app's package.
package tv.athena.share.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import tv.athena.share.api.model.ShareMediaContent;

public final class b {

    private b() {
    }

    public static void a(Activity activity, ShareProduct product, ShareMediaContent content, IShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
        content.media.fill(intent);
        if (product.packageName != null) {
            intent.setPackage(product.packageName);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.a(product, new ShareFailResult(ShareFailResult.CODE_APP_NOT_FOUND, String.valueOf(e.getMessage())));
            return;
        }
        listener.a(product);
    }
}
