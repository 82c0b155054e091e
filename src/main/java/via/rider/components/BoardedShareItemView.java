/*
 * Inflates the boarded share layout and binds one ReferralShare to it. The view takes the share's
 * boarded view id and tag, and its icon shows the share's image with the share name as the content
 * description. A debounced tap on the icon, not on the whole row, calls share with true as the
 * second argument.
 */
package via.rider.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.activities.BaseRiderActivity;
import via.rider.util.sharing.ReferralShare;

public class BoardedShareItemView extends RelativeLayout {
  private ImageView shareTypeIcon;

  public BoardedShareItemView(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    inflate(getContext(), R.layout.view_share_item_boarded, this);
    shareTypeIcon = findViewById(R.id.imageView_share_type_icon);
  }

  public void bind(final BaseRiderActivity activity, final ReferralShare share) {
    setId(share.getBoardedViewId());
    setTag(share.getTag());

    shareTypeIcon.setImageResource(share.getIconResId());
    shareTypeIcon.setContentDescription(activity.getString(share.getNameResId()));
    shareTypeIcon.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(@Nullable View v) {
        share.share(activity, true);
      }
    });
  }
}
