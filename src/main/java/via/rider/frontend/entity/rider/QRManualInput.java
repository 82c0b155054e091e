/*
 * Three manual QR input modes, which Jackson reads from JSON by exact constant name.
 */
package via.rider.frontend.entity.rider;

public enum QRManualInput {
    FIXED,
    CUSTOM,
    DISABLED
}
