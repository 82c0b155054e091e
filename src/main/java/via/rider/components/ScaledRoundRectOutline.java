package via.rider.components;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Make a scaled and translated ViewOutline
 *
 */
public class ScaledRoundRectOutline extends ViewOutlineProvider {

  private int cornerRadius;
  private float widthScale;
  private float heightScale;
  private Rect bounds = new Rect();
  private int verticalOffset;

  /**
   * Scales the shape, then translates it. This is dummy equivalent to doing scaleX and scaleY with a translation
   * after the View is established
   *
   * @param cornerRadius radius in px
   * @param wScalePct width scale in %
   * @param hScalePct height scale in %
   * @param vOffset vertical offset, downwards
   */
  public ScaledRoundRectOutline(int cornerRadius, int wScalePct, int hScalePct, int vOffset) {
    this.cornerRadius = cornerRadius;
    this.verticalOffset = vOffset;
    this.widthScale = percentToScale(wScalePct);
    this.heightScale = percentToScale(hScalePct);
  }

  private void scaleBounds() {
    float w = bounds.width() * widthScale;
    float h = bounds.height() * heightScale;

    // Shrinks or grows around the centre. A width of 200 at 90% gives 180, so 10 px comes off each
    // side. The int casts truncate.
    float widthDiff = (bounds.width() - w) / 2.0F;
    float heightDiff = (bounds.height() - h) / 2.0F;

    bounds.set(
        (int) (bounds.left + widthDiff),
        (int) (bounds.top + heightDiff),
        (int) (bounds.right - widthDiff),
        (int) (bounds.bottom - heightDiff));
  }

  @Override
  public void getOutline(View view, Outline outline) {
    // copyBounds overwrites bounds on every call, so scaling and offset never build up across
    // calls. The view must have a background.
    view.getBackground().copyBounds(bounds);

    scaleBounds();

    // Applied after scaling. A positive vOffset moves the outline down.
    bounds.offset(0, verticalOffset);

    outline.setRoundRect(bounds, cornerRadius);
  }

  private float percentToScale(int pct) {
    // Equals pct / 100, so 90 gives 0.9 and 120 gives 1.2.
    return (pct - 100.0F) / 100.0F + 1.0F;
  }
}
