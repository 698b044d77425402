package ads.impl.base;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;
import java.util.List;

/**
 * A value animated over keyframes (or held still), turned into a Lottie keyframe animation by
 * createConfig.
 */
public abstract class BaseSetting<V, O> {
    protected final List<Keyframe<V>> keyframes;

    /** A still value: one keyframe that holds it. */
    public BaseSetting(V value) {
        this(Collections.singletonList(new Keyframe<V>(value)));
    }

    public BaseSetting(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    public abstract BaseKeyframeAnimation<V, O> createConfig();
}
