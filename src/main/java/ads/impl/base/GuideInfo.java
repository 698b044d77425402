package ads.impl.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The "identify_node" of a guide step: the texts that identify the settings screen, and whether
 * the step may be skipped when they are not found.
 */
public class GuideInfo implements Cloneable {

    private boolean allowSkip;
    private List<String> findTexts;

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public void setFindTexts(List<String> findTexts) {
        this.findTexts = findTexts;
    }

    @Override
    public Object clone() {
        try {
            GuideInfo o = (GuideInfo) super.clone();
            if (findTexts != null) {
                o.findTexts = new ArrayList<>(findTexts);
            }
            return o;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return this;
        }
    }
}
