package via.rider.managers;

<<<<<<< HEAD
import androidx.annotation.NonNull;

import via.rider.model.BatteryEfficientModeReason;

/**
 * Holds whether the battery efficient mode is on, and why. While it is on, the in-ride heartbeat
 * runs at the slower delays of {@link EfficientHeartbeatDelayType} instead of every 10 seconds.
=======
/**
 * Battery efficient mode: while it is on (low battery or power saving, see the map), heartbeats
 * during a ride are sent less often, at the delays of EfficientHeartbeatDelayType.
>>>>>>> main
 */
public class BatteryEfficientModeManager {

    /**
<<<<<<< HEAD
     * Heartbeat delays in battery efficient mode: waiting for a van that is still far away, waiting
     * for a van that is close to the pickup, and riding on board.
     */
    public enum EfficientHeartbeatDelayType {
        WFR_VAN_FAR(60000),
        WFR_VAN_CLOSE(20000),
        BOARDED(30000);

        private final int heartbeatDelayInMillis;

        EfficientHeartbeatDelayType(int heartbeatDelayInMillis) {
            this.heartbeatDelayInMillis = heartbeatDelayInMillis;
        }

        public int getHeartbeatDelayInMillis() {
=======
     * Heartbeat delays in battery efficient mode: waiting for a van that is still far, or close,
     * and riding.
     */
    public enum EfficientHeartbeatDelayType {
        WFR_VAN_FAR(30000L),
        WFR_VAN_CLOSE(15000L),
        BOARDED(30000L);

        private final long heartbeatDelayInMillis;

        EfficientHeartbeatDelayType(long heartbeatDelayInMillis) {
            this.heartbeatDelayInMillis = heartbeatDelayInMillis;
        }

        public long getHeartbeatDelayInMillis() {
>>>>>>> main
            return heartbeatDelayInMillis;
        }
    }

    private static BatteryEfficientModeManager instance;

<<<<<<< HEAD
    private boolean enabled;
    @NonNull
    private BatteryEfficientModeReason reason = BatteryEfficientModeReason.NONE;
=======
    private volatile boolean enabled = false;
>>>>>>> main

    private BatteryEfficientModeManager() {
    }

    public static synchronized BatteryEfficientModeManager getInstance() {
        if (instance == null) {
            instance = new BatteryEfficientModeManager();
        }
        return instance;
    }

<<<<<<< HEAD
    public synchronized boolean isEnabled() {
        return enabled;
    }

    /** Turning the mode off forgets its reason. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            reason = BatteryEfficientModeReason.NONE;
        }
    }

    @NonNull
    public synchronized BatteryEfficientModeReason getReason() {
        return reason;
    }

    public synchronized void setReason(@NonNull BatteryEfficientModeReason reason) {
        this.reason = reason;
=======
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
>>>>>>> main
    }
}
