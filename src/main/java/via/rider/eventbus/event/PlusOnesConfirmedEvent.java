/*
 * Holds the rider's confirmed plus-one choice for passengers and for items, each as the full list
 * of types offered plus the list picked. The four getters implement PayloadFactory, so consumers
 * can read the event through that interface.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.entity.rider.PlusOneType;

/**
 * The rider confirmed the plus-ones in the change passengers sheet.
 */
public class PlusOnesConfirmedEvent implements PayloadFactory {

    /**
     * The lists are stored by reference as given. For each kind the constructor takes the full
     * list first and the selection second, so swapping them compiles but swaps offered and picked.
     */
    private final List<PlusOneType> allPassengerTypes;
    private final List<PlusOneType> selectedPassengers;
    private final List<PlusOneType> allItemTypes;
    private final List<PlusOneType> selectedItems;

    public PlusOnesConfirmedEvent(List<PlusOneType> allPassengerTypes, List<PlusOneType> selectedPassengers, List<PlusOneType> allItemTypes, List<PlusOneType> selectedItems) {
        this.allPassengerTypes = allPassengerTypes;
        this.selectedPassengers = selectedPassengers;
        this.allItemTypes = allItemTypes;
        this.selectedItems = selectedItems;
    }

    @Override
    public List<PlusOneType> getAllPassengerTypes() {
        return allPassengerTypes;
    }

    @Override
    public List<PlusOneType> getSelectedPassengers() {
        return selectedPassengers;
    }

    @Override
    public List<PlusOneType> getAllItemTypes() {
        return allItemTypes;
    }

    @Override
    public List<PlusOneType> getSelectedItems() {
        return selectedItems;
    }
}
