package via.rider.util;

import android.app.Activity;
import android.view.View;

/**
 * Work done on a screen's views once its content view is set.
 */
public class ContentViewHelper {

    /**
     * Lays the content out in the app's direction: right to left only when the app allows RTL
     * (bool_rtl_enabled) and the configuration is RTL, left to right otherwise, so an RTL locale
     * does not mirror screens of an app built without RTL.
     */
    public static void onContentViewSet(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.setLayoutDirection(RtlUtils.isRtl(activity) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }
}
