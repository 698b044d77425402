/*
 * An otherwise empty entry whose getPosition always returns -1.
 */
package lanvivan.models;

public class PlaceholderItem extends AppItem {
    @Override
    public int getPosition() {
        return -1;
    }
}
