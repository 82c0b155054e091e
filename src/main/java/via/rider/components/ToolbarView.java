package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hannover.rider.R;

/**
 * The legacy map's toolbar on the map screen: it holds the toolbar's views (menu icon with its
 * inbox badge, profile/payment view, WAV button, ride action button, in-ride header), which
 * {@link via.rider.controllers.AccountController} looks up and drives.
 */
public class ToolbarView extends FrameLayout {

    public ToolbarView(@NonNull Context context) {
        this(context, null);
    }

    public ToolbarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_map_toolbar, this, true);
    }
}
