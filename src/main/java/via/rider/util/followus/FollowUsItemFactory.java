package via.rider.util.followus;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Locale;

import hannover.rider.R;
import via.rider.frontend.sharing.options.FollowUsOption;

/**
 * Turns the follow-us options of the share configuration into bar items.
 */
public final class FollowUsItemFactory {

    private FollowUsItemFactory() {
    }

    /**
     * The item for a network the bar knows (by type, in any case), or null for an unknown network
     * or an option without a page URL.
     */
    @Nullable
    public static FollowUsItem create(@Nullable FollowUsOption option) {
        if (option == null || TextUtils.isEmpty(option.getType()) || TextUtils.isEmpty(option.getUrl())) {
            return null;
        }
        String type = option.getType().toLowerCase(Locale.US);
        switch (type) {
            case "facebook":
                return new FollowUsItem(type, option.getUrl(), R.drawable.ic_follow_us_facebook, R.string.follow_us_facebook);
            case "twitter":
                return new FollowUsItem(type, option.getUrl(), R.drawable.ic_follow_us_twitter, R.string.follow_us_twitter);
            case "instagram":
                return new FollowUsItem(type, option.getUrl(), R.drawable.ic_follow_us_instagram, R.string.follow_us_instagram);
            case "linkedin":
                return new FollowUsItem(type, option.getUrl(), R.drawable.ic_follow_us_linkedin, R.string.follow_us_linkedin);
            case "youtube":
                return new FollowUsItem(type, option.getUrl(), R.drawable.ic_follow_us_youtube, R.string.follow_us_youtube);
            default:
                return null;
        }
    }
}
