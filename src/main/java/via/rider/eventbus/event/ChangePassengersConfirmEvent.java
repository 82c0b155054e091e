/*
 * Carries four lists of plus-one types: the passengers and the items, each before and after the
 * change. The count getters store no counts. Each one passes its list to PlusOneManager.countTypes
 * on every call. The lists are held by the references passed in, so a later change to one of them
 * shows up in the counts read afterwards.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.managers.PlusOneManager;

/**
 * The rider confirmed a change of the passengers and items of the ride. The original lists
 * are those before the change.
 */
public class ChangePassengersConfirmEvent {

    private final List<PlusOneType> originalPassengerTypes;
    private final List<PlusOneType> passengerTypes;
    private final List<PlusOneType> originalItemTypes;
    private final List<PlusOneType> itemTypes;

    public ChangePassengersConfirmEvent(List<PlusOneType> originalPassengerTypes, List<PlusOneType> passengerTypes, List<PlusOneType> originalItemTypes, List<PlusOneType> itemTypes) {
        this.originalPassengerTypes = originalPassengerTypes;
        this.passengerTypes = passengerTypes;
        this.originalItemTypes = originalItemTypes;
        this.itemTypes = itemTypes;
    }

    public List<PlusOneType> getOriginalPassengerTypes() {
        return originalPassengerTypes;
    }

    public List<PlusOneType> getPassengerTypes() {
        return passengerTypes;
    }

    public List<PlusOneType> getOriginalItemTypes() {
        return originalItemTypes;
    }

    public List<PlusOneType> getItemTypes() {
        return itemTypes;
    }

    /**
     * The count is derived from passengerTypes, not stored; comparing it with
     * getOriginalPassengerCount tells whether the change raised or lowered the number.
     */
    public int getPassengerCount() {
        return PlusOneManager.countTypes(passengerTypes);
    }

    public int getOriginalPassengerCount() {
        return PlusOneManager.countTypes(originalPassengerTypes);
    }

    /**
     * Items are counted through the same call as passengers, each from its own list.
     */
    public int getItemCount() {
        return PlusOneManager.countTypes(itemTypes);
    }

    public int getOriginalItemCount() {
        return PlusOneManager.countTypes(originalItemTypes);
    }
}
