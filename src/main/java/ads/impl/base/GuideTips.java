/*
 * Holds the text and layout values of one tip: a list of lines, a title, a subtitle, an icon
 * resource id and a padding, where both ints start at 0.
 */
package ads.impl.base;

import java.util.List;

/**
 * 提示信息。
 */
public class GuideTips implements Cloneable {

    private List<String> lines;
    private String title;
    private String subtitle;
    private int iconRes = 0;
    private int padding = 0;


    /** 提示文本 */
    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    /** 标题文案 */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 副标题文案 */
    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    public Object clone() {
        GuideTips o = null;
        try {
            // The copy is shallow: strings and ints are independent, but the lines list is the
            // same object in both, so editing one list changes the other.
            o = (GuideTips)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
        return o;
    }
}
