package via.rider.eventbus.event;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;

/**
 * Supplies the plus-one types of a passengers change: all types offered and the ones selected,
 * for passengers and for items.
 */
public interface PayloadFactory {

    List<PlusOneType> getAllPassengerTypes();

    List<PlusOneType> getSelectedPassengers();

    List<PlusOneType> getAllItemTypes();

    List<PlusOneType> getSelectedItems();
}
