package via.rider.refactoring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import hannover.rider.R;
import server.RideServer;
import via.rider.AppTestBase;
import via.rider.activities.BaseWebViewActivity;
import via.rider.activities.HistoryActivity;
import via.rider.activities.InboxActivity;
import via.rider.activities.LegalAgreementsWebViewActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.activities.tickets.WebTicketsActivity;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.model.NavigationDrawerItem;
import via.rider.refactoring.activity.MapActivityNew;

/**
 * The map's side menu, as a signed-in rider's start shows it: the items the server's configuration names open their screens, and
 * feedback mails the contact address of the server's configuration.
 */
public class DrawerJobsTest extends AppTestBase {

    @Test
    public void rideHistoryFromTheSideMenuOpensTheHistory() {
        MapActivityNew map = signedInMap("drawer@rider.example");
        assertEquals(View.VISIBLE, map.findViewById(R.id.drawer_buttons_container).getVisibility());

        click(menuItem(map, NavigationDrawerItem.RIDE_HISTORY));

        pressBackArrow(Robolectric.buildActivity(HistoryActivity.class, nextStartedActivity(HistoryActivity.class)).setup().get());
    }

    /** Jobs 34, 40, 41, 44, 46: the inbox, pass, ride credit, tickets and special fares (none offered: no row) items open their screens. */
    @Test
    public void sideMenuItemsOpenTheirScreens() {
        MapActivityNew map = signedInMap("menu-screens@rider.example");
        waitUntil("the account, which the special fares screen is opened with",
                () -> via.rider.ViaRiderApplication.getInstance().getSessionManager().getAccountResponse() != null);

        click(menuItem(map, NavigationDrawerItem.INBOX));
        nextStartedActivity(InboxActivity.class);
        click(menuItem(map, NavigationDrawerItem.VIAPASS));
        nextStartedActivity(ViaPassActivity.class);
        click(menuItem(map, NavigationDrawerItem.RIDE_CREDIT));
        nextStartedActivity(RideCreditActivity.class);
        click(menuItem(map, NavigationDrawerItem.TICKETS));
        nextStartedActivity(TicketsActivity.class);
        click(menuItem(map, NavigationDrawerItem.CONCESSION_VISUALIZATION));
        ConcessionsActivity fares = Robolectric.buildActivity(ConcessionsActivity.class, nextStartedActivity(ConcessionsActivity.class)).setup().get();
        // the city offers none: the server's answer, shown, lists no special fares
        androidx.lifecycle.LiveData<?> answer = new androidx.lifecycle.ViewModelProvider(fares)
                .get(via.rider.model.viewModel.concessions.ConcessionsViewModel.class).getConcessionsLiveData();
        waitUntil("the server's answer", () -> answer.getValue() != null
                && ((via.rider.infra.frontend.repository.core.Resource<?>) answer.getValue()).getStatus() == via.rider.infra.frontend.repository.core.Status.SUCCESS);
        assertEquals(0, ((RecyclerView) fares.findViewById(R.id.rvConcessions)).getAdapter().getItemCount());
    }

    /** Jobs 29, 47: the external-app item opens the transit app's store page (not installed), the URL item the server's page, feedback an email to the server's contact address. */
    @Test
    public void sideMenuItemsOpenTheTransitAppThePageAndAFeedbackEmail() {
        MapActivityNew map = signedInMap("menu-links@rider.example");

        click(menuItem(map, NavigationDrawerItem.EXTERNAL_APP_LINK));
        Intent store = nextIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=de.hannover.transit"));

        click(menuItem(map, NavigationDrawerItem.URL));
        Intent page = nextIntent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server().getBaseUrl() + "pages/news", page.getDataString());

        click(menuItem(map, NavigationDrawerItem.FEEDBACK));
        Intent email = nextIntent();
        Intent send = Intent.ACTION_CHOOSER.equals(email.getAction()) ? email.getParcelableExtra(Intent.EXTRA_INTENT) : email;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{RideServer.SUPPORT_EMAIL}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Job 44, web tickets: the item asks the server for the rider tickets stage and WebTicketsActivity loads the server's page. */
    @Test
    public void webTicketsFromTheSideMenuLoadTheServersPage() {
        MapActivityNew map = signedInMap("web-tickets@rider.example");

        click(menuItem(map, NavigationDrawerItem.WEB_TICKETS));

        Intent tickets = nextStartedActivity(WebTicketsActivity.class);
        WebView webView = Robolectric.buildActivity(WebTicketsActivity.class, tickets).setup().get().getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server().getBaseUrl() + "web/rider_tickets?session="));
        assertEquals(server().getBaseUrl() + "web/rider_tickets/done", tickets.getStringExtra(BaseWebViewActivity.EXTRA_REDIRECT_URL));
    }

    /** Job 50: the help center's terms of use link loads the server's terms page. */
    @Test
    public void termsOfUseFromTheHelpCenterLoadTheServersPage() {
        MapActivityNew map = signedInMap("legal@rider.example");
        click(menuItem(map, NavigationDrawerItem.HELP_CENTER));
        SupportCenterActivity support = Robolectric.buildActivity(SupportCenterActivity.class,
                nextStartedActivity(SupportCenterActivity.class)).setup().get();
        RecyclerView list = support.findViewById(R.id.rvSupportItemsList);
        waitForSupportItems(list);

        click(support.findViewById(R.id.textViewFirstAgreement));

        WebView webView = Robolectric.buildActivity(LegalAgreementsWebViewActivity.class,
                nextStartedActivity(LegalAgreementsWebViewActivity.class)).setup().get().getWebView();
        assertEquals(server().getBaseUrl() + "pages/terms-of-use", shadowOf(webView).getLastLoadedUrl());
    }

    /** The map the start opens for a signed-in rider. */
    private MapActivityNew signedInMap(String email) {
        signedInRider(email);
        return startedMap();
    }

    /** The next activity the app started, whatever it is. */
    private static Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitUntil("an activity to be started", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
