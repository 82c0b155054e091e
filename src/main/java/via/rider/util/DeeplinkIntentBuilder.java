/*
 * Maps a page name from a deeplink to an Intent for that page's screen, adding extras only when
 * their values are non-empty. Each known page is gated by one feature flag, and the result stays
 * null when that flag is off or the page is unknown.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.activities.InboxActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.infra.logging.ViaLogger;

/**
 * The screen a {@code page} deeplink (push or link, forwarded to the map) opens, with the extras the
 * screen reads. Pages of features that are off for the city give no intent.
 */
public class DeeplinkIntentBuilder {

    private static final ViaLogger logger = ViaLogger.getLogger(DeeplinkIntentBuilder.class);

    public static final String PAGE_PROMO_CODE = "promo_code_page";
    public static final String PAGE_VIA_PASS = "via_pass_page";
    public static final String PAGE_RIDE_CREDIT = "ride_credit_page";
    public static final String PAGE_INBOX = "inbox_page";
    public static final String PAGE_NEXT_RIDES = "next_rides_page";

    /**
     * @return the intent of the page's screen, or null for an unknown page or a disabled feature
     */
    @Nullable
    public Intent build(Context context, String page, @Nullable String promoCode, @Nullable String subscriptionId,
                        @Nullable String campaign, boolean paymentsEnabled, boolean inboxEnabled,
                        boolean preschedulingEnabled) {
        // Returning here keeps a null page out of the switch, where a null String would throw.
        if (TextUtils.isEmpty(page)) {
            return null;
        }
        // Stays null when the page's flag is off, so a disabled known page returns null without
        // being logged.
        Intent intent = null;
        switch (page) {
            // The promo code, Via Pass and ride credit pages all depend on paymentsEnabled.
            case PAGE_PROMO_CODE:
                if (paymentsEnabled) {
                    intent = new Intent(context, PromoCodesActivity.class);
                    // A missing or empty promo code adds no extra rather than an empty one.
                    if (!TextUtils.isEmpty(promoCode)) {
                        intent.putExtra("promo_code", promoCode);
                    }
                }
                break;
            case PAGE_VIA_PASS:
                if (paymentsEnabled) {
                    intent = new Intent(context, ViaPassActivity.class);
                    // The Via Pass screen gets the deeplink flag under RideCreditActivity's extra
                    // key.
                    intent.putExtra(RideCreditActivity.EXTRA_IS_FROM_DEEPLINK, true);
                    if (!TextUtils.isEmpty(subscriptionId)) {
                        intent.putExtra("purchase_subscription_id", subscriptionId);
                    }
                    if (!TextUtils.isEmpty(campaign)) {
                        // The campaign is passed under the "~campaign" key.
                        intent.putExtra("~campaign", campaign);
                    }
                }
                break;
            case PAGE_RIDE_CREDIT:
                if (paymentsEnabled) {
                    intent = new Intent(context, RideCreditActivity.class);
                    intent.putExtra(RideCreditActivity.EXTRA_IS_FROM_DEEPLINK, true);
                }
                break;
            case PAGE_INBOX:
                if (inboxEnabled) {
                    intent = new Intent(context, InboxActivity.class);
                }
                break;
            case PAGE_NEXT_RIDES:
                if (preschedulingEnabled) {
                    intent = new Intent(context, MyNextJourneysActivity.class);
                }
                break;
            default:
                // Unknown pages are logged and give null.
                logger.warning("build: unknown page " + page);
                break;
        }
        return intent;
    }
}
