package ads.impl.base

import android.support.constraint.Group
import android.widget.ImageView
import com.dorvarex.lanvivan.basesdk.widget.RoundCornerImageView

/**
 * The views of one attached-photo slot of the feedback form.
 */
class FeedbackPhoto(val layout: Group, val photo: RoundCornerImageView, val delete: ImageView)
