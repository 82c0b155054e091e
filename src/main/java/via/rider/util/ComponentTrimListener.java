package via.rider.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

/**
 * Component callbacks for those who only care about {@link #onTrimMemory(int)}: the other
 * callbacks do nothing.
 */
public abstract class ComponentTrimListener implements ComponentCallbacks2 {

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
