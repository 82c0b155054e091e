/*
 * Carries one chosen address suggestion and its flags: whether it is a favorite and with which
 * favorite id, whether it is a place, whether it came from a typed search and with what search
 * text, and an optional POI. All fields are final and are set only through the constructor, so
 * subscribers read a fixed snapshot.
 */
package via.rider.eventbus.event;

import via.rider.model.SerializableAddress;
import via.rider.repository.entities.PoiEntity;

/**
 * The rider picked an address suggestion in the address search.
 */
public class AddressSuggestionEvent {

    private final SerializableAddress address;
    private final int selectedFavoriteId;
    private final boolean favorite;
    private final boolean place;
    private final boolean fromSearch;
    private final String searchText;
    private final PoiEntity poi;

    public AddressSuggestionEvent(SerializableAddress address, int selectedFavoriteId, boolean favorite, boolean place, boolean fromSearch, String searchText, PoiEntity poi) {
        this.address = address;
        this.selectedFavoriteId = selectedFavoriteId;
        this.favorite = favorite;
        this.place = place;
        this.fromSearch = fromSearch;
        this.searchText = searchText;
        this.poi = poi;
    }

    public SerializableAddress getAddress() {
        return address;
    }

    public int getSelectedFavoriteId() {
        return selectedFavoriteId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isPlace() {
        return place;
    }

    public boolean isFromSearch() {
        return fromSearch;
    }

    public String getSearchText() {
        return searchText;
    }

    public PoiEntity getPoi() {
        return poi;
    }

    /**
     * Lets subscribers check for an address before using it; a null address returns false, while
     * the other fields stay readable either way.
     */
    public boolean hasAddress() {
        return address != null;
    }
}
