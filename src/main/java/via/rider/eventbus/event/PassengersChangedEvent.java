/*
 * Records a change of plus-one types as four lists: the original and the new list for passengers,
 * and the same pair for items. Every count getter calls PlusOneManager.countTypes on its list each
 * time it is read. Counts are therefore never cached and follow the lists the event was given,
 * which are kept by reference.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.managers.PlusOneManager;

/**
 * The passenger and item types of a ride changed from the original to the new ones.
 */
public class PassengersChangedEvent {

    /**
     * Passengers come first and then items, each as an original and new pair, matching the
     * constructor's parameter order. Swapping two arguments would silently swap the counts the
     * getters report.
     */
    private final List<PlusOneType> originalPlusOneTypesPassengers;
    private final List<PlusOneType> newPlusOneTypesPassengers;
    private final List<PlusOneType> originalPlusOneTypesItems;
    private final List<PlusOneType> newPlusOneTypesItems;

    public PassengersChangedEvent(List<PlusOneType> originalPlusOneTypesPassengers, List<PlusOneType> newPlusOneTypesPassengers, List<PlusOneType> originalPlusOneTypesItems, List<PlusOneType> newPlusOneTypesItems) {
        this.originalPlusOneTypesPassengers = originalPlusOneTypesPassengers;
        this.newPlusOneTypesPassengers = newPlusOneTypesPassengers;
        this.originalPlusOneTypesItems = originalPlusOneTypesItems;
        this.newPlusOneTypesItems = newPlusOneTypesItems;
    }

    public List<PlusOneType> getOriginalPlusOneTypesPassengers() {
        return originalPlusOneTypesPassengers;
    }

    public List<PlusOneType> getNewPlusOneTypesPassengers() {
        return newPlusOneTypesPassengers;
    }

    public List<PlusOneType> getOriginalPlusOneTypesItems() {
        return originalPlusOneTypesItems;
    }

    public List<PlusOneType> getNewPlusOneTypesItems() {
        return newPlusOneTypesItems;
    }

    public int getOriginalPassengersCount() {
        return PlusOneManager.countTypes(originalPlusOneTypesPassengers);
    }

    /**
     * Comparing this with getOriginalPassengersCount tells whether passengers were added or
     * removed; items compare the same way through getOriginalExtraItemsCount and
     * getNewExtraItemsCount.
     */
    public int getNewPassengersCount() {
        return PlusOneManager.countTypes(newPlusOneTypesPassengers);
    }

    public int getOriginalExtraItemsCount() {
        return PlusOneManager.countTypes(originalPlusOneTypesItems);
    }

    public int getNewExtraItemsCount() {
        return PlusOneManager.countTypes(newPlusOneTypesItems);
    }
}
