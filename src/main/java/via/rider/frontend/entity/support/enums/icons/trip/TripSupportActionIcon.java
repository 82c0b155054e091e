/*
 * Ties each in-trip support icon name to a drawable resource id fixed at compile time.
 */
package via.rider.frontend.entity.support.enums.icons.trip;

import androidx.annotation.DrawableRes;

import hannover.rider.R;

/**
 * Icon of an action in the in-trip support list.
 */
public enum TripSupportActionIcon {
    HelpCenter(R.drawable.ic_support_help_center),
    Chat(R.drawable.ic_support_chat),
    /**
     * Constants use mixed case, so JSON mapped by name must send General, not GENERAL.
     */
    General(R.drawable.ic_support_general);

    @DrawableRes
    private final int mIconResId;

    TripSupportActionIcon(@DrawableRes int iconResId) {
        mIconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return mIconResId;
    }
}
