package ads.impl.base;

import android.content.res.Resources;

/**
 * The helper app's own resources (layouts, strings, art, assets) for the code that runs inside the
 * game's process, whose context holds the game's resources.
 */
public class PluginResources {
    public static Resources getResources2() {
        return BasicConfig.getInstance().getAppContext().getResources();
    }
}
