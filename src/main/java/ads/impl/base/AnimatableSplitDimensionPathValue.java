/*
 * Pairs two at values, given as x and y dimensions; b() holds only when both do, and a() passes
 * both a() results to a new aj.
 */
package ads.impl.base;

import android.graphics.PointF;

import java.util.List;

public class AnimatableSplitDimensionPathValue implements be<PointF, PointF> {
  private final at a;
  private final at b;

  public AnimatableSplitDimensionPathValue(at xDimension, at yDimension) {
    this.a = xDimension;
    this.b = yDimension;
  }

  @Override public List<cz<PointF>> c() {
    // Always throws, because no keyframe list is built for the split pair.
    throw new UnsupportedOperationException("Cannot call getKeyframes on " +
        "AnimatableSplitDimensionPathValue.");
  }

  @Override public boolean b() {
    return a.b() && b.b();
  }

  @Override public x<PointF, PointF> a() {
    return new aj(a.a(), b.a());
  }
}
