/*
 * Plain holder for one option's label, visibility, priority, hint and maxShow, copied by clone().
 */
package ads.impl.base;

/**
 * 步骤选项信息。
 */
public class GuideOption implements Cloneable {

    private String label;
    private boolean visible;
    private int priority;
    private String hint;
    private int maxShow;

    /** 标签 */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** 是否显示 */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** 优先级 */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** 说明文字 */
    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getMaxShow() {
        return maxShow;
    }

    public void setMaxShow(int maxShow) {
        this.maxShow = maxShow;
    }

    @Override
    public Object clone() {
        GuideOption o = null;
        try {
            // A field-by-field copy is enough, because every field is a primitive or an immutable
            // String, so the copy shares nothing changeable with the original. If cloning fails,
            // the original itself is returned.
            o = (GuideOption)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
        return o;
    }
}
