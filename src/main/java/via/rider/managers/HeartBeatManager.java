/*
 * Sends heartbeat requests and records the last successful response and the time it arrived. The
 * other methods read the ride status and the pickup ETA from that record. The three public
 * sendHeartBeat overloads all lead into the synchronized send. The overloads that take no timeout
 * fill in 10 seconds and no retry policy. The city-id forms build the ClientInfo from the context.
 * pendingRequest is guarded by this instance's lock. A completion clears it only when the finished
 * request is still the pending one.
 */
package via.rider.managers;

import android.content.Context;
import android.location.Location;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationObservation;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.ContextHelper;

/**
 * Sends the rider's heartbeats and keeps the last answer, so every screen can read the current
 * ride status from it. One heartbeat is in flight at a time: an ordinary heartbeat sent while
 * another is pending is dropped, an important one replaces it.
 */
public class HeartBeatManager {

    private static final ViaLogger logger = ViaLogger.getLogger(HeartBeatManager.class);

    /**
     * The timeout used by the overloads that take none.
     */
    private static final long DEFAULT_TIMEOUT_MILLIS = 10000L;

    private static HeartBeatManager instance;

    /**
     * The request in flight, or null when there is none; it is read and written only under this
     * instance's lock.
     */
    private HeartBeatRequest pendingRequest;
    /**
     * Replaced only by a successful response; a failed heartbeat keeps the previous one and its
     * time.
     */
    private HeartBeatResponse lastHeartBeat;
    private long lastHeartbeatTime;

    private HeartBeatManager() {
    }

    public static synchronized HeartBeatManager getInstance() {
        if (instance == null) {
            instance = new HeartBeatManager();
        }
        return instance;
    }

    public void sendHeartBeat(@NonNull Context context, AuthCredentials credentials, boolean important, Long cityId,
                              @Nullable Location location, @Nullable Long rideId, boolean appInBackground,
                              RequestFailureInvestigation failureInvestigation,
                              ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        // Delegates with the default timeout and no retry policy.
        sendHeartBeat(context, credentials, important, cityId, location, rideId, appInBackground, failureInvestigation,
                DEFAULT_TIMEOUT_MILLIS, null, responseListener, errorListener);
    }

    public void sendHeartBeat(@NonNull Context context, AuthCredentials credentials, boolean important, Long cityId,
                              @Nullable Location location, @Nullable Long rideId, boolean appInBackground,
                              RequestFailureInvestigation failureInvestigation, long timeoutMillis, @Nullable RetryPolicy retryPolicy,
                              ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        // A fresh ClientInfo is read from the context on every call.
        send(context, credentials, important, new ContextHelper(context).getClientInfo(), location, rideId, appInBackground,
                failureInvestigation, timeoutMillis, retryPolicy, responseListener, errorListener);
    }

    public void sendHeartBeat(@NonNull Context context, AuthCredentials credentials, boolean important, ClientInfo clientInfo,
                              @Nullable Location location, @Nullable Long rideId, boolean appInBackground,
                              RequestFailureInvestigation failureInvestigation,
                              ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        send(context, credentials, important, clientInfo, location, rideId, appInBackground, failureInvestigation,
                DEFAULT_TIMEOUT_MILLIS, null, responseListener, errorListener);
    }

    private synchronized void send(@NonNull Context context, AuthCredentials credentials, boolean important, ClientInfo clientInfo,
                                   @Nullable Location location, @Nullable Long rideId, boolean appInBackground,
                                   RequestFailureInvestigation failureInvestigation, long timeoutMillis, @Nullable RetryPolicy retryPolicy,
                                   ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        // Returns without calling either listener, so a caller waiting on them hears nothing.
        if (credentials == null) {
            logger.warning("HeartBeatManager: no credentials, heartbeat not sent");
            return;
        }
        // A pending request that is already cancelled counts as none. For example, with request A
        // in flight, an ordinary call returns here and its listeners are never called. An
        // important call cancels A and goes on.
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            if (!important) {
                logger.debug("HeartBeatManager: heartbeat pending, ordinary heartbeat dropped");
                return;
            }
            pendingRequest.cancel();
        }

        // A one-element array lets the lambdas refer to the request that is being constructed. A
        // local variable can't be read inside lambdas in its own initializer.
        final HeartBeatRequest[] sent = new HeartBeatRequest[1];
        sent[0] = new HeartBeatRequest(credentials, credentials.getId(), toObservations(location), clientInfo, rideId,
                getBatteryLevel(context), appInBackground, timeoutMillis,
                response -> {
                    // Records the response before the caller's listener runs, so that listener
                    // already sees it through getLastHeartBeat and getRideStatus.
                    onHeartBeatFinished(sent[0], response);
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                },
                error -> {
                    // An error frees the pending slot but leaves lastHeartBeat as it was.
                    onHeartBeatFinished(sent[0], null);
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                });
        sent[0].setFailureInvestigation(failureInvestigation);
        if (retryPolicy != null) {
            sent[0].setRetryPolicy(retryPolicy);
        }
        // Set before send() so that the completion's identity check finds this request. Because
        // send holds the lock, a callback on another thread waits until this method returns.
        pendingRequest = sent[0];
        sent[0].send();
    }

    private synchronized void onHeartBeatFinished(HeartBeatRequest request, @Nullable HeartBeatResponse response) {
        // A request other than the pending one leaves the slot to the newer request. Its response,
        // if any, still replaces lastHeartBeat.
        if (pendingRequest == request) {
            pendingRequest = null;
        }
        if (response != null) {
            lastHeartBeat = response;
            lastHeartbeatTime = System.currentTimeMillis();
        }
    }

    /**
     * Cancels the heartbeat in flight, if any; its listeners are not called.
     */
    public synchronized void stopHeartBeat() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            // Clearing the slot lets the next ordinary heartbeat go out instead of being dropped.
            pendingRequest = null;
        }
    }

    @Nullable
    public HeartBeatResponse getLastHeartBeat() {
        return lastHeartBeat;
    }

    /**
     * Puts the pickup ETA text of the current ride, from the last heartbeat, into the view in the
     * app's text style. Whether the view got a new text: false without a view or a text, or when
     * it already shows it.
     */
    public boolean updateIssueText(@NonNull Context context, @Nullable TextView issueText) {
        // A local snapshot, so the whole getter chain reads one response even if another thread
        // replaces the field.
        HeartBeatResponse response = lastHeartBeat;
        String text = ObjectUtils.resolveOrNull(() -> response.getCurrentRideDetails().getRideInfo().getPickup().getEtaDescription());
        // TextUtils.equals compares the characters, so a view that already shows "3 min" as styled
        // text counts as unchanged. It is neither reset nor restyled.
        if (issueText == null || TextUtils.isEmpty(text) || TextUtils.equals(text, issueText.getText())) {
            return false;
        }
        issueText.setText(text);
        // The style is applied only after a new text has been set.
        TextStyleManager.getInstance().applyStyle(context, issueText);
        return true;
    }

    /**
     * When the last answered heartbeat arrived, in milliseconds since the epoch; 0 before any.
     */
    public long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }

    /**
     * The status of the current ride from the last heartbeat, or the pending ride's status when
     * there is no current ride; null before any heartbeat.
     */
    @Nullable
    public RideStatus getRideStatus() {
        // One read of the field, so the checks below all look at the same response.
        HeartBeatResponse response = lastHeartBeat;
        if (response == null) {
            return null;
        }
        // A current ride wins only when it has a status. A current ride with a null status falls
        // back to the pending ride's status, which may also be null.
        if (response.getCurrentRideDetails() != null && response.getCurrentRideDetails().getRideStatus() != null) {
            return response.getCurrentRideDetails().getRideStatus();
        }
        return response.getPendingRideStatus();
    }

    private static List<LocationObservation> toObservations(@Nullable Location location) {
        if (location == null) {
            // A missing location sends a null list, not an empty one.
            return null;
        }
        // Exactly one observation: the fix's coordinates, its time, and its accuracy only when the
        // fix has one, otherwise null.
        return Collections.singletonList(new LocationObservation(
                new LatLng(location.getLatitude(), location.getLongitude()),
                location.getTime(),
                location.hasAccuracy() ? location.getAccuracy() : null));
    }

    @Nullable
    private static Integer getBatteryLevel(@NonNull Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Without the battery service the request carries no level.
        if (batteryManager == null) {
            return null;
        }
        int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // Only positive values are sent. For example, 57 becomes 57, while 0 or any negative value
        // becomes null.
        return level > 0 ? level : null;
    }
}
