package via.rider.eventbus.event;

/**
 * A map camera move was cancelled (by the rider or another move).
 */
public class CameraMoveCanceledEvent {
}
