package via.rider.statemachine.events.map;

/**
 * The map camera move has finished. The payload is the camera position.
 */
public class MapMoveFinishedEvent extends BaseMapMoveEvent {
}
