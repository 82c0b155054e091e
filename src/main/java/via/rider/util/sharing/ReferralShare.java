package via.rider.util.sharing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.activities.BaseRiderActivity;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;

/**
 * One way of sharing the referral or the ride (a messaging app, e-mail, ...): how its item looks
 * in the share lists and the text it sends. Sharing goes to the option's app when one is named and
 * installed, otherwise through the system chooser.
 */
public class ReferralShare {

    private static final ViaLogger logger = ViaLogger.getLogger(ReferralShare.class);

    private final String tag;
    @Nullable
    private final String message;
    @Nullable
    private final String targetPackage;
    @Nullable
    private final String typeLabel;
    @DrawableRes
    private final int iconResId;
    @StringRes
    private final int nameResId;
    @IdRes
    private final int boardedViewId;
    @IdRes
    private final int dynamicViewId;

    public ReferralShare(@NonNull String tag, @Nullable String message, @Nullable String targetPackage,
                         @Nullable String typeLabel, @DrawableRes int iconResId, @StringRes int nameResId,
                         @IdRes int boardedViewId, @IdRes int dynamicViewId) {
        this.tag = tag;
        this.message = message;
        this.targetPackage = targetPackage;
        this.typeLabel = typeLabel;
        this.iconResId = iconResId;
        this.nameResId = nameResId;
        this.boardedViewId = boardedViewId;
        this.dynamicViewId = dynamicViewId;
    }

    /**
     * The option's type, also used as the item's view tag.
     */
    public String getTag() {
        return tag;
    }

    @Nullable
    public String getTypeLabel() {
        return typeLabel;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }

    @StringRes
    public int getNameResId() {
        return nameResId;
    }

    /**
     * View id of the option's icon in the in-ride (boarded) share row.
     */
    @IdRes
    public int getBoardedViewId() {
        return boardedViewId;
    }

    /**
     * View id of the option's row in the referral screen's list.
     */
    @IdRes
    public int getDynamicViewId() {
        return dynamicViewId;
    }

    /**
     * Sends the message through the option's app, or the chooser when no app is named or it is not
     * installed. inRide tells analytics whether the share came from a ride.
     */
    public void share(@NonNull BaseRiderActivity activity, boolean inRide) {
        Map<String, String> properties = new HashMap<>();
        properties.put("share_type", tag);
        properties.put("in_ride", inRide ? "Yes" : "No");
        AnalyticsLogger.logCustomProperty("share_click", MParticle.EventType.Social, properties);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (!TextUtils.isEmpty(targetPackage)) {
            intent.setPackage(targetPackage);
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                logger.warning("Share app not installed: " + targetPackage);
                intent.setPackage(null);
            }
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(nameResId)));
    }
}
