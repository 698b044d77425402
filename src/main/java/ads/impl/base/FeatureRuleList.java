package ads.impl.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The feature rules of one ROM entry; the entry matches a device when every rule matches.
 */
public class FeatureRuleList {

    private List<FeatureRule> rules = new ArrayList<>();

    public void addRule(FeatureRule rule) {
        rules.add(rule);
    }

    public List<FeatureRule> getRules() {
        return rules;
    }

    @Override
    public String toString() {
        return "{ FeatureRuleList : mRules = " + rules + " }";
    }

    /**
     * One rule: a Build field, "SDK_INT" or a "ro." system property (key), the value to compare and
     * the condition (equal, ne, contain, lfm, rfm, ge, le, greater, less).
     */
    public static class FeatureRule {
        private String key;
        private String value;
        private String condition;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        @Override
        public String toString() {
            return "{ " + key + " " + condition + " " + value + " }";
        }
    }
}
