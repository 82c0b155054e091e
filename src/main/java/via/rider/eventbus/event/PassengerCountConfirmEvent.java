package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.entity.rider.PlusOneType;

/**
 * The passengers change confirmed from the plus-one sheet; the same event as
 * ChangePassengersConfirmEvent.
 */
public class PassengerCountConfirmEvent extends ChangePassengersConfirmEvent {

    public PassengerCountConfirmEvent(List<PlusOneType> originalPassengerTypes, List<PlusOneType> passengerTypes, List<PlusOneType> originalItemTypes, List<PlusOneType> itemTypes) {
        super(originalPassengerTypes, passengerTypes, originalItemTypes, itemTypes);
    }
}
