package ads.impl.base;

/**
 * Told the adapter position of the topmost header each time the sticky headers are drawn.
 */
public interface HeaderChangeListener {
    void onHeaderChanged(int position);
}
