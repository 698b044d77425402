package z1;

/**
 * A client's handle on FilterCenter; its id is the key of the client's filter group.
 */
public class FilterHandle {
    private final int id;

    public FilterHandle(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }
}
