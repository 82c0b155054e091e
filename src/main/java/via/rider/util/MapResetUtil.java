package via.rider.util;

import via.rider.PickupDropoffLocations;
import via.rider.model.AddressType;
import via.rider.repository.SearchedAddressRepository;

/**
 * Drops what the map's booking flow keeps for the whole process about the pickup and dropoff being
 * chosen, so that the map starts the next pickup from nothing: the Google location types of the
 * chosen addresses and the last pickup and dropoff address searches.
 */
public final class MapResetUtil {

    private MapResetUtil() {
    }

    public static void reset() {
        // Clearing the pickup's type clears the dropoff's as well.
        PickupDropoffLocations.getInstance().clearLocationType(AddressType.PICKUP);
        new SearchedAddressRepository().clear();
    }
}
