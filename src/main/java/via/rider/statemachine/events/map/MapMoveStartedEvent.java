package via.rider.statemachine.events.map;

/**
 * The map camera started moving. The payload is the camera position.
 */
public class MapMoveStartedEvent extends BaseMapMoveEvent {
}
