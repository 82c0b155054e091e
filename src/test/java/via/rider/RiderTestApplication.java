package via.rider;

import android.preference.PreferenceManager;

import java.io.IOException;

import hannover.rider.R;
import server.GoogleServer;
import server.PaymentGatewayServer;
import server.RideServer;

/**
 * The app as the tests and the start command run it: the stand-in servers start on the loopback address and
 * the app's settings (server address, Google's hosts) point at them before ViaRiderApplication starts; the ride server
 * hands out client tokens of the payment gateway stand-in's address.
 */
public class RiderTestApplication extends ViaRiderApplication {

    public static RideServer rideServer;
    public static GoogleServer googleServer;
    public static PaymentGatewayServer paymentGateway;

    @Override
    public void onCreate() {
        try {
            // Started once for the test run: the app's network singletons keep the first address they were given.
            if (rideServer == null) {
                rideServer = RideServer.start(0);
                googleServer = GoogleServer.start(0);
                paymentGateway = PaymentGatewayServer.start(0);
                rideServer.setPaymentGateway(paymentGateway.getBaseUrl());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.pref_key_base_url), rideServer.getBaseUrl())
                .putString(getString(R.string.pref_key_google_apis_url), googleServer.getBaseUrl())
                .commit();
        super.onCreate();
    }
}
