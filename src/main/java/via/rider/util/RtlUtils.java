package via.rider.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import hannover.rider.R;

public class RtlUtils {

    public interface RtlChoice<Type> {

        Type getLtr();
        Type getRtl();
    }

    /**
     * Whether the app is laid out right to left (the resource flag allows it and the application's
     * configuration is RTL).
     */
    public static boolean isRtl(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        return resources.getBoolean(R.bool.bool_rtl_enabled)
                && resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * @param getChoice Will be called according to layout direction.
     */
    public static <Type> Type selectByLayoutDirection(Context context, RtlChoice<Type> getChoice) {
        Resources resources = context.getApplicationContext().getResources();
        int currentLayoutDirection = resources.getConfiguration().getLayoutDirection();
        // RTL is chosen only when the resource flag allows it and the application's configuration
        // is RTL; exactly one supplier method runs.
        if (resources.getBoolean(R.bool.bool_rtl_enabled) && (currentLayoutDirection == View.LAYOUT_DIRECTION_RTL)) {
            return getChoice.getRtl();
        } else {
            return getChoice.getLtr();
        }
    }

}
