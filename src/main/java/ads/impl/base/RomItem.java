/*
 * One ROM entry from the rule file: its id, its name, and the feature rules that must all match
 * for RomInfoManager to report this id.
 */
package ads.impl.base;

public class RomItem {

    private int id;
    private String name;
    private FeatureRuleList featureInfo;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFeatureInfo(FeatureRuleList featureInfo) {
        this.featureInfo = featureInfo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FeatureRuleList getFeatureInfo() {
        return featureInfo;
    }

    @Override
    public String toString() {
        return "{ RomItem : mId = " + id + " mName = " + name + " mFeatureInfo = " + featureInfo + " }";
    }
}
