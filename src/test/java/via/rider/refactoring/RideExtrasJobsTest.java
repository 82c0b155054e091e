package via.rider.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;


import hannover.rider.R;
import server.RideServer;
import via.rider.AppTestBase;
import via.rider.activities.DeeplinkingActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.activities.SpreadTheLoveActivity;
import via.rider.activities.ZopimChatActivity;
import via.rider.components.DynamicShareItemView;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.components.map.TripSupportMenuView;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.model.NavigationDrawerItem;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.CredentialsRepository;
import via.rider.services.ViaFirebaseMessagingService;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;

/**
 * The map screen's extras around a ride: sharing it, rating it, help during it, and the pages pushes and links open.
 * Firebase's instance-ID service can't be reached here (this build has no Firebase project configuration): it answers as a
 * device that can't reach it does, with a failure.
 */
@Config(shadows = RideExtrasJobsTest.ShadowFirebaseInstanceId.class)
public class RideExtrasJobsTest extends AppTestBase {

    /** Firebase's instance ID on a device that can't reach the service: asking for the ID fails. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowFirebaseInstanceId {
        /** The one instance ID of the app, made without the Firebase project this build lacks. */
        @Implementation
        protected static FirebaseInstanceId getInstance() {
            try {
                java.lang.reflect.Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                FirebaseInstanceId instanceId = (FirebaseInstanceId) ((sun.misc.Unsafe) field.get(null)).allocateInstance(FirebaseInstanceId.class);
                java.lang.reflect.Field shadow = FirebaseInstanceId.class.getDeclaredField("__robo_data__");
                shadow.setAccessible(true);
                shadow.set(instanceId, new ShadowFirebaseInstanceId());
                return instanceId;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            return Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
        }
    }


    private static MapActivityNew openMap(Intent intent) {
        ActivityController<MapActivityNew> map = Robolectric.buildActivity(MapActivityNew.class, intent).setup();
        return map.get();
    }

    /** The app's start as the launcher opens it, which goes on to the map: the map it opens. */
    private static MapActivityNew openMapFromStart() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        return openMap(nextStartedActivity(MapActivityNew.class));
    }

    private static Intent mapIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MapActivityNew.class);
    }

    private static Object state() {
        return RiderStateMachine.getInstance().getState();
    }

    /**
     * Job 26: during a ride the side menu stays open while the map follows the ride, and its free rides item opens the referral
     * screen, which loads the share configuration, titled with the ride's "on my way" message, and offers sharing the ride too;
     * its share item starts a share of the rider's code and sign-up link.
     */
    @Test
    public void job26_shareItemSharesTheCodeAndLink() {
        AuthCredentials rider = signedInRider("share@rider.example");
        bookedRide(rider);
        MapActivityNew map = openMapFromStart();
        waitUntil("the accepted ride", () -> state() instanceof AcceptedState);
        MenuItemView freeRides = menuItem(map, NavigationDrawerItem.FREE_RIDES);
        long opened = System.currentTimeMillis();
        // the rider reads the menu while the map follows the ride
        waitUntil("the rider to read the menu", () -> System.currentTimeMillis() - opened > 1000);
        click(freeRides);
        SpreadTheLoveActivity share = Robolectric.buildActivity(SpreadTheLoveActivity.class,
                nextStartedActivity(SpreadTheLoveActivity.class)).setup().get();
        View root = share.getWindow().getDecorView();
        waitUntil("the share options", () -> shownText(root, share.getString(R.string.share_other)) != null);
        assertTrue(((TextView) share.findViewById(R.id.promo_refer_friends)).getText().toString().startsWith("I'm on my way to "));
        assertEquals("the referral's two ways and the ride's own", 3, count(root, DynamicShareItemView.class));

        click(share.findViewById(R.id.share_dynamic_other));

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("RIDE" + rider.getId()) && text.contains(server().getBaseUrl() + "join?code=RIDE" + rider.getId()));
    }

    /** The next activity the app started for this action, waiting for it. */
    private static Intent nextStartedAction(String action) {
        Intent[] found = new Intent[1];
        waitUntil("an activity for " + action, () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Job 26 in the ride: once the rider is on board, the in-ride panel's share item shares the ride's link the server gives. */
    @Test
    public void job26_boardedPanelSharesTheRidesLink() {
        AuthCredentials rider = signedInRider("rideshare@rider.example");
        long rideId = bookedRide(rider).getRideDetails().getRideId();
        MapActivityNew map = openMapFromStart();
        waitUntil("the accepted ride", () -> state() instanceof AcceptedState);
        server().pickUpCurrentRide(rider.getId());

        waitUntil("the ride's share item", () -> map.findViewById(R.id.share_boarded_other) != null
                && map.findViewById(R.id.share_boarded_other).isShown());
        click(map.findViewById(R.id.share_boarded_other).findViewById(R.id.imageView_share_type_icon));

        Intent send = nextStartedAction(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(server().getBaseUrl() + "ride/" + rideId));
    }

    /** Job 28: the in-ride support button lists the server's help for the ride; its chat opens the chat screen with the ride's details. */
    @Test
    public void job28_inRideSupportOpensTheChatForTheRide() {
        AuthCredentials rider = signedInRider("help@rider.example");
        long rideId = bookedRide(rider).getRideDetails().getRideId();
        MapActivityNew map = openMapFromStart();
        waitUntil("the accepted ride", () -> state() instanceof AcceptedState);

        click(map.findViewById(R.id.tripSupportButton));
        View root = map.getWindow().getDecorView();
        waitUntil("the support menu", () -> shownText(root, "Chat with support") != null);
        assertNotNull(shownText(root, "Help with this ride"));
        click(shownText(root, "Chat with support"));

        Intent chat = nextStartedActivity(ZopimChatActivity.class);
        assertEquals(RideServer.CHAT_ACCOUNT_KEY, new CredentialsRepository(RuntimeEnvironment.getApplication()).getZopimChatAccountKey());
        assertTrue("the agent sees the ride", String.valueOf(chat.getExtras().get("CHAT_CONFIG")).contains(String.valueOf(rideId)));
    }

    /**
     * Job 28's other help, once boarded: the support menu stays while the ride's heartbeats come, its call dials support, and its
     * help center opens the support center for the ride.
     */
    @Test
    public void job28_inRideSupportCallsSupportAndOpensTheHelpCenter() {
        AuthCredentials rider = signedInRider("helpcall@rider.example");
        bookedRide(rider);
        MapActivityNew map = openMapFromStart();
        waitUntil("the accepted ride", () -> state() instanceof AcceptedState);
        server().pickUpCurrentRide(rider.getId());
        waitUntil("the boarded ride", () -> state() instanceof BoardedState);
        View root = map.getWindow().getDecorView();

        click(map.findViewById(R.id.tripSupportButton));
        waitUntil("the support menu", () -> shownText(root, "Call support") != null);
        waitForMoreLogs("HB_RIDE_STATUS, onRideStatusBoarded", 2);
        click(shownText(root, "Call support"));
        assertEquals("tel:" + RideServer.SUPPORT_PHONE, nextStartedAction(Intent.ACTION_DIAL).getDataString());

        click(map.findViewById(R.id.tripSupportButton));
        waitUntil("the support menu", () -> first(root, TripSupportMenuView.class) != null
                && shownText(first(root, TripSupportMenuView.class), "Help center") != null);
        long shown = System.currentTimeMillis();
        // the rider reads the menu: taps closer than half a second count as one (SingleClickListener)
        waitUntil("the rider to read the menu", () -> System.currentTimeMillis() - shown > 600);
        click(shownText(first(root, TripSupportMenuView.class), "Help center"));
        Intent help = nextStartedActivity(SupportCenterActivity.class);
        assertTrue(help.getBooleanExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", false));
    }

    /**
     * Job 27: once the ride is over the map asks for a rating; the rating and comment the rider submits are kept by the server,
     * and the tip the rider adds is charged to the rider's voucher and kept on the ride.
     */
    @Test
    public void job27_finishedRideIsRatedAndTippedOnTheMap() {
        AuthCredentials rider = signedInRider("rate@rider.example");
        PaymentMethodForInit voucher = new PaymentMethodForInit(PaymentMethodType.VOUCHER, null);
        voucher.setVoucherCode("HANNOVER-10");
        AtomicReference<AddEditCreditCardResponse> added = new AtomicReference<>();
        new AddEditCreditCardRequest(rider, 1L, clientInfo, voucher, null, added::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the voucher", () -> added.get() != null);
        long rideId = bookedRide(rider).getRideDetails().getRideId();
        server().finishCurrentRide(rider.getId());
        server().setAcceptPurchases(true);
        openMap(mapIntent());

        waitUntil("the rate dialog", () -> ShadowDialog.getLatestDialog() instanceof RateYourRideAndTippingDialog
                && ShadowDialog.getLatestDialog().isShowing());
        RateYourRideAndTippingDialog dialog = (RateYourRideAndTippingDialog) ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        RatingBar stars = first(content, RatingBar.class);
        stars.setRating(4);
        type(first(content, EditText.class), "Friendly driver");
        EditText tip = (EditText) ((ViewGroup) first(content, EditText.class).getParent()).getChildAt(
                ((ViewGroup) first(content, EditText.class).getParent()).indexOfChild(first(content, EditText.class)) + 1);
        type(tip, "2");
        Button submit = first(content, Button.class);
        assertTrue(submit.isEnabled());
        click(submit);

        try {
            waitUntil("the rating on the server", () -> server().rideRating(rider.getId(), rideId) != null);
            assertEquals(Integer.valueOf(4), server().rideRating(rider.getId(), rideId));
            waitUntil("the tip on the server", () -> server().rideTipCents(rider.getId(), rideId) == 200);
        } finally {
            server().setAcceptPurchases(false);
        }
    }

    /** How many views of the type the tree holds. */
    private static int count(View view, Class<? extends View> type) {
        int found = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return found;
    }

    /** The first view of the type in the tree, or null. */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Job 51: a support agent's chat message comes as a push; its notification opens the deeplink entry on the chat page, and
     * through the start and the map the chat screen opens showing the agent's message.
     */
    @Test
    public void job51_chatPushOpensTheChatThroughTheMap() {
        signedInRider("push@rider.example");
        // the rider chatted with support in a ride before: the chat's account is kept
        new CredentialsRepository(RuntimeEnvironment.getApplication()).setZopimChatAccountKey(RideServer.CHAT_ACCOUNT_KEY);
        Robolectric.setupService(ViaFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("support@push")
                .addData("type", "message").addData("author", "Mia").addData("message", "Your driver is on the way").build());
        android.app.Notification notification = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent push = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(DeeplinkingActivity.class, push).setup();
        Intent home = nextStartedActivity(HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Intent map = nextStartedActivity(MapActivityNew.class);
        assertEquals("zopim_chat_page", map.getStringExtra("page"));
        openMap(map);

        ZopimChatActivity chat = Robolectric.buildActivity(ZopimChatActivity.class, nextStartedActivity(ZopimChatActivity.class)).setup().get();
        android.widget.ListView log = chat.findViewById(R.id.lvChat);
        assertEquals("the agent's message", "Mia: Your driver is on the way", lastRow(log));
        type(chat.findViewById(R.id.etChatMessage), "Thank you");
        click(chat.findViewById(R.id.btnChatSend));
        waitUntil("the rider's answer", () -> "You: Thank you".equals(lastRow(log)));
    }

    /** The text the chat's last row shows. */
    private static String lastRow(android.widget.ListView log) {
        return String.valueOf(((TextView) log.getAdapter().getView(log.getCount() - 1, null, log)).getText());
    }

    /** Job 51's links: a promo code page link opens the promo codes screen from the map with its code, which applies it: the credit is on the account. */
    @Test
    public void job51_promoCodeLinkAppliesTheCodeFromTheMap() {
        AuthCredentials friend = signedInRider("linkfriend@rider.example");
        AuthCredentials rider = signedInRider("link@rider.example");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rider://promo_code_page?promo_code=RIDE" + friend.getId()),
                RuntimeEnvironment.getApplication(), DeeplinkingActivity.class);
        Robolectric.buildActivity(DeeplinkingActivity.class, link).setup();
        Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(HomeActivity.class)).setup();
        openMap(nextStartedActivity(MapActivityNew.class));

        PromoCodesActivity page = Robolectric.buildActivity(PromoCodesActivity.class, nextStartedActivity(PromoCodesActivity.class)).setup().get();
        assertEquals("RIDE" + friend.getId(), ((TextView) page.findViewById(R.id.promo_code_et)).getText().toString());
        click(page.findViewById(R.id.toolbarDone));

        waitUntil("the code to be applied", page::isFinishing);
        AtomicReference<GetAccountResponse> account = new AtomicReference<>();
        new GetAccountRequest(rider, rider.getId(), clientInfo, false, account::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the account", () -> account.get() != null);
        assertEquals("€10.00", account.get().getRiderAccount().getAccountBalance().getBalanceAsString());
    }
}
