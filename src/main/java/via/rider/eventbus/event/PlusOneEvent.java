/*
 * Carries a post-booking change of riders as four type lists, old and new for passengers and for
 * items. Counts are not stored: each count getter works its value out on each call from one list
 * through PlusOneManager.countTypes.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.managers.PlusOneManager;

/**
 * The rider changed the passengers and items of the booked ride; a new estimate is requested.
 * The new lists come before the old ones of each kind.
 */
public class PlusOneEvent {

    /**
     * The lists are kept as passed, not copied. New and old are told apart only by their position
     * in the constructor, so swapping two arguments of one kind swaps that kind's old and new
     * counts.
     */
    private final List<PlusOneType> newPassengerTypes;
    private final List<PlusOneType> oldPassengerTypes;
    private final List<PlusOneType> newItemTypes;
    private final List<PlusOneType> oldItemTypes;

    public PlusOneEvent(List<PlusOneType> newPassengerTypes, List<PlusOneType> oldPassengerTypes, List<PlusOneType> newItemTypes, List<PlusOneType> oldItemTypes) {
        this.newPassengerTypes = newPassengerTypes;
        this.oldPassengerTypes = oldPassengerTypes;
        this.newItemTypes = newItemTypes;
        this.oldItemTypes = oldItemTypes;
    }

    public List<PlusOneType> getNewPassengerTypes() {
        return newPassengerTypes;
    }

    public List<PlusOneType> getOldPassengerTypes() {
        return oldPassengerTypes;
    }

    public List<PlusOneType> getNewItemTypes() {
        return newItemTypes;
    }

    public List<PlusOneType> getOldItemTypes() {
        return oldItemTypes;
    }

    /**
     * The passenger count asked for.
     */
    public int getPassengerCount() {
        // The count asked for is the new count, so this returns the same as getNewPassengerCount.
        return getNewPassengerCount();
    }

    public int getNewPassengerCount() {
        return PlusOneManager.countTypes(newPassengerTypes);
    }

    public int getOldPassengerCount() {
        return PlusOneManager.countTypes(oldPassengerTypes);
    }

    public int getNewPlusOneCount() {
        return PlusOneManager.countTypes(newItemTypes);
    }

    public int getOldPlusOneCount() {
        return PlusOneManager.countTypes(oldItemTypes);
    }
}
