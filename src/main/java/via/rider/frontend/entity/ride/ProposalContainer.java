/*
 * Wraps one ride proposal with what the app needs to show it as an option: its kind, supplier,
 * announcement, labels, button text, and flags such as selected, prescheduled and recommended.
 * Jackson fills every field through the annotated constructor. Each getter writes its value back
 * under the same key, so the object round-trips through JSON unchanged. Nothing here is derived or
 * validated.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * Java serialization of this class succeeds only if the nested RideProposal, RideSupplier,
 * Announcement and RouteViewModel values are serializable too.
 */
public class ProposalContainer implements Serializable {
    /**
     * This enum form of the kind sits beside the free-text proposal_type_name, and nothing checks
     * that the two agree. Likewise, PRESCHEDULED here need not match is_prescheduled.
     */
    private final ProposalType mProposalType;
    private final RideProposal mProposal;
    private final RideSupplier mRideSupplier;
    private final Announcement mAnnouncement;
    /**
     * Primitive, so JSON that omits "is_selected" reads as not selected rather than unknown. The
     * same holds for the other three boolean flags.
     */
    private final boolean mSelected;
    private final String mCurrency;
    private final String mCallToActionButtonText;
    private final boolean mPrescheduled;
    private final String mRideCategoryLabel;
    /**
     * Named as info text but typed as RouteViewModel, so the JSON under this key must be an object
     * shaped for that type, not a string.
     */
    private final RouteViewModel mProposalInfoText;
    /**
     * Boxed, so a missing "time_to_expiry" stays null and must be checked before unboxing. This
     * class does not fix the value's unit.
     */
    private final Double mTimeToExpiry;
    private final boolean mShowPublicTransportWfr;
    private final boolean mRecommended;
    private final String mProposalTypeName;

    /**
     * Parameters bind by key name, not by position, so the server may send keys in any order. When
     * adding a field, keep each annotation matched to its parameter, or values land in the wrong
     * field.
     */
    @JsonCreator
    public ProposalContainer(@JsonProperty("proposal_type") ProposalType proposalType,
                             @JsonProperty("proposal") RideProposal proposal,
                             @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                             @JsonProperty("announcement") Announcement announcement,
                             @JsonProperty("is_selected") boolean selected,
                             @JsonProperty("currency") String currency,
                             @JsonProperty("call_to_action_button_text") String callToActionButtonText,
                             @JsonProperty("is_prescheduled") boolean prescheduled,
                             @JsonProperty("ride_category_label") String rideCategoryLabel,
                             @JsonProperty("proposal_info_text") RouteViewModel proposalInfoText,
                             @JsonProperty("time_to_expiry") Double timeToExpiry,
                             @JsonProperty("show_public_transport_wfr") boolean showPublicTransportWfr,
                             @JsonProperty("is_recommended") boolean recommended,
                             @JsonProperty("proposal_type_name") String proposalTypeName) {
        mProposalType = proposalType;
        mProposal = proposal;
        mRideSupplier = rideSupplier;
        mAnnouncement = announcement;
        mSelected = selected;
        mCurrency = currency;
        mCallToActionButtonText = callToActionButtonText;
        mPrescheduled = prescheduled;
        mRideCategoryLabel = rideCategoryLabel;
        mProposalInfoText = proposalInfoText;
        mTimeToExpiry = timeToExpiry;
        mShowPublicTransportWfr = showPublicTransportWfr;
        mRecommended = recommended;
        mProposalTypeName = proposalTypeName;
    }

    @JsonProperty("proposal_type")
    public ProposalType getProposalType() {
        return mProposalType;
    }

    @JsonProperty("proposal")
    public RideProposal getProposal() {
        return mProposal;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }

    @JsonProperty("is_selected")
    public boolean isSelected() {
        return mSelected;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return mCurrency;
    }

    @JsonProperty("call_to_action_button_text")
    public String getCallToActionButtonText() {
        return mCallToActionButtonText;
    }

    @JsonProperty("is_prescheduled")
    public boolean isPrescheduled() {
        return mPrescheduled;
    }

    @JsonProperty("ride_category_label")
    public String getRideCategoryLabel() {
        return mRideCategoryLabel;
    }

    @JsonProperty("proposal_info_text")
    public RouteViewModel getProposalInfoText() {
        return mProposalInfoText;
    }

    @JsonProperty("time_to_expiry")
    public Double getTimeToExpiry() {
        return mTimeToExpiry;
    }

    @JsonProperty("show_public_transport_wfr")
    public boolean isShowPublicTransportWfr() {
        return mShowPublicTransportWfr;
    }

    @JsonProperty("is_recommended")
    public boolean isRecommended() {
        return mRecommended;
    }

    @JsonProperty("proposal_type_name")
    public String getProposalTypeName() {
        return mProposalTypeName;
    }
}
