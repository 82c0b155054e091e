package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.entity.rider.PlusOneType;

/**
 * The current passengers and items when the passengers change starts; the same event as
 * ChangePassengersStartEvent.
 */
public class SupplierEvent extends ChangePassengersStartEvent {

    public SupplierEvent(int passengerCount, List<PlusOneType> passengerTypes, int itemCount, List<PlusOneType> itemTypes) {
        super(passengerCount, passengerTypes, itemCount, itemTypes);
    }
}
