package ext.ui.widgets;

/**
 * Told when a LaunchWndAnimation starts and ends.
 */
public interface LaunchAnimationListener {
    void onStart();

    void onEnd();
}
