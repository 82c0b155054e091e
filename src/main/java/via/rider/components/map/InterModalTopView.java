package via.rider.components.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hannover.rider.R;
import via.rider.frontend.entity.intermodal.InterModalData;

/**
 * The top banner of an inter-modal (multi-leg) ride: the trip's title. It shows while there is
 * inter-modal data and keeps below the status bar and toolbar through its top offset.
 */
public class InterModalTopView extends FrameLayout {

    private final TextView titleView;
    private InterModalData interModalData;

    public InterModalTopView(Context context) {
        this(context, null);
    }

    public InterModalTopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterModalTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.inter_modal_top_view_layout, this, true);
        titleView = findViewById(R.id.tvInterModalTopTitle);
    }

    /** The ride's inter-modal data: its title is shown; without data the banner hides. */
    public void setInterModalData(@Nullable InterModalData interModalData) {
        this.interModalData = interModalData;
        if (interModalData == null) {
            setVisibility(GONE);
            return;
        }
        if (!TextUtils.isEmpty(interModalData.getTitle())) {
            titleView.setText(interModalData.getTitle());
        } else {
            titleView.setText(null);
        }
        setVisibility(VISIBLE);
    }

    @Nullable
    public InterModalData getInterModalData() {
        return interModalData;
    }

    /** Keeps the banner topOffset pixels below the top (status bar and toolbar). */
    public void setTopOffset(int topOffset) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams && ((MarginLayoutParams) params).topMargin != topOffset) {
            ((MarginLayoutParams) params).topMargin = topOffset;
            setLayoutParams(params);
        }
    }
}
