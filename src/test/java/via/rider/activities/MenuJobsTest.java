/*
 * Drives the history, ride details, support action, support center and referral screens under
 * Robolectric, and checks both what they show and what the server records. Each test signs up its
 * own rider with signedInRider. Two private searches walk a window's view tree depth-first and
 * skip hidden branches. clickRowWith uses them to click the nearest clickable ancestor of a shown
 * text. Screens opened by a click are built from the intent the app recorded, because Robolectric
 * records starts without launching them. Feature toggles are fetched and stored before the screens
 * that follow, and finishedRide fills finishedRideId for a later server check.
 */
package via.rider.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import server.RideServer;
import via.rider.AppTestBase;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.request.FeatureTogglesRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.model.NavigationDrawerItem;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.ShareConfigurationRepository;

/** The menu's screens for a signed-in rider: ride history and help with a past ride, the help center and refer-friends. */
public class MenuJobsTest extends AppTestBase {

    /**
     * Set as a side effect of finishedRide and read only by the server check in
     * historyListsTheFinishedRide, so finishedRide must run earlier in the same test.
     */
    private long finishedRideId;

    /** Books a ride from Georgstraße to Königstraße and lets the server finish it (its id kept); the ride's cost as the app shows it. */
    private String finishedRide(AuthCredentials rider) {
        AcceptProposalResponse booked = bookedRide(rider);
        finishedRideId = booked.getRideDetails().getRideId();
        // Only the server finishes the ride. The id and the cost string both come from the booking
        // response, and the cost string is later searched for as the text of a history row.
        server().finishCurrentRide(rider.getId());
        return booked.getRideDetails().getRideInfo().getRideCostAsString();
    }

    /**
     * Pre-order depth-first search for a shown TextView whose text contains the given text as a
     * substring. A view that is not shown ends its branch, because none of its children can be
     * shown either. For example, a visible row reading "4.50 paid" matches the text "4.50".
     */
    private static boolean showsText(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void historyListsTheFinishedRide() {
        AuthCredentials rider = signedInRider("history@rider.example");
        String cost = finishedRide(rider);
        ActivityController<HistoryActivity> history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup();
        RecyclerView list = history.get().findViewById(R.id.history_recycler_view);
        View window = history.get().getWindow().getDecorView();
        // The adapter check keeps the wait polling until the list is bound. The text check then
        // searches the whole decor view, not only the list.
        waitUntil("a row showing the ride's charge " + cost, () -> list.getAdapter() != null && showsText(window, cost));

        // help with the ride: its own support action, carried out by the server
        saveFeatureToggles(rider);
        // The toggles are saved just above, so the repository already holds them when the details
        // screen is built from the intent that this click records.
        clickRowWith(window, cost);
        // The details screen is built from the intent that the row click recorded, and
        // nextStartedActivity supplies that intent.
        HistoryDetailsActivity details = Robolectric.buildActivity(HistoryDetailsActivity.class,
                nextStartedActivity(HistoryDetailsActivity.class)).setup().get();
        click(details.findViewById(R.id.tvHistoryDetailsIssueButton));
        View detailsWindow = details.getWindow().getDecorView();
        // Being shown in the view tree is not enough: getGlobalVisibleRect returns true only when
        // part of the text view lies in the visible window, so the wait also covers layout before
        // the click.
        waitUntil("the ride's support actions", () -> showsText(detailsWindow, "Review the charge")
                && shownTextView(detailsWindow, "Review the charge").getGlobalVisibleRect(new android.graphics.Rect()));
        clickRowWith(detailsWindow, "Review the charge");
        SupportActionActivity action = Robolectric.buildActivity(SupportActionActivity.class,
                nextStartedActivity(SupportActionActivity.class)).setup().get();
        click(action.findViewById(R.id.cbIssueAction));
        // Success is read from the newest showing dialog; its decor view is searched in the same
        // way as a screen's.
        waitUntil("the server's answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Review requested"));
        // Uses the ride id that finishedRide stored, so the server check names the ride that this
        // test booked.
        assertTrue(server().chargeReviewRequested(rider.getId(), finishedRideId));
    }

    /** Where the city's support offers no actions for a past ride, the ride's details' issue button writes to support's address. */
    @Test
    public void historyDetailsWriteToSupport() {
        AuthCredentials rider = signedInRider("historymail@rider.example");
        String cost = finishedRide(rider);
        // The option is off only while the toggles are fetched and saved. The finally block turns
        // it back on even if the fetch throws, while the toggles already saved keep the off value.
        server().setAdditionalSupportOptions(false);
        try {
            saveFeatureToggles(rider);
        } finally {
            server().setAdditionalSupportOptions(true);
        }
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup().get();
        View window = history.getWindow().getDecorView();
        waitUntil("the ride's row", () -> showsText(window, cost));
        clickRowWith(window, cost);
        HistoryDetailsActivity details = Robolectric.buildActivity(HistoryDetailsActivity.class,
                nextStartedActivity(HistoryDetailsActivity.class)).setup().get();
        click(details.findViewById(R.id.tvHistoryDetailsIssueButton));
        // The issue button starts a chooser. The mail is the intent wrapped in its EXTRA_INTENT,
        // and that mail must name exactly one recipient, the support address.
        Intent mail = nextChooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{RideServer.SUPPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** The server's feature toggles, stored as the app's start stores them. */
    private void saveFeatureToggles(AuthCredentials rider) {
        // The success callback fills the reference, which the wait polls. An error reply is turned
        // into an AssertionError inside its callback.
        AtomicReference<FeatureTogglesResponse> toggles = new AtomicReference<>();
        new FeatureTogglesRequest(rider, 1L, clientInfo, RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS, toggles::set,
                error -> { throw new AssertionError(error); }).send();
        waitUntil("the feature toggles", () -> toggles.get() != null);
        new FeatureToggleRepository(RuntimeEnvironment.getApplication()).save(toggles.get());
    }

    /** Scrolls the list half a page at a time (down for 1, up for -1), as a finger does, until the text shows. */
    private static void scrollUntilShown(RecyclerView list, View window, String text, int direction) {
        // Each poll checks for the text first and scrolls only when the text is missing, so
        // nothing moves once it shows.
        waitUntil(text + " on screen", () -> {
            if (showsText(window, text)) {
                return true;
            }
            // Integer arithmetic, with the multiplication first: an 800-pixel list with direction
            // -1 scrolls by -1 * 800 / 2 = -400 pixels, that is, up.
            list.scrollBy(0, direction * list.getHeight() / 2);
            return false;
        });
    }

    /** Clicks the clickable row (or view) that holds the shown text. */
    private static void clickRowWith(View view, String text) {
        // Precondition: the text must be shown, and some ancestor must have a click listener.
        // Otherwise the lookup or the climb through parents throws.
        View row = shownTextView(view, text);
        // A TextView inside a row often has no listener of its own, so the climb goes up to the
        // first view that handles clicks.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        click(row);
    }

    /**
     * Same walk as showsText, but it returns the first matching TextView in pre-order, or null.
     * When two shown views contain the text, the one earlier in the tree wins.
     */
    private static TextView shownTextView(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownTextView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void supportCenterListsTheServersSupportActions() {
        AuthCredentials rider = signedInRider("support@rider.example");
        saveFeatureToggles(rider);
        ActivityController<SupportCenterActivity> support = Robolectric.buildActivity(SupportCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SupportCenterActivity.class)).setup();
        RecyclerView list = support.get().findViewById(R.id.rvSupportItemsList);
        waitForSupportItems(list);
        // The exact count fails as soon as the server offers a different number of support items.
        assertEquals("header, agreements and three actions", 5, list.getAdapter().getItemCount());
        View window = support.get().getWindow().getDecorView();
        // Order matters: once the first actions show, the list is scrolled down to the questions
        // entry and then back up until Email support is on screen, which the click below needs.
        waitUntil("the support actions on screen", () -> showsText(window, "Call support"));
        scrollUntilShown(list, window, "Frequently asked questions", 1);
        scrollUntilShown(list, window, "Email support", -1);

        // writing to support: the action's screen opens the mail to support's address
        clickRowWith(window, "Email support");
        SupportActionActivity action = Robolectric.buildActivity(SupportActionActivity.class,
                nextStartedActivity(SupportActionActivity.class)).setup().get();
        click(action.findViewById(R.id.cbIssueAction));
        Intent mail = nextChooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{RideServer.SUPPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Leaves the action screen before the support center's own email button is clicked.
        pressBackArrow(action);

        // Contact support, under the list, writes to support's address too
        click(support.get().findViewById(R.id.llPlatformsEmailBtn));
        // nextChooser consumed the earlier chooser, so this call waits for the one that the
        // Contact support button starts.
        mail = nextChooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{RideServer.SUPPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** The next chooser the app started, waiting for it. */
    private static Intent nextChooser() {
        // A one-element array carries the result out of the lambda. Each poll drains the recorded
        // starts and drops every non-chooser intent it passes, so those intents are gone for later
        // checks.
        Intent[] found = new Intent[1];
        waitUntil("a chooser", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void referFriendsShowsTheRidersPersonalPromoCode() {
        AuthCredentials rider = signedInRider("refer@rider.example");
        MapActivityNew map = startedMap();
        // the map loads the share configuration (the rider's code) as it starts
        waitUntil("the share configuration", () -> new ShareConfigurationRepository(RuntimeEnvironment.getApplication()).getSharingResponse() != null);
        click(menuItem(map, NavigationDrawerItem.FREE_RIDES));
        ActivityController<SpreadTheLoveActivity> referral = Robolectric.buildActivity(SpreadTheLoveActivity.class,
                nextStartedActivity(SpreadTheLoveActivity.class)).setup();
        // The expected code is RIDE followed by the rider's id: a rider with id 12 must see RIDE12
        // somewhere in the decor view.
        View screen = referral.get().getWindow().getDecorView();
        // the screen shows its content once the share configuration has loaded
        waitUntil("the personal promo code on the screen", () -> showsText(screen, "RIDE" + rider.getId()));
        // Leaves the referral screen through its back arrow once the code has been found.
        pressBackArrow(referral.get());
    }
}
