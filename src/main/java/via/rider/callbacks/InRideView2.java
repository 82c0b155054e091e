/*
 * Setter contract for an in-ride view's background, header, sub-header, icon and menu styling,
 * plus a reset. Because it extends SheetCallback, implementers also receive bottom-sheet state
 * changes and inherit its default close-action state and slide handling.
 */
package via.rider.callbacks;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public interface InRideView2 extends SheetCallback {

    void setInRideViewBackgroundColor(@ColorRes int color);

    void setInRideHeaderText(@NonNull String header);

    void setInRideHeaderTextFont(@StringRes int font);

    void setInRideHeaderTextColor(@ColorRes int headerTextColor);

    void setInRideSubHeaderText(@NonNull String subHeader);

    void setInRideSubHeaderTextFont(@StringRes int font);

    void setInRideSubHeaderTextColor(@ColorRes int font);

    void setInRideDoIconVisibility(int visibility);

    void setInRideMenuIconColor(@ColorRes int menuIconColor);

    void resetInRideView();
}
