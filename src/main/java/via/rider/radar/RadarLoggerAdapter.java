/*
 * Supplies the Radar SDK with a RadarLogger, built from the app's ViaLogger.
 */
package via.rider.radar;

import sdk.radar.client.api.contract.RadarLogger;

import via.rider.infra.logging.ViaLogger;

public class RadarLoggerAdapter implements RadarLogger {
    public RadarLoggerAdapter(ViaLogger logger) {
    }
}
