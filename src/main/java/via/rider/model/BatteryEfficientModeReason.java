package via.rider.model;

/**
 * Why the map runs in battery efficient mode, if it does.
 */
public enum BatteryEfficientModeReason {
    NONE,
    POWER_SAVE_ON,
    LOW_BATTERY
}
