package via.rider.model;

import android.location.Address;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.repository.FavoritesAddressRepository;

/**
 * One row of an address suggestion list: a section header, or an address (a favorite, a recent
 * address, a geocoded place, an airport or manual pickup point) held as a
 * {@link SerializableFavorite}.
 */
public class SerializableSuggestion implements Serializable {

    @JsonProperty("suggestionType")
    private SuggestionType suggestionType;

    @JsonProperty("serializableFavorite")
    private SerializableFavorite serializableFavorite;

    @JsonProperty("placeId")
    private String placeId;

    @JsonProperty("addedToFavorite")
    private boolean addedToFavorite;

    @JsonCreator
    SerializableSuggestion(@JsonProperty("suggestionType") SuggestionType suggestionType,
                           @JsonProperty("serializableFavorite") SerializableFavorite serializableFavorite,
                           @JsonProperty("placeId") String placeId,
                           @JsonProperty("addedToFavorite") boolean addedToFavorite) {
        this.suggestionType = suggestionType;
        this.serializableFavorite = serializableFavorite;
        this.placeId = placeId;
        this.addedToFavorite = addedToFavorite;
    }

    /**
     * A section header.
     */
    public SerializableSuggestion(SuggestionType headerType) {
        this.suggestionType = headerType;
    }

    /**
     * One of the rider's favorites.
     */
    public SerializableSuggestion(SerializableFavorite favorite) {
        this.suggestionType = SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT;
        this.serializableFavorite = favorite;
        this.addedToFavorite = true;
    }

    /**
     * A geocoded place, with the id its details are fetched by (may be null).
     */
    public SerializableSuggestion(Address address, String placeId) {
        this.suggestionType = SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
        this.serializableFavorite = new SerializableFavorite(address, FavoritesAddressRepository.TYPE_OTHER, null);
        this.placeId = placeId;
    }

    /**
     * An address the rider searched before.
     */
    public SerializableSuggestion(SerializableAddress address) {
        this.suggestionType = SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT;
        this.serializableFavorite = new SerializableFavorite(address, FavoritesAddressRepository.TYPE_OTHER);
    }

    public SuggestionType getSuggestionType() {
        return suggestionType;
    }

    public void setSuggestionType(SuggestionType suggestionType) {
        this.suggestionType = suggestionType;
    }

    public SerializableFavorite getSerializableFavorite() {
        return serializableFavorite;
    }

    public String getPlaceId() {
        return placeId;
    }

    public boolean isAddedToFavorite() {
        return addedToFavorite;
    }

    public void setAddedToFavorite(boolean addedToFavorite) {
        this.addedToFavorite = addedToFavorite;
    }
}
