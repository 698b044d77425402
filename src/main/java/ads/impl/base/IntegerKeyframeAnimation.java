package ads.impl.base;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Keyframe animation over Integer values; interpolation is handed to Lottie's integer keyframe animation.
 */
public class IntegerKeyframeAnimation extends BaseSetting<Integer, Integer>
{
  public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes)
  {
    super(keyframes);
  }

  @Override
  public BaseKeyframeAnimation<Integer, Integer> createConfig()
  {
    // A new interpolator is built on every call.
    return new com.airbnb.lottie.animation.keyframe.IntegerKeyframeAnimation(keyframes);
  }
}
