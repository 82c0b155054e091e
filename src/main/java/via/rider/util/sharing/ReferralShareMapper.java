package via.rider.util.sharing;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Locale;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.sharing.options.ReferralSharingOption;

/**
 * Turns the sharing options of the share configuration into share items: the app each type goes
 * to (none for text message, e-mail and "other", which go through the system chooser), its icon,
 * its name and the view ids of its items in the share rows.
 */
public final class ReferralShareMapper {

    private ReferralShareMapper() {
    }

    /**
     * The share for a known type (in any case), or null for an option without a type or of a type
     * the app has no item for.
     */
    @Nullable
    public static ReferralShare map(@Nullable ReferralSharingOption option) {
        if (option == null || TextUtils.isEmpty(option.getType())) {
            return null;
        }
        String type = option.getType().toLowerCase(Locale.US);
        switch (type) {
            case "whatsapp":
                return create(type, option.getMessage(), "com.whatsapp", R.drawable.ic_share_whatsapp,
                        R.string.share_whatsapp, R.id.share_boarded_whatsapp, R.id.share_dynamic_whatsapp);
            case "messenger":
                return create(type, option.getMessage(), "com.facebook.orca", R.drawable.ic_share_messenger,
                        R.string.share_messenger, R.id.share_boarded_messenger, R.id.share_dynamic_messenger);
            case "facebook":
                return create(type, option.getMessage(), "com.facebook.katana", R.drawable.ic_share_facebook,
                        R.string.share_facebook, R.id.share_boarded_facebook, R.id.share_dynamic_facebook);
            case "twitter":
                return create(type, option.getMessage(), "com.twitter.android", R.drawable.ic_share_twitter,
                        R.string.share_twitter, R.id.share_boarded_twitter, R.id.share_dynamic_twitter);
            case "sms":
                return create(type, option.getMessage(), null, R.drawable.ic_share_sms,
                        R.string.share_sms, R.id.share_boarded_sms, R.id.share_dynamic_sms);
            case "email":
                return create(type, option.getMessage(), null, R.drawable.ic_share_email,
                        R.string.share_email, R.id.share_boarded_email, R.id.share_dynamic_email);
            case "other":
                return create(type, option.getMessage(), null, R.drawable.ic_share_other,
                        R.string.share_other, R.id.share_boarded_other, R.id.share_dynamic_other);
            default:
                return null;
        }
    }

    private static ReferralShare create(String type, @Nullable String message, @Nullable String targetPackage,
                                        @DrawableRes int iconResId, @StringRes int nameResId,
                                        @IdRes int boardedViewId, @IdRes int dynamicViewId) {
        String typeLabel = ViaRiderApplication.getInstance().getString(nameResId);
        return new ReferralShare(type, message, targetPackage, typeLabel, iconResId, nameResId, boardedViewId, dynamicViewId);
    }
}
