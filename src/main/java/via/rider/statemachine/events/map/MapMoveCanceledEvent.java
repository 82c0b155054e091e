package via.rider.statemachine.events.map;

/**
 * The map camera move was cancelled. The payload is the camera position.
 */
public class MapMoveCanceledEvent extends BaseMapMoveEvent {
}
