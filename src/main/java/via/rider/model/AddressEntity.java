package via.rider.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.google.Geometry;
import via.rider.util.address.builder.AddressSource;

/**
 * An address the rider picked or the app resolved: the short text the app shows
 * ({@link #getDefaultAddress()}), the full text sent with proposals ({@link #getProposalAddress()})
 * and how precise Google's location for it is.
 */
public class AddressEntity implements Serializable {

    private final String defaultAddress;
    private final String proposalAddress;
    @Nullable
    private final Geometry.GoogleLocationType locationType;

    public AddressEntity(String address) {
        this.defaultAddress = address;
        this.proposalAddress = address;
        this.locationType = null;
    }

    public AddressEntity(String formattedAddress, AddressSource addressSource,
                         @Nullable Geometry.GoogleLocationType locationType) {
        this.defaultAddress = formattedAddress;
        String full = addressSource != null ? addressSource.getFormattedAddress() : null;
        this.proposalAddress = full != null && !full.isEmpty() ? full : formattedAddress;
        this.locationType = locationType;
    }

    /**
     * As the state machine's saved states give it back.
     */
    @JsonCreator
    AddressEntity(@JsonProperty("defaultAddress") String defaultAddress,
                  @JsonProperty("proposalAddress") String proposalAddress,
                  @JsonProperty("locationType") @Nullable Geometry.GoogleLocationType locationType) {
        this.defaultAddress = defaultAddress;
        this.proposalAddress = proposalAddress;
        this.locationType = locationType;
    }

    public String getDefaultAddress() {
        return defaultAddress;
    }

    public String getProposalAddress() {
        return proposalAddress;
    }

    @Nullable
    public Geometry.GoogleLocationType getLocationType() {
        return locationType;
    }
}
