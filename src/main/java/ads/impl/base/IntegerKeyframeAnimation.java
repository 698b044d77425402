package ads.impl.base;

import java.util.List;

/**
 * Keyframe animation over Integer values; interpolation is handed to KeyframeInterpolator.
 */
public class IntegerKeyframeAnimation extends BaseSetting<Integer, Integer>
{
  public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes)
  {
    super(keyframes);
  }

  @Override
  public Config<Integer, Integer> createInterpolator()
  {
    // A new interpolator is built on every call.
    return new KeyframeInterpolator(keyframes);
  }
}
