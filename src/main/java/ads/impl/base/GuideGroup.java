/*
 * Holds a group id and a list of GuideConfig objects that is copied both on set and on get, so
 * caller and group do not share config instances.
 */
package ads.impl.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导组信息：包含多个 GuideConfig 配置。
 */
public class GuideGroup {

    private int groupId;
    private List<GuideConfig> guides;

    /** 引导列表 */
    public List<GuideConfig> getGuides() {
        if (guides == null) {
            return null;
        }
        // Null entries are dropped and each config is cloned, so [g1, null] returns one copy. Null
        // comes back only when no list was set, and setGuides(null) keeps the previous list.
        List<GuideConfig> items = new ArrayList<>();
        for (GuideConfig guide : guides) {
            if (guide == null) {
                continue;
            }
            items.add((GuideConfig) guide.clone());
        }
        return items;
    }

    public void setGuides(List<GuideConfig> guides) {
        if (guides != null) {
            this.guides = new ArrayList<>();
            for (GuideConfig guide : guides) {
                if (guide == null) {
                    continue;
                }
                this.guides.add((GuideConfig) guide.clone());
            }
        }
    }

    /** 引导组 id */
    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
