package ads.impl.base;

/**
 * The "scroll_node" of a guide step: the class name of the view to scroll while searching.
 */
public class GuideSpec implements Cloneable {

    private String className;

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
    }
}
