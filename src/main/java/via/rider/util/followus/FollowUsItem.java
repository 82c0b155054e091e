package via.rider.util.followus;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * One social network page in the support center's follow-us bar: the network's type, the page's
 * URL, and the icon and spoken name the bar shows for it.
 */
public class FollowUsItem {

    @NonNull
    private final String type;
    @NonNull
    private final String url;
    @DrawableRes
    private final int iconResId;
    @StringRes
    private final int nameResId;

    public FollowUsItem(@NonNull String type, @NonNull String url, @DrawableRes int iconResId, @StringRes int nameResId) {
        this.type = type;
        this.url = url;
        this.iconResId = iconResId;
        this.nameResId = nameResId;
    }

    @NonNull
    public String getType() {
        return type;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }

    @StringRes
    public int getNameResId() {
        return nameResId;
    }
}
