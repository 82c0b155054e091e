/*
 * A clickable span that draws its link text in one color normally and in a second color over a
 * highlight background while pressed. The caller sets the state with setPressed, and the text must
 * be redrawn before the change shows. All four colors are resolved once, at construction, through
 * the application instance.
 */
package via.rider.components;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import hannover.rider.R;

import via.rider.ViaRiderApplication;

public abstract class TwoColorLinkSpan extends ClickableSpan {

  private final int backgroundColor;
  private final int pressedBackgroundColor;
  private final int normalTextColor;
  private final int pressedTextColor;

  private boolean pressed;

  public TwoColorLinkSpan(@ColorRes int normalTextColorRes,
                          @ColorRes int pressedTextColorRes,
                          @ColorRes int pressedBackgroundColorRes) {
    normalTextColor = ContextCompat.getColor(ViaRiderApplication.getInstance(), normalTextColorRes);
    pressedTextColor = ContextCompat.getColor(ViaRiderApplication.getInstance(), pressedTextColorRes);
    pressedBackgroundColor = ContextCompat.getColor(ViaRiderApplication.getInstance(), pressedBackgroundColorRes);
    // The background when not pressed is the transparent color resource, so the link blends into
    // its surrounding text.
    backgroundColor = ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.transparent);
  }

  public void setPressed(boolean pressed) {
    this.pressed = pressed;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    ds.setColor(pressed ? pressedTextColor : normalTextColor);
    ds.bgColor = pressed ? pressedBackgroundColor : backgroundColor;
    // Clears the underline that the superclass call applies as part of the default link style.
    ds.setUnderlineText(false);
  }
}
