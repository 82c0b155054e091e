package via.rider.eventbus.event;

/**
 * The rider changes the passenger types of the ride; the plus-one types are fetched first.
 */
public class ChangePlusOneTypeEvent extends ChangePassengersEvent {

    public ChangePlusOneTypeEvent(boolean accepted) {
        super(accepted);
    }
}
