/*
 * Reports that the Play services API client connected, with its Bundle, or failed to connect, with
 * a ConnectionResult.
 */
package via.rider.callbacks;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface PlayServicesListener {
    void onApiClientConnected(Bundle bundle);
    void onApiClientConnectionFailed(ConnectionResult connectionResult);
}
