/*
 * Image view that clips its image to the largest circle fitting its bounds, then strokes a border
 * circle over that edge. The border paint starts white and 2dp wide, and setBorderColor redraws
 * only when the colour changes. The clip path is reused on every draw.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

/** Image view drawn inside a circle with a coloured border (the profile photo of the side menu). */
public class CircleImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // Converts 2dp to pixels: at density 3 this is a 6px stroke.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBorderColor(@ColorInt int color) {
        if (borderPaint.getColor() != color) {
            borderPaint.setColor(color);
            invalidate();
        }
    }

    @ColorInt
    public int getBorderColor() {
        return borderPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side, so a 200x120 view gets a circle of radius 60 centred at (100,
        // 60).
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        // The clip holds only while the image draws; restoring it before the border is drawn keeps
        // the stroke from being clipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // A stroke is centred on its path, so pulling the radius in by half the stroke width keeps
        // the border inside the view: with radius 60 and a 6px stroke, the circle is drawn at 57
        // and covers 54 to 60.
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
    }
}
