package via.rider.statemachine.payload;

import androidx.annotation.Nullable;

import via.rider.model.SerializableSuggestion;

/**
 * Payload of the states that edit the origin or destination address text. Besides the idle data
 * it keeps the text typed in each input, so late suggestion responses can be matched against it.
 */
public class EditIdleAddressStatePayload extends IdleStatePayload {
    private String mOriginAddressInputText;
    private String mDestinationAddressInputText;

    /**
     * The suggestion whose star was tapped, while its details are fetched to save it as a
     * favorite.
     */
    @Nullable private SerializableSuggestion mSuggestionToAddToFavorites;

    public EditIdleAddressStatePayload() {
    }

    public EditIdleAddressStatePayload(CorePayload corePayload) {
        super(corePayload);
    }

    /**
     * Copies the idle data; when the source is an edit payload too, its input texts are kept.
     */
    public EditIdleAddressStatePayload(IdleStatePayload idleStatePayload) {
        super(idleStatePayload);
        if (idleStatePayload instanceof EditIdleAddressStatePayload) {
            mOriginAddressInputText = ((EditIdleAddressStatePayload) idleStatePayload).mOriginAddressInputText;
            mDestinationAddressInputText = ((EditIdleAddressStatePayload) idleStatePayload).mDestinationAddressInputText;
            mSuggestionToAddToFavorites = ((EditIdleAddressStatePayload) idleStatePayload).mSuggestionToAddToFavorites;
        }
    }

    public String getOriginAddressInputText() {
        return mOriginAddressInputText;
    }

    public EditIdleAddressStatePayload setOriginAddressInputText(String originAddressInputText) {
        mOriginAddressInputText = originAddressInputText;
        return this;
    }

    public String getDestinationAddressInputText() {
        return mDestinationAddressInputText;
    }

    public EditIdleAddressStatePayload setDestinationAddressInputText(String destinationAddressInputText) {
        mDestinationAddressInputText = destinationAddressInputText;
        return this;
    }

    @Nullable
    public SerializableSuggestion getSuggestionToAddToFavorites() {
        return mSuggestionToAddToFavorites;
    }

    public EditIdleAddressStatePayload setSuggestionToAddToFavorites(@Nullable SerializableSuggestion suggestionToAddToFavorites) {
        mSuggestionToAddToFavorites = suggestionToAddToFavorites;
        return this;
    }

    @Override
    public String toString() {
        return "EditIdleAddressStatePayload{" +
                "mOriginAddressInputText='" + mOriginAddressInputText + '\'' +
                ", mDestinationAddressInputText='" + mDestinationAddressInputText + '\'' +
                ", " + super.toString() +
                '}';
    }
}
