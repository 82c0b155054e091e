package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import hannover.rider.R;

/**
 * The trip support menu as the in-ride bottom sheet shows it: the menu with a close icon at its top
 * right, and the height the sheet gives it.
 */
public class TripSupportMarker extends TripSupportMenuView {

    private final ImageView closeIcon;

    public TripSupportMarker(Context context) {
        this(context, null);
    }

    public TripSupportMarker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.ic_close_black_24dp);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        addView(closeIcon, 0, params);
    }

    /**
     * The close icon's taps go to the listener (null: the icon does nothing).
     */
    public void setOnHideListener(@Nullable View.OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }

    /**
     * The menu's height when laid out at the screen's width with its content as it is now.
     */
    public int getViewHeight() {
        int width = getResources().getDisplayMetrics().widthPixels;
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }
}
