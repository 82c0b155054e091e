package via.rider.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import via.rider.ViaRiderApplication;
import via.rider.infra.utils.ConnectivityUtils;

/**
 * Whether the device has a network at all, and whether it is connected through it.
 */
public final class ConnectivityChecker {

    private static ConnectivityChecker instance;

    private final Context context;

    private ConnectivityChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ConnectivityChecker getInstance() {
        if (instance == null) {
            instance = new ConnectivityChecker(ViaRiderApplication.getInstance());
        }
        return instance;
    }

    /**
     * A network is known (it may still be connecting).
     */
    public boolean hasNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null;
    }

    public boolean isConnected() {
        return ConnectivityUtils.isConnected(context);
    }
}
