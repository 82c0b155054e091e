/*
 * Describes a subscription by its id, its title, a short expiration term, and its terms as both a
 * link and a text. All values are taken as sent.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Subscription implements Serializable {
    /**
     * Boxed, so an absent "id" stays null rather than 0. Unboxing it into a long without a check
     * throws NullPointerException.
     */
    private final Long mId;
    private final String mTitle;
    /**
     * The link and the text form of the terms are separate keys with no rule tying them together.
     * Either, both or neither may be null.
     */
    private final String mTermsLink;
    private final String mTermsStr;
    private final String mShortExpirationTerm;

    @JsonCreator
    public Subscription(@JsonProperty("id") Long id,
                        @JsonProperty("title") String title,
                        @JsonProperty("terms_link") String termsLink,
                        @JsonProperty("terms_str") String termsStr,
                        @JsonProperty("short_expiration_term") String shortExpirationTerm) {
        mId = id;
        mTitle = title;
        mTermsLink = termsLink;
        mTermsStr = termsStr;
        mShortExpirationTerm = shortExpirationTerm;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("terms_link")
    public String getTermsLink() {
        return mTermsLink;
    }

    @JsonProperty("terms_str")
    public String getTermsStr() {
        return mTermsStr;
    }

    @JsonProperty("short_expiration_term")
    public String getShortExpirationTerm() {
        return mShortExpirationTerm;
    }
}
