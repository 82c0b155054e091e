/*
 * Describes one purchasable subscription option: its type, title, price, currency, color, header
 * image, several body texts and a term length. Every field is filled from the server's JSON
 * through the annotated constructor and written back under the same keys. No field is computed or
 * checked; each getter returns exactly what was stored.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SubscriptionPurchaseOption implements Serializable {
    /**
     * Primitive, unlike the boxed id in Subscription. A missing "id" arrives as 0, so an id of 0
     * cannot be told apart from an absent one.
     */
    private final long mId;
    private final String mType;
    private final String mTitle;
    /**
     * Boxed, so it is null when absent. The key names the amount in cents, e.g. 1250 in a
     * two-decimal currency would read as 12.50; no conversion happens here.
     */
    private final Integer mAmountToPayInCents;
    private final String mCurrency;
    private final String mColor;
    private final String mHeaderImageUrl;
    /**
     * Has three states: true, false, or null when the key is missing. A caller that unboxes it
     * directly, as in if (getIncludesTax()), throws on null.
     */
    private final Boolean mIncludesTax;
    private final String mOptionBody;
    /**
     * Sent under its own key beside option_body. The class picks neither text, so the caller
     * decides which to show and must cope with either being null.
     */
    private final String mOptionBodyNew;
    private final String mOptionConfirmation;
    private final String mOptionExplanation;
    /**
     * Boxed and null when absent. A value of 30 would mean a thirty-day term by the key's name,
     * and nothing here checks that it is positive.
     */
    private final Integer mTermDays;

    @JsonCreator
    public SubscriptionPurchaseOption(@JsonProperty("id") long id,
                                      @JsonProperty("type") String type,
                                      @JsonProperty("title") String title,
                                      @JsonProperty("amount_to_pay_in_cents") Integer amountToPayInCents,
                                      @JsonProperty("currency") String currency,
                                      @JsonProperty("color") String color,
                                      @JsonProperty("header_image_url") String headerImageUrl,
                                      @JsonProperty("includes_tax") Boolean includesTax,
                                      @JsonProperty("option_body") String optionBody,
                                      @JsonProperty("option_body_new") String optionBodyNew,
                                      @JsonProperty("option_confirmation") String optionConfirmation,
                                      @JsonProperty("option_explanation") String optionExplanation,
                                      @JsonProperty("term_days") Integer termDays) {
        mId = id;
        mType = type;
        mTitle = title;
        mAmountToPayInCents = amountToPayInCents;
        mCurrency = currency;
        mColor = color;
        mHeaderImageUrl = headerImageUrl;
        mIncludesTax = includesTax;
        mOptionBody = optionBody;
        mOptionBodyNew = optionBodyNew;
        mOptionConfirmation = optionConfirmation;
        mOptionExplanation = optionExplanation;
        mTermDays = termDays;
    }

    @JsonProperty("id")
    public long getId() {
        return mId;
    }

    @JsonProperty("type")
    public String getType() {
        return mType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("amount_to_pay_in_cents")
    public Integer getAmountToPayInCents() {
        return mAmountToPayInCents;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return mCurrency;
    }

    @JsonProperty("color")
    public String getColor() {
        return mColor;
    }

    @JsonProperty("header_image_url")
    public String getHeaderImageUrl() {
        return mHeaderImageUrl;
    }

    @JsonProperty("includes_tax")
    public Boolean getIncludesTax() {
        return mIncludesTax;
    }

    @JsonProperty("option_body")
    public String getOptionBody() {
        return mOptionBody;
    }

    @JsonProperty("option_body_new")
    public String getOptionBodyNew() {
        return mOptionBodyNew;
    }

    @JsonProperty("option_confirmation")
    public String getOptionConfirmation() {
        return mOptionConfirmation;
    }

    @JsonProperty("option_explanation")
    public String getOptionExplanation() {
        return mOptionExplanation;
    }

    @JsonProperty("term_days")
    public Integer getTermDays() {
        return mTermDays;
    }
}
