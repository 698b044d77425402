package ads.impl.base;

/**
 * Decides whether a header at an adapter position may be hit by a touch.
 */
public interface HeaderFilter {
    boolean accept(int position);
}
