package ads.impl.base;

/**
 * The "operation_node" of a guide step: the behavior to perform on the located node (e.g. click).
 */
public class GuideExtra implements Cloneable {

    private String behavior;

    public void setBehavior(String behavior) {
        this.behavior = behavior;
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
