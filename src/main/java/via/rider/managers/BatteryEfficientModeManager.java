package via.rider.managers;

/**
 * Battery efficient mode: while it is on (low battery or power saving, see the map), heartbeats
 * during a ride are sent less often, at the delays of EfficientHeartbeatDelayType.
 */
public class BatteryEfficientModeManager {

    /**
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
            return heartbeatDelayInMillis;
        }
    }

    private static BatteryEfficientModeManager instance;

    private volatile boolean enabled = false;

    private BatteryEfficientModeManager() {
    }

    public static synchronized BatteryEfficientModeManager getInstance() {
        if (instance == null) {
            instance = new BatteryEfficientModeManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
