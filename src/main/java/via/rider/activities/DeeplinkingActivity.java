/*
 * Turns an incoming link into extras for HomeActivity and hands over at once. onCreate first
 * copies every extra the starting intent carried. When the intent has a data URI, putLinkExtras
 * then adds values read from its query, using readProposalDeeplink, readLatLng and putIfPresent,
 * which skip empty or unparsable values. A key missing from the link therefore leaves any copied
 * extra of the same name in place. The activity shows nothing and finishes right after starting
 * HomeActivity.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;

/**
 * The entry of deep links (the app scheme) and of pushes that open a page: it turns the link
 * into the extras HomeActivity reads ("page" with "promo_code" / "purchase_subscription_id",
 * "~campaign", "proposal_deeplink_extra", "profile_deeplink_extra",
 * "via.rider.activities.HomeActivity.DEEPLINK_MESSAGE_EXTRA"), keeps the extras it was started
 * with, starts HomeActivity and closes.
 */
public class DeeplinkingActivity extends Activity {

    private static final ViaLogger logger = ViaLogger.getLogger(DeeplinkingActivity.class);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Link extras are put after the copied ones, so a value parsed from the URI replaces a
        // same-named extra the caller passed.
        Intent homeIntent = new Intent(this, HomeActivity.class);
        if (getIntent().getExtras() != null) {
            homeIntent.putExtras(getIntent().getExtras());
        }

        Uri uri = getIntent().getData();
        if (uri != null) {
            logger.debug("Deeplink: " + uri);
            putLinkExtras(uri, homeIntent);
        }

        // NEW_TASK together with CLEAR_TASK removes the activities of an existing task, so
        // HomeActivity becomes its root; finish() then drops this activity too.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
    }

    private void putLinkExtras(Uri uri, Intent homeIntent) {
        // scheme://<page>?promo_code=..., or an explicit page parameter
        String page = uri.getQueryParameter("page");
        if (TextUtils.isEmpty(page)) {
            page = uri.getHost();
        }
        if (!TextUtils.isEmpty(page)) {
            homeIntent.putExtra("page", page);
        }
        putIfPresent(uri, "promo_code", homeIntent);
        putIfPresent(uri, "purchase_subscription_id", homeIntent);
        putIfPresent(uri, "~campaign", homeIntent);

        // The plain "message" query key is stored under HomeActivity's long extra name, not under
        // its own name.
        String message = uri.getQueryParameter("message");
        if (!TextUtils.isEmpty(message)) {
            homeIntent.putExtra("via.rider.activities.HomeActivity.DEEPLINK_MESSAGE_EXTRA", message);
        }

        ProposalDeeplink proposalDeeplink = readProposalDeeplink(uri);
        if (proposalDeeplink != null) {
            homeIntent.putExtra("proposal_deeplink_extra", (Parcelable) proposalDeeplink);
        }

        // Built for every link from whatever parameters exist; isValid alone decides whether it is
        // attached. The fifth argument is always null here, and promo_code is also added above as
        // its own extra.
        ProfileDeeplink profileDeeplink = new ProfileDeeplink(
                uri.getQueryParameter("first_name"),
                uri.getQueryParameter("last_name"),
                uri.getQueryParameter("phone_number"),
                uri.getQueryParameter("email"),
                null,
                uri.getQueryParameter("promo_code"),
                uri.getQueryParameter("country_code"));
        if (profileDeeplink.isValid()) {
            homeIntent.putExtra("profile_deeplink_extra", profileDeeplink);
        }
    }

    /**
     * A link that names a pickup or a drop-off (coordinates or an address) asks for a proposal.
     */
    @Nullable
    private ProposalDeeplink readProposalDeeplink(Uri uri) {
        LatLng pickup = readLatLng(uri, "pickup_lat", "pickup_lng");
        LatLng dropoff = readLatLng(uri, "dropoff_lat", "dropoff_lng");
        String pickupAddress = uri.getQueryParameter("pickup_address");
        String dropoffAddress = uri.getQueryParameter("dropoff_address");
        // Null only when all four are missing; one parsed coordinate pair or one non-empty address
        // is enough, and the other fields stay null.
        if (pickup == null && dropoff == null && TextUtils.isEmpty(pickupAddress) && TextUtils.isEmpty(dropoffAddress)) {
            return null;
        }
        ProposalDeeplink deeplink = new ProposalDeeplink();
        deeplink.setPickupLatLng(pickup);
        deeplink.setPickupAddress(pickupAddress);
        deeplink.setDropoffLatLng(dropoff);
        deeplink.setDropoffAddress(dropoffAddress);
        return deeplink;
    }

    @Nullable
    private static LatLng readLatLng(Uri uri, String latKey, String lngKey) {
        try {
            String lat = uri.getQueryParameter(latKey);
            String lng = uri.getQueryParameter(lngKey);
            // Both halves are needed: a latitude without a longitude counts as absent, not as an
            // error.
            if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
                return null;
            }
            // A value such as "abc" throws NumberFormatException, caught below, so a malformed
            // pair is logged and treated as absent instead of failing the whole link.
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (NumberFormatException e) {
            logger.warning("Deeplink: bad coordinates " + latKey + "/" + lngKey);
            return null;
        }
    }

    private static void putIfPresent(Uri uri, String key, Intent intent) {
        String value = uri.getQueryParameter(key);
        // An empty value counts as absent, so "?promo_code=" adds nothing and keeps any copied
        // extra.
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }
}
