package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.request.FeatureTogglesRequest;
import via.rider.frontend.request.GetRiderConfigurationsRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;

/** The menu's screens for a signed-in rider: ride history, favorites, the help center and refer-friends. */
public class MenuJobsTest extends AppTestBase {

    /** Books a ride from Georgstraße to Königstraße and lets the server finish it; the ride's cost as the app shows it. */
    private String finishedRide(AuthCredentials rider) {
        AcceptProposalResponse booked = bookedRide(rider);
        server().finishCurrentRide(rider.getId());
        return booked.getRideDetails().getRideInfo().getRideCostAsString();
    }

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
        waitUntil("the ride history rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getChildCount() > 0);
        View window = history.get().getWindow().getDecorView();
        assertTrue("a row shows the ride's charge " + cost, showsText(window, cost));
    }

    @Test
    public void supportCenterListsTheServersSupportActions() {
        AuthCredentials rider = signedInRider("support@rider.example");
        AtomicReference<FeatureTogglesResponse> toggles = new AtomicReference<>();
        new FeatureTogglesRequest(rider, 1L, clientInfo, RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS, toggles::set,
                error -> { throw new AssertionError(error); }).send();
        waitUntil("the feature toggles", () -> toggles.get() != null);
        new FeatureToggleRepository(RuntimeEnvironment.getApplication()).save(toggles.get());
        ActivityController<SupportCenterActivity> support = Robolectric.buildActivity(SupportCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SupportCenterActivity.class)).setup();
        RecyclerView list = support.get().findViewById(R.id.rvSupportItemsList);
        waitUntil("the support actions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("header, agreements and three actions", 5, list.getAdapter().getItemCount());
        View window = support.get().getWindow().getDecorView();
        assertTrue(showsText(window, "Call support"));
        assertTrue(showsText(window, "Email support"));
        assertTrue(showsText(window, "Frequently asked questions"));
    }

    @Test
    public void referFriendsShowsTheRidersPersonalPromoCode() {
        AuthCredentials rider = signedInRider("refer@rider.example");
        AtomicReference<GetRiderConfigurationResponse> configuration = new AtomicReference<>();
        new GetRiderConfigurationsRequest(rider, rider.getId(), clientInfo, configuration::set,
                error -> { throw new AssertionError(error); }, false).send();
        waitUntil("the rider configuration", () -> configuration.get() != null);
        RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication()).save(configuration.get());
        ActivityController<SpreadTheLoveActivity> first = Robolectric.buildActivity(SpreadTheLoveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpreadTheLoveActivity.class)).setup();
        View content = first.get().findViewById(R.id.main_layout_wrapper);
        waitUntil("the share configuration", () -> content.getVisibility() == View.VISIBLE
                && new ShareConfigurationRepository(RuntimeEnvironment.getApplication()).getSharingResponse() != null);
        first.get().openSpreadTheLove();
        ActivityController<SpreadTheLoveActivity> referral = Robolectric.buildActivity(SpreadTheLoveActivity.class,
                nextStartedActivity(SpreadTheLoveActivity.class)).setup();
        TextView code = referral.get().findViewById(R.id.personal_promo_code_text);
        waitUntil("the personal promo code", () -> ("RIDE" + rider.getId()).equals(code.getText().toString()));
        assertTrue(showsText(referral.get().getWindow().getDecorView(), "RIDE" + rider.getId()));
    }
}
