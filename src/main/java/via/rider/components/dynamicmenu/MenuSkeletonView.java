/*
 * Skeleton placeholder for the dynamic menu; it gives the Lottie overlay base class the animation
 * asset to play and the layout that holds the animation views.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import hannover.rider.R;
import via.rider.components.lottie.LottieOverlayView;

public class MenuSkeletonView extends LottieOverlayView {

  public MenuSkeletonView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected String getLottieFileName() {
    return "dynamic_menu_skeleton.json";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.menu_skeleton_layout;
  }
}
