/*
 * Maps each response icon name to a drawable resource id, read back through getIconResId.
 */
package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;

import hannover.rider.R;

/**
 * Picture shown with the server's answer to a support action.
 */
public enum SupportActionResponseIcon {
    NO_SHOW(R.drawable.ic_support_no_show),
    /**
     * Uses the same drawable, ic_support_general, as SupportActionBigIcon.GENERAL.
     */
    GENERAL(R.drawable.ic_support_general);

    @DrawableRes
    private final int mIconResId;

    SupportActionResponseIcon(@DrawableRes int iconResId) {
        mIconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return mIconResId;
    }
}
