package via.rider.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import via.rider.ViaRiderApplication;
import via.rider.infra.utils.ConnectivityUtils;

/**
 * Whether the device has a network at all, and whether it is connected through it, as last read:
 * on creation and on each refresh().
 */
public final class ConnectivityChecker {

    private static ConnectivityChecker instance;

    private final Context context;
    private boolean networkAvailable;
    private boolean connected;

    private ConnectivityChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        refresh();
    }

    public static synchronized ConnectivityChecker getInstance() {
        if (instance == null) {
            instance = new ConnectivityChecker(ViaRiderApplication.getInstance());
        }
        return instance;
    }

    /**
     * Reads the device's connectivity again.
     */
    public synchronized void refresh() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        networkAvailable = info != null;
        connected = ConnectivityUtils.isConnected(context);
    }

    /**
     * A network is known (it may still be connecting).
     */
    public synchronized boolean hasNetwork() {
        return networkAvailable;
    }

    public synchronized boolean isConnected() {
        return connected;
    }
}
