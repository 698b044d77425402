package ads.impl.base;

/**
 * Touch events of the side bar of letters.
 */
public interface AppLoadCallback {
    void onLetterSelected(String letter, int position, float y);

    void onTouchingChanged(boolean isTouching);
}
