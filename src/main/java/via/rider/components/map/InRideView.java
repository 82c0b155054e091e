/*
 * Inflates the ride panel's layout into itself once, in the constructor, and keeps its four child
 * views in final fields. The setters then change text or children and hide each part that would be
 * empty, so an empty title, subtitle or share row takes no space.
 */
package via.rider.components.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import hannover.rider.R;
import via.rider.components.CustomTextView;
import via.rider.components.InRideLocationButton;

/**
 * The panel shown on the map during a ride: the ride's title and subtitle, the button that
 * centers the map on the car (and the dropoff), and a row for share items.
 */
public class InRideView extends FrameLayout {

    private final CustomTextView titleView;
    private final CustomTextView subtitleView;
    private final InRideLocationButton locationButton;
    private final LinearLayout shareItemsContainer;

    public InRideView(Context context) {
        this(context, null);
    }

    public InRideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InRideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to root makes the inflated views children of this FrameLayout, which the
        // findViewById calls below need in order to find them.
        LayoutInflater.from(context).inflate(R.layout.in_ride_view_layout, this, true);
        titleView = findViewById(R.id.tvInRideTitle);
        subtitleView = findViewById(R.id.tvInRideSubtitle);
        locationButton = findViewById(R.id.ivInRideLocation);
        shareItemsContainer = findViewById(R.id.llInRideShareItems);
    }

    public void setTitle(@Nullable CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the line: setTitle("") leaves it GONE, and setTitle("Ride")
        // shows it.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setSubtitle(@Nullable CharSequence subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /**
     * The button itself is handed out, so callers set its clicks and state directly.
     */
    public InRideLocationButton getLocationButton() {
        return locationButton;
    }

    /** Replaces the share items shown at the bottom of the panel. */
    public void setShareItems(@Nullable View... items) {
        // Removing first makes each call a replacement rather than an append; null items are
        // skipped.
        shareItemsContainer.removeAllViews();
        if (items != null) {
            for (View item : items) {
                if (item != null) {
                    shareItemsContainer.addView(item);
                }
            }
        }
        // Visibility follows the count after filtering: setShareItems(null, null) adds nothing, so
        // the row is GONE.
        shareItemsContainer.setVisibility(shareItemsContainer.getChildCount() > 0 ? VISIBLE : GONE);
    }
}
