package ads.impl.base;

import java.util.List;

public class IntSetting extends BaseSetting<Integer, Integer>{
    /**
     * Default value is 100.
     */
    public IntSetting() {
        super(Integer.valueOf(100));
    }

    public IntSetting(List<Keyframe<Integer>> value) {
        super(value);
    }

    @Override
    public Config<Integer, Integer> createConfig() {
        return new IntSettingConfig(this.keyframes);
    }
}
