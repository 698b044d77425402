/*
 * Hooks into FilterFlowController with empty decode and encode callbacks, so every video stage
 * event is ignored.
 */
package ads.impl.base;

import com.zalsaza.mediafilters.FilterFlowController;

public class VideoFlowController extends FilterFlowController
{

  @Override
  public void onVideoDecodeInput()
  {
  }

  @Override
  public void onVideoDecodeOutput()
  {
  }

  @Override
  public void onVideoEncodeInput()
  {
  }

  @Override
  public void onVideoEncodeOutput()
  {
  }
}
