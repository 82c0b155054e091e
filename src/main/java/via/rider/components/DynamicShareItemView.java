/*
 * Inflates a share item that holds an app title, an app icon, a share-type icon and a type label,
 * and binds one ReferralShare to it. The row takes the share's dynamic view id and tag. A
 * debounced tap anywhere on the row shares, passing whether the activity was started in a ride.
 */
package via.rider.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.activities.BaseRiderActivity;
import via.rider.util.sharing.ReferralShare;

public class DynamicShareItemView extends RelativeLayout {
  private TextView appTitle;
  private ImageView appIcon;
  private ImageView shareTypeIcon;
  private TextView shareType;

  public DynamicShareItemView(Context context) {
    super(context);
    initViews();
  }

  private void initViews() {
    inflate(getContext(), R.layout.view_share_item_dynamic, this);

    shareTypeIcon = findViewById(R.id.imageView_share_type_icon);
    appTitle = findViewById(R.id.textView_share_app_title);
    appIcon = findViewById(R.id.textView_share_app_icon);
    shareType = findViewById(R.id.textView_share_type);
  }

  public void bind(final BaseRiderActivity activity, final ReferralShare share, boolean renderAsIconOnly) {
    setId(share.getDynamicViewId());
    setTag(share.getTag());

    shareTypeIcon.setImageResource(share.getIconResId());

    // Each call hides only one of appIcon and appTitle and never makes either visible again.
    // Binding the same view a second time with the other mode leaves both of them hidden.
    if (renderAsIconOnly) {
      appIcon.setVisibility(GONE);
    } else {
      appTitle.setVisibility(GONE);
    }

    shareType.setText(share.getTypeLabel());
    setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(@Nullable View v) {
        share.share(activity, activity.isStartedInRide());
      }
    });
  }
}
