package sdk.radar.client.api.contract;

/**
 * The logger the app hands to the optional radar SDK it loads by reflection.
 */
public interface RadarLogger {
}
