package via.rider.repository;

import android.location.Address;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The last address search for the pickup and for the dropoff: the text searched for and the
 * addresses it found, kept in memory for the app's lifetime so that reopening the search shows
 * them again.
 */
public class SearchedAddressRepository {

    public interface OnAddressFetched {
        void onAddressFetched(List<Address> addresses);
    }

    private static final Object LOCK = new Object();
    private static String sPickupSearchTerm;
    private static String sDropoffSearchTerm;
    private static List<Address> sPickupAddresses = new ArrayList<>();
    private static List<Address> sDropoffAddresses = new ArrayList<>();

    public void savePickupSearch(@Nullable String searchTerm, @Nullable List<Address> addresses) {
        synchronized (LOCK) {
            sPickupSearchTerm = searchTerm;
            sPickupAddresses = addresses != null ? new ArrayList<>(addresses) : new ArrayList<>();
        }
    }

    public void saveDropoffSearch(@Nullable String searchTerm, @Nullable List<Address> addresses) {
        synchronized (LOCK) {
            sDropoffSearchTerm = searchTerm;
            sDropoffAddresses = addresses != null ? new ArrayList<>(addresses) : new ArrayList<>();
        }
    }

    /**
     * Hands the pickup search's addresses (a copy; empty when none was kept) to the callback.
     */
    public void getPickupAddress(@NonNull OnAddressFetched onAddressFetched) {
        List<Address> addresses;
        synchronized (LOCK) {
            addresses = new ArrayList<>(sPickupAddresses);
        }
        onAddressFetched.onAddressFetched(addresses);
    }

    public void getDropoffAddress(@NonNull OnAddressFetched onAddressFetched) {
        List<Address> addresses;
        synchronized (LOCK) {
            addresses = new ArrayList<>(sDropoffAddresses);
        }
        onAddressFetched.onAddressFetched(addresses);
    }

    @Nullable
    public String getPickupSearchTerm() {
        synchronized (LOCK) {
            return sPickupSearchTerm;
        }
    }

    @Nullable
    public String getDropoffSearchTerm() {
        synchronized (LOCK) {
            return sDropoffSearchTerm;
        }
    }

    public void clear() {
        synchronized (LOCK) {
            sPickupSearchTerm = null;
            sDropoffSearchTerm = null;
            sPickupAddresses = new ArrayList<>();
            sDropoffAddresses = new ArrayList<>();
        }
    }
}
