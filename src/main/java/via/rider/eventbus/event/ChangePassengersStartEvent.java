/*
 * Carries the current passengers and items, each as both a count and a list of plus-one types.
 * Unlike the confirm event, these counts are stored as passed and not derived from the lists.
 * Nothing here checks that a count matches its list.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.entity.rider.PlusOneType;

/**
 * The rider starts changing the passengers and items of the ride; the counts and types are
 * the current ones.
 */
public class ChangePassengersStartEvent {

    private final int passengerCount;
    private final List<PlusOneType> passengerTypes;
    private final int itemCount;
    private final List<PlusOneType> itemTypes;

    public ChangePassengersStartEvent(int passengerCount, List<PlusOneType> passengerTypes, int itemCount, List<PlusOneType> itemTypes) {
        this.passengerCount = passengerCount;
        this.passengerTypes = passengerTypes;
        this.itemCount = itemCount;
        this.itemTypes = itemTypes;
    }

    public int getPassengerCount() {
        return passengerCount;
    }

    public List<PlusOneType> getPassengerTypes() {
        return passengerTypes;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<PlusOneType> getItemTypes() {
        return itemTypes;
    }
}
