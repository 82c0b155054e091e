package via.rider.controllers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.logging.ViaLogger;

/**
 * State of the legacy map screen shared by its controllers: whether the screen is active, the last
 * heartbeat, the last request error and the "enjoy the ride" strings. Controllers registered here
 * that implement {@link Listener} or {@link ErrorListener} hear of heartbeats or errors once {@link #start()} was called
 * and while the screen is active.
 */
public class AppStateController {

    private static final ViaLogger logger = ViaLogger.getLogger(AppStateController.class);

    /** Heartbeats of the screen, for a registered controller. */
    public interface Listener {
        void onHeartBeat(@Nullable HeartBeatResponse response, boolean wasRideStatusChanged);
    }

    /** Request errors of the screen, for a registered controller. */
    public interface ErrorListener {
        void onError(@NonNull APIError error);
    }

    private final List<Object> controllers = new ArrayList<>();
    private boolean started;
    private boolean active = true;
    @Nullable
    private HeartBeatResponse lastHeartBeat;
    @Nullable
    private APIError lastError;
    @Nullable
    private GetEnjoyTheRideScreenStringsResponse enjoyTheRideStrings;

    /** Null is ignored (a controller that is not set up yet). */
    public void register(@Nullable Object controller) {
        if (controller != null && !controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void start() {
        started = true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void onHeartBeat(@Nullable HeartBeatResponse response, boolean wasRideStatusChanged) {
        lastHeartBeat = response;
        if (!started || !active) {
            return;
        }
        for (Object controller : controllers) {
            if (controller instanceof Listener) {
                ((Listener) controller).onHeartBeat(response, wasRideStatusChanged);
            }
        }
    }

    @Nullable
    public HeartBeatResponse getLastHeartBeat() {
        return lastHeartBeat;
    }

    public void onHeartBeatError(@NonNull APIError error) {
        logger.warning("Heartbeat error: " + error.getMessage());
        handleError(error);
    }

    /** Keeps the error and tells the registered controllers. */
    public void handleError(@NonNull APIError error) {
        lastError = error;
        if (!started || !active) {
            return;
        }
        for (Object controller : controllers) {
            if (controller instanceof ErrorListener) {
                ((ErrorListener) controller).onError(error);
            }
        }
    }

    @Nullable
    public APIError getLastError() {
        return lastError;
    }

    public void onRequestError(@NonNull APIError error) {
        handleError(error);
    }

    public void onAccountRequestFailed(@NonNull APIError error) {
        logger.warning("Account request failed: " + error.getMessage());
        handleError(error);
    }

    public void onCancelRideError(@NonNull APIError error) {
        logger.warning("Cancel ride failed: " + error.getMessage());
        handleError(error);
    }

    public void handleRideStatusRequestError(@NonNull APIError error) {
        handleError(error);
    }

    /** A successful cancellation clears the last error. */
    public void handleCancelRideResponse(@Nullable CancelRideResponse response) {
        lastError = null;
    }

    public void onCancellationDetailsReceived(@Nullable GetCancellationDetailsResponse response) {
        lastError = null;
    }

    public void setEnjoyTheRideStrings(@Nullable GetEnjoyTheRideScreenStringsResponse strings) {
        enjoyTheRideStrings = strings;
    }

    @Nullable
    public GetEnjoyTheRideScreenStringsResponse getEnjoyTheRideStrings() {
        return enjoyTheRideStrings;
    }

    /** Without new strings the ones loaded before stay. */
    public void onEnjoyTheRideStringsError(@NonNull APIError error) {
        logger.warning("Enjoy the ride strings failed: " + error.getMessage());
    }
}
