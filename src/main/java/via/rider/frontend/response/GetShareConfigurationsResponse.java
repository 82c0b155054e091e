/*
 * Holds the sharing setup: a nested block of strings (disclaimer, share message, referral code)
 * and three option lists for referral sharing, in-ride sharing and follow-us links. Jackson fills
 * everything through the annotated constructor. The three string getters read from the nested
 * ShareConfigStrings. The list getters return the stored lists, and each list may be null.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.sharing.options.FollowUsOption;
import via.rider.frontend.sharing.options.ReferralSharingOption;
import via.rider.infra.frontend.response.BaseResponse;

public class GetShareConfigurationsResponse extends BaseResponse {


    /**
     * This is the only final field. The lists are non-final, but only the constructor assigns
     * them.
     */
    @JsonProperty("config_strings")
    private final ShareConfigStrings configStrings;

    @JsonProperty("sharing_referrals_options")
    private List<ReferralSharingOption> referralSharingOptions;

    @JsonProperty("sharing_in_ride_options")
    private List<ReferralSharingOption> inRideSharingOptions;

    @JsonProperty("follow_us_options")
    private List<FollowUsOption> followUsOptions;

    @JsonCreator
    public GetShareConfigurationsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("config_strings") ShareConfigStrings configStrings,
            @JsonProperty("sharing_referrals_options") List<ReferralSharingOption> referralSharingOptions,
            @JsonProperty("sharing_in_ride_options") List<ReferralSharingOption> inRideSharingOptions,
            @JsonProperty("follow_us_options") List<FollowUsOption> followUsOptions) {
        super(uuid);
        this.configStrings = configStrings;
        this.referralSharingOptions = referralSharingOptions;
        this.inRideSharingOptions = inRideSharingOptions;
        this.followUsOptions = followUsOptions;
    }

    /**
     * Reads through configStrings, so it relies on the "config_strings" object having been present
     * in the JSON.
     */
    public String getDisclaimerText() {
        return configStrings.disclaimerText;
    }

    @JsonProperty("follow_us_options")
    @Nullable
    public List<FollowUsOption> getFollowUsOptions() {
        return followUsOptions;
    }

    @JsonProperty("sharing_in_ride_options")
    @Nullable
    public List<ReferralSharingOption> getInRideSharingOptions() {
        return inRideSharingOptions;
    }

    /**
     * Returns the "referral_code" string under the name promo code.
     */
    public String getPromoCode() {
        return configStrings.referralCode;
    }

    @JsonProperty("sharing_referrals_options")
    @Nullable
    public List<ReferralSharingOption> getReferralSharingOptions() {
        return referralSharingOptions;
    }

    /**
     * Reads the "share_message" string through the same nested object as the other two string
     * getters.
     */
    public String getShareMessage() {
        return configStrings.shareMessage;
    }

    /**
     * A package-private nested type. JsonProperty on its private fields lets Jackson write them
     * without getters, and the annotated constructor reads them in.
     */
    static class ShareConfigStrings {

        @JsonProperty("disclaimer_text")
        private final String disclaimerText;

        @JsonProperty("share_message")
        private final String shareMessage;

        @JsonProperty("referral_code")
        private final String referralCode;

        @JsonCreator
        ShareConfigStrings(@JsonProperty("disclaimer_text") String disclaimerText,
                           @JsonProperty("share_message") String shareMessage,
                           @JsonProperty("referral_code") String referralCode) {
            this.disclaimerText = disclaimerText;
            this.shareMessage = shareMessage;
            this.referralCode = referralCode;
        }
    }
}
