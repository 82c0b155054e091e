package via.rider.eventbus.event;

/**
 * The boarding pass of the accepted ride is to be shown.
 */
public class ShowBoardingPassEvent {
}
