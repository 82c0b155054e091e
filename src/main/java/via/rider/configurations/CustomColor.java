/*
 * Maps each UI color role to the default Android color resource that getDefaultResColor returns.
 */
package via.rider.configurations;

import androidx.annotation.ColorRes;

import hannover.rider.R;

public enum CustomColor {

    PRIMARY_PICKUP(R.color.primaryPickupColor),
    PRIMARY_PICKUP_PRESSED(R.color.primary_btn_pressed_color),
    PRIMARY_DROPOFF(R.color.primaryDropoffColor),
    PRIMARY_DROPOFF_PRESSED(R.color.dropoff_button_pressed),
    PRIMARY_DISABLED(R.color.map_button_disabled),
    /**
     * These two share their resources with PRIMARY_PICKUP and PRIMARY_PICKUP_PRESSED, so editing
     * either of those color resources changes both pairs.
     */
    BOOK_RIDE_BUTTON(R.color.primaryPickupColor)
    , BOOK_RIDE_PRESSED(R.color.primary_btn_pressed_color);

    private int mResColor;

    CustomColor(@ColorRes int resColor) {
        mResColor=resColor;
    }

    public int getDefaultResColor() {
        return mResColor;
    }

}
