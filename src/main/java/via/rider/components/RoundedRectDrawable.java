/*
 * Fills the whole canvas with one color as a rounded rectangle. The corner radius is read from the
 * view_default_radius dimension on each draw, so it follows the current resources.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hannover.rider.R;

public class RoundedRectDrawable extends Drawable {

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Context context;

  public RoundedRectDrawable(Context context, @ColorInt int color) {
    this.context = context;
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    int radius = context.getResources().getDimensionPixelSize(R.dimen.view_default_radius);
    // Uses the canvas size rather than getBounds, so the shape covers whatever canvas it is drawn
    // on.
    canvas.drawRoundRect(new RectF(0,0,canvas.getWidth(), canvas.getHeight()), radius, radius, paint);
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {

  }

  @Override
  public int getOpacity() {
    return 0;
  }
}
