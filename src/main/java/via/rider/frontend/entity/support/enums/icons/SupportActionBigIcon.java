package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;

import hannover.rider.R;

/**
 * Large picture shown at the top of a support action's screen.
 */
public enum SupportActionBigIcon {
    ACCIDENT(R.drawable.ic_support_accident),
    LOST_ITEM(R.drawable.ic_support_lost_item),
    GENERAL(R.drawable.ic_support_general);

    @DrawableRes
    private final int mIconResId;

    SupportActionBigIcon(@DrawableRes int iconResId) {
        mIconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return mIconResId;
    }
}
