package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;


import via.rider.frontend.entity.location.LatLng;

/**
 * A link that opens the app on a ride proposal: the pickup and dropoff (each as coordinates, an
 * address, or both, filled in as they are resolved), the number of passengers, an optional
 * scheduled departure (seconds since the epoch, 0 for none) with its timeslot method, and the
 * proposal it points at. Passed between screens as the "proposal_deeplink_extra" extra.
 */
public class ProposalDeeplink implements Parcelable {

    @Nullable
    private LatLng pickupLatLng;
    @Nullable
    private String pickupAddress;
    @Nullable
    private LatLng dropoffLatLng;
    @Nullable
    private String dropoffAddress;
    private int passengersCount;
    private long scheduledTime;
    @Nullable
    private String timeslotMethod;
    @Nullable
    private Long proposalId;
    private boolean addressResolved;
    /** Who sent the link; with the quote below, reported with the proposal it leads to. */
    @Nullable
    private String referrer;
    /** The price the sender quoted for the ride, in cents. */
    @Nullable
    private Integer quotePriceInCents;
    /** The pickup ETA the sender quoted, in minutes. */
    @Nullable
    private Integer etaInMinutes;

    public ProposalDeeplink() {
    }

    protected ProposalDeeplink(Parcel in) {
        pickupLatLng = readLatLng(in);
        pickupAddress = in.readString();
        dropoffLatLng = readLatLng(in);
        dropoffAddress = in.readString();
        passengersCount = in.readInt();
        scheduledTime = in.readLong();
        timeslotMethod = in.readString();
        proposalId = in.readByte() != 0 ? in.readLong() : null;
        addressResolved = in.readByte() != 0;
        referrer = in.readString();
        quotePriceInCents = (Integer) in.readValue(Integer.class.getClassLoader());
        etaInMinutes = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeLatLng(dest, pickupLatLng);
        dest.writeString(pickupAddress);
        writeLatLng(dest, dropoffLatLng);
        dest.writeString(dropoffAddress);
        dest.writeInt(passengersCount);
        dest.writeLong(scheduledTime);
        dest.writeString(timeslotMethod);
        dest.writeByte((byte) (proposalId != null ? 1 : 0));
        if (proposalId != null) {
            dest.writeLong(proposalId);
        }
        dest.writeByte((byte) (addressResolved ? 1 : 0));
        dest.writeString(referrer);
        dest.writeValue(quotePriceInCents);
        dest.writeValue(etaInMinutes);
    }

    private static void writeLatLng(Parcel dest, @Nullable LatLng latLng) {
        dest.writeByte((byte) (latLng != null ? 1 : 0));
        if (latLng != null) {
            dest.writeDouble(latLng.getLat());
            dest.writeDouble(latLng.getLng());
        }
    }

    @Nullable
    private static LatLng readLatLng(Parcel in) {
        return in.readByte() != 0 ? new LatLng(in.readDouble(), in.readDouble()) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProposalDeeplink> CREATOR = new Creator<ProposalDeeplink>() {
        @Override
        public ProposalDeeplink createFromParcel(Parcel in) {
            return new ProposalDeeplink(in);
        }

        @Override
        public ProposalDeeplink[] newArray(int size) {
            return new ProposalDeeplink[size];
        }
    };

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public void setPickupLatLng(LatLng pickupLatLng) {
        this.pickupLatLng = pickupLatLng;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public LatLng getDropoffLatLng() {
        return dropoffLatLng;
    }

    public void setDropoffLatLng(LatLng dropoffLatLng) {
        this.dropoffLatLng = dropoffLatLng;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public void setDropoffAddress(String dropoffAddress) {
        this.dropoffAddress = dropoffAddress;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    /**
     * The scheduled departure in seconds since the epoch; 0 or less when the ride is not scheduled.
     */
    public long getScheduledTime() {
        return scheduledTime;
    }

    public String getTimeslotMethod() {
        return timeslotMethod;
    }

    public Long getProposalId() {
        return proposalId;
    }

    /**
     * Whether the pickup was resolved from the deeplink's address (or a fallback location).
     */
    public boolean isAddressResolved() {
        return addressResolved;
    }

    public void setAddressResolved(boolean addressResolved) {
        this.addressResolved = addressResolved;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public Integer getQuotePriceInCents() {
        return quotePriceInCents;
    }

    public void setQuotePriceInCents(Integer quotePriceInCents) {
        this.quotePriceInCents = quotePriceInCents;
    }

    public Integer getEtaInMinutes() {
        return etaInMinutes;
    }

    public void setEtaInMinutes(Integer etaInMinutes) {
        this.etaInMinutes = etaInMinutes;
    }
}
