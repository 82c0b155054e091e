/*
 * Shows one social network's icon with equal padding on every side; bind fills in the icon, the
 * spoken description and the click handler from one FollowUsItem. A tap logs an analytics event
 * with the item's type, then asks the system to open the item's URL through the given activity.
 */
package via.rider.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.AppCompatImageView;

import com.mparticle.MParticle;

import java.util.HashMap;

import hannover.rider.R;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.followus.FollowUsItem;

/**
 * One icon of the follow-us bar: tapping it opens the network's page.
 */
public class FollowUsItemView extends AppCompatImageView {

    private static final ViaLogger logger = ViaLogger.getLogger(FollowUsItemView.class);

    public FollowUsItemView(Context context) {
        super(context);
        // The same dimension resource is used for all four sides, so the icon sits centered in a
        // larger touch area.
        int padding = getResources().getDimensionPixelSize(R.dimen.follow_us_item_padding);
        setPadding(padding, padding, padding, padding);
    }

    public void bind(final Activity activity, final FollowUsItem item) {
        setImageResource(item.getIconResId());
        setContentDescription(activity.getString(item.getNameResId()));
        setOnClickListener(v -> openPage(activity, item));
    }

    private static void openPage(Activity activity, FollowUsItem item) {
        // The event carries only the item's type, under the key "type". It is logged before the
        // start attempt, so a click is counted even when nothing can open the URL.
        AnalyticsLogger.logCustomProperty("follow_us_click", MParticle.EventType.Social, new HashMap<String, String>() {{
            put("type", item.getType());
        }});
        try {
            // ACTION_VIEW with the parsed URL lets the system choose any installed app that
            // handles the link.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the failure is logged with the URL and the tap
            // has no other effect.
            logger.error("No app to open " + item.getUrl(), e);
        }
    }
}
