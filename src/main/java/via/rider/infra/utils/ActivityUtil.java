package via.rider.infra.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread scheduling and window metrics.
 */
public final class ActivityUtil {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ActivityUtil() {
    }

    /**
     * Runs the task on the main thread: at once when called there, otherwise posted to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    /**
     * Runs the task on the main thread after delayMillis.
     */
    public static void scheduleOnMainThread(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * The height of the system status bar in pixels, or 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
