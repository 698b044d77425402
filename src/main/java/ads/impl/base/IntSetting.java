/*
 * Integer keyframed setting that builds Lottie's IntegerKeyframeAnimation from its keyframes, with
 * a no-argument form holding a single static value of 100.
 */
package ads.impl.base;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class IntSetting extends BaseSetting<Integer, Integer>{
    public IntSetting() {
        super(Integer.valueOf(100));
    }

    public IntSetting(List<Keyframe<Integer>> value) {
        super(value);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createConfig() {
        // The animation reads the keyframes list held by BaseSetting.
        return new com.airbnb.lottie.animation.keyframe.IntegerKeyframeAnimation(this.keyframes);
    }
}
