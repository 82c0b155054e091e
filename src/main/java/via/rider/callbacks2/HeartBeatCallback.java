/*
 * Heartbeat callback: onError carries an APIError, while onResponse gets a non-null response
 * together with a separate success flag.
 */
package via.rider.callbacks2;

import androidx.annotation.NonNull;

import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;

public interface HeartBeatCallback {

    void onError(APIError error);

    void onResponse(@NonNull HeartBeatResponse response, boolean isSuccess);
}
