/*
 * Runs payment and purchase flows under Robolectric. A rider signs up, vouchers and cards are
 * added either through the form of EditPaymentMethodsActivity or straight through the add request,
 * and then passes, ride credit and tickets are bought and promo codes applied on their screens.
 * Each test makes its own rider with signIn and checks the outcome twice: on screen, through
 * dialog messages and list rows, and on the server, through account(). The refusal tests run with
 * purchases not accepted, and the tests that turn acceptance on turn it off again in finally.
 * nextDialog waits for a newly shown AlertDialog, which lets confirmation and outcome dialogs be
 * followed in turn.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.CreditCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.model.NavigationDrawerItem;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.repository.CredentialsRepository;

/**
 * Payments and purchases (jobs 38 to 42 and 44), through the job's own screen, against the stand-in ride server. A card
 * typed into the app's form is tokenized by the Braintree SDK against the payment gateway stand-in; the payment method
 * paid with is a voucher.
 */
public class PaymentJobsTest extends AppTestBase {

    /**
     * This field hides the clientInfo that the other tests read from AppTestBase, so every request
     * in this class sends these values.
     */
    private final ClientInfo clientInfo = new ClientInfo("rider", "1.0", "android", "15", "robolectric", "device-1", "en_US", 0L);

    /** A rider signed up on the server whose credentials the app keeps, as after sign-up. */
    private AuthCredentials signIn(String email) {
        // The account gets a fixed name and password and no phone number, and each test passes its
        // own email. An error reply is turned into an AssertionError in its callback.
        AtomicReference<CreateAccountResponse> created = new AtomicReference<>();
        RiderInfo rider = new RiderInfo(new PersonName("Pat", "Rider", null),
                new ContactDetails(email, null, null, false, false), "secret-1", null, 1L, null, null, null, null);
        new CreateAccountRequest(rider, clientInfo, 1L, new LatLng(52.3759, 9.7320), created::set,
                error -> { throw new AssertionError(error); }, "email_password").send();
        waitUntil("the account to be created", () -> created.get() != null);
        AuthCredentials credentials = created.get().getWhoAmI();
        // Credentials are stored as login stores them, so the screens built afterwards find a
        // signed-in rider.
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(credentials.getId(), credentials.getAuthToken());
        return credentials;
    }

    /**
     * Sends a fresh GetAccountRequest on every call with no caching, so a wait that polls it, as
     * in the pass purchase test, sees changes on the server.
     */
    private GetAccountResponse account(AuthCredentials credentials) {
        AtomicReference<GetAccountResponse> account = new AtomicReference<>();
        new GetAccountRequest(credentials, credentials.getId(), clientInfo, false, account::set,
                error -> { throw new AssertionError(error); }).send();
        waitUntil("the account", () -> account.get() != null);
        return account.get();
    }

    /**
     * Only the newest dialog is looked at. It is taken when it is a showing AlertDialog and not
     * the same object as previous. With null any showing AlertDialog is accepted, while passing
     * the confirmation, as the card removal does, makes the wait skip it while it still shows.
     */
    private static AlertDialog nextDialog(Dialog previous) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != previous && dialog instanceof AlertDialog && dialog.isShowing()) {
                found[0] = (AlertDialog) dialog;
                return true;
            }
            return false;
        });
        return found[0];
    }

    /**
     * Returns null when the dialog has no standard message view; otherwise the message text is
     * turned into a String.
     */
    private static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? String.valueOf(message.getText()) : null;
    }

    /** Job 40: picks the week pass on ViaPassActivity and confirms it; returns the confirmation dialog. */
    private AlertDialog buyWeekPass(ViaPassActivity activity) {
        // Waits until the options list is shown and has rows, then checks that the first row costs
        // €15.00 before clicking it.
        waitUntil("the pass options", () -> {
            RecyclerView list = activity.findViewById(R.id.subscription_options_list);
            return list != null && list.isShown() && list.getChildCount() > 0;
        });
        RecyclerView list = activity.findViewById(R.id.subscription_options_list);
        assertEquals("€15.00", String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.tvOptionPrice)).getText()));
        click(list.getChildAt(0));
        // The purchase button is clicked only once it is shown and enabled, which follows the
        // choice of option.
        waitUntil("the purchase button", () -> {
            View buy = activity.findViewById(R.id.btnPurchaseSubscription);
            return buy != null && buy.isShown() && buy.isEnabled();
        });
        click(activity.findViewById(R.id.btnPurchaseSubscription));
        AlertDialog confirm = nextDialog(null);
        assertEquals("Buy the week pass for €15.00?", message(confirm));
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The confirmation is returned so that the caller can pass it to nextDialog and wait for
        // the next dialog, the purchase's outcome.
        return confirm;
    }

    /** Job 41: picks the €20 option on RideCreditActivity (balance €0.00) and confirms it; returns the confirmation dialog. */
    private AlertDialog buyRideCredit(RideCreditActivity activity) {
        waitUntil("the credit options", () -> {
            ViewGroup options = activity.findViewById(R.id.llCreditOptions);
            return options != null && options.isShown() && options.getChildCount() > 0;
        });
        TextView balance = activity.findViewById(R.id.tvRideCreditBalance);
        // A fresh rider's balance must read €0.00 before the first option is clicked; the paid
        // test later expects €20.00.
        assertEquals("€0.00", String.valueOf(balance.getText()));
        ViewGroup options = activity.findViewById(R.id.llCreditOptions);
        click(options.getChildAt(0));
        AlertDialog confirm = nextDialog(null);
        assertEquals("Buy €20.00 of ride credit?", message(confirm));
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        return confirm;
    }

    /** A payment method added as the app adds it once the form (or the provider's page) gave its details. */
    private AddEditCreditCardResponse addPaymentMethod(AuthCredentials rider, PaymentMethodForInit method) {
        AtomicReference<AddEditCreditCardResponse> added = new AtomicReference<>();
        // The error callback throws AssertionError. On success the response, which holds the added
        // method's details, is handed back.
        new AddEditCreditCardRequest(rider, 1L, clientInfo, method, null, added::set,
                error -> { throw new AssertionError(error); }).send();
        waitUntil("the payment method to be added", () -> added.get() != null);
        return added.get();
    }

    private AddEditCreditCardResponse addVoucher(AuthCredentials rider, String code) {
        // The voucher method is created without a nonce and gets its code afterwards.
        PaymentMethodForInit voucher = new PaymentMethodForInit(PaymentMethodType.VOUCHER, null);
        voucher.setVoucherCode(code);
        return addPaymentMethod(rider, voucher);
    }

    /** A card ending in 4242, added with the nonce a provider's card page gives. */
    private AddEditCreditCardResponse addCard(AuthCredentials rider) {
        // The same nonce string goes on the method and in its card details. The shown details
        // carry only a type name, the last four digits 4242 and an expiry.
        PaymentMethodForInit card = new PaymentMethodForInit(PaymentMethodType.CREDIT_CARD, "nonce-from-the-card-page");
        card.setCreditCardDetails(new CreditCardDetails("nonce-from-the-card-page",
                new ViewableCardDetails((String) null, null, "visa", null, false, false, "4242", false, "12/30")));
        return addPaymentMethod(rider, card);
    }

    private PersonaInfo personalProfile(AuthCredentials rider) {
        // Returns the first persona of type PERSONAL and throws AssertionError when there is none.
        // Each call reads the account from the server again.
        for (PersonaInfo persona : account(rider).getPersonas().getPersonas()) {
            if (persona.getPersonaType() == PersonaType.PERSONAL) return persona;
        }
        throw new AssertionError("no personal profile");
    }

    /**
     * Matches the whole text with contentEquals, not a substring, and returns the text view
     * itself, which callers click.
     */
    private static TextView rowNamed(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(textId);
            if (name != null && text.contentEquals(name.getText())) return name;
        }
        return null;
    }

    /** The list row of the payment method whose shown name or digits is {@code text}. */
    private static View paymentMethodRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.credit_card_info, R.id.tvProfileCCName}) {
                TextView shown = row.findViewById(id);
                if (shown != null && shown.isShown() && text.contentEquals(shown.getText())) return row;
            }
        }
        return null;
    }

    /** Job 38: EditPaymentMethodsActivity as Billing opens it for a rider with no payment method (MapActivityNew.startEditPaymentMethods). */
    private EditPaymentMethodsActivity addFromBilling(AuthCredentials rider) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPaymentMethodsActivity.class);
        intent.putExtra(EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN, via.rider.analytics.enums.AccessFromScreenEnum.Billing);
        // personalProfile and account each send their own account request, so this intent costs
        // two server reads.
        intent.putExtra(EditPaymentMethodsActivity.EXTRA_PROFILE_ID, personalProfile(rider).getPersonaId());
        intent.putExtra(EditPaymentMethodsActivity.EXTRA_USER_PROFILE, account(rider));
        return Robolectric.buildActivity(EditPaymentMethodsActivity.class, intent).setup().get();
    }

    /** Picks the voucher among the methods offered (a card and a voucher), types the code and saves. */
    private static void saveVoucher(EditPaymentMethodsActivity activity, String voucherCode) {
        ViewGroup methods = activity.findViewById(R.id.llAvailablePaymentMethods);
        // Exactly two methods must be offered before the voucher row is picked.
        waitUntil("the methods offered", () -> methods.isShown() && methods.getChildCount() == 2);
        click(rowNamed(methods, R.id.tvPaymentMethodName, "Voucher"));
        TextView code = activity.findViewById(R.id.etVoucherInput);
        assertTrue(code.isShown());
        // The voucher code field must be shown, with the manual-entry hint, once the voucher is
        // picked.
        assertEquals(activity.getString(R.string.qr_enter_manually), code.getHint().toString());
        type(code, voucherCode);
        View save = activity.findViewById(R.id.btnSavePaymentMethod);
        assertTrue(save.isEnabled());
        click(save);
    }

    /** Picks the card among the methods offered, types 5555 5555 5555 4444, 11/28, 737 and saves. */
    private static void saveCard(EditPaymentMethodsActivity activity) {
        ViewGroup methods = activity.findViewById(R.id.llAvailablePaymentMethods);
        // Unlike saveVoucher, this waits only for a Credit card row and not for a count of
        // methods.
        waitUntil("the methods offered", () -> methods.isShown() && rowNamed(methods, R.id.tvPaymentMethodName, "Credit card") != null);
        click(rowNamed(methods, R.id.tvPaymentMethodName, "Credit card"));
        type(activity.findViewById(R.id.etCardNumber), "5555 5555 5555 4444");
        type(activity.findViewById(R.id.etCardExpiry), "11/28");
        type(activity.findViewById(R.id.etCardCvv), "737");
        View save = activity.findViewById(R.id.btnSavePaymentMethod);
        assertTrue(save.isEnabled());
        click(save);
    }

    /** The rider's card (the one card among the methods) as the server holds it: its type and last four digits. */
    private String cardOnServer(AuthCredentials rider) {
        // The account's methods are copied first, so removeIf drops the non-card methods from the
        // copy only. Exactly one card must remain, and it is described as its type name, a space
        // and its last four digits.
        List<PaymentMethodDetails> methods = new java.util.ArrayList<>(account(rider).getRiderAccount().getPaymentMethodDetails());
        methods.removeIf(method -> method.getPaymentMethod() != PaymentMethodType.CREDIT_CARD);
        assertEquals(1, methods.size());
        ViewableCardDetails card = methods.get(0).getViewableCardDetails();
        return card.getCreditCardType().getTypeName() + " " + card.getLastFourDigits();
    }

    @Test
    public void job38_typedCardIsTokenizedAndAdded() {
        AuthCredentials rider = signIn("card@rider.example");
        EditPaymentMethodsActivity activity = addFromBilling(rider);

        saveCard(activity);

        // The screen finishes once the card has been tokenized and added, and it must report
        // RESULT_OK.
        waitUntil("the screen to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("mastercard 4444", cardOnServer(rider));
    }

    @Test
    public void job39_cardIsEditedFromBilling() {
        AuthCredentials rider = signIn("editcard@rider.example");
        addCard(rider);
        // the default card is edited while a voucher (no card details) is among the methods
        addVoucher(rider, "HANNOVER-10");
        via.rider.refactoring.activity.MapActivityNew map = startedMap();
        // The map is left until the session manager holds the account, before the menu item is
        // clicked.
        waitUntil("the account", () -> via.rider.ViaRiderApplication.getInstance().getSessionManager().getAccountResponse() != null);
        click(menuItem(map, NavigationDrawerItem.BILLING));

        ChangePaymentMethodActivity billing = Robolectric.buildActivity(ChangePaymentMethodActivity.class,
                nextStartedActivity(ChangePaymentMethodActivity.class)).setup().get();
        RecyclerView list = billing.findViewById(R.id.rvCards);
        waitUntil("the payment methods", () -> list.isShown() && paymentMethodRow(list, "4242") != null);
        // The arrow on the 4242 row opens EditPaymentMethodsActivity for that card, and the
        // started intent is kept for the result below.
        click(paymentMethodRow(list, "4242").findViewById(R.id.credit_card_right_arrow));
        Intent edit = nextStartedActivity(EditPaymentMethodsActivity.class);
        EditPaymentMethodsActivity activity = Robolectric.buildActivity(EditPaymentMethodsActivity.class, edit).setup().get();
        saveCard(activity);

        waitUntil("the screen to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("mastercard 4444", cardOnServer(rider));
        // The edit's result goes back to the billing screen, which must then show the saved
        // message and a row ending in 4444.
        shadowOf(billing).receiveResult(edit, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("Card 4444 saved", message(nextDialog(null)));
        waitUntil("the list to show the edited card", () -> paymentMethodRow(list, "4444") != null);
    }

    @Test
    public void job38_voucherIsAddedAsPaymentMethod() {
        AuthCredentials rider = signIn("voucher@rider.example");
        EditPaymentMethodsActivity activity = addFromBilling(rider);

        // The code is typed in lower case, and the server must still take it as a valid voucher.
        saveVoucher(activity, "hannover-50");

        waitUntil("the screen to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<PaymentMethodDetails> methodsOnAccount = account(rider).getRiderAccount().getPaymentMethodDetails();
        assertEquals(1, methodsOnAccount.size());
        assertEquals(PaymentMethodType.VOUCHER, methodsOnAccount.get(0).getPaymentMethod());
        // The voucher, as the only method, must also be the personal profile's default.
        assertEquals(methodsOnAccount.get(0).getId(), personalProfile(rider).getDefaultPaymentMethodId());
    }

    @Test
    public void job38_unknownVoucherIsRefused() {
        AuthCredentials rider = signIn("badvoucher@rider.example");
        EditPaymentMethodsActivity activity = addFromBilling(rider);

        saveVoucher(activity, "FREE-RIDES");

        AlertDialog refusal = nextDialog(null);
        assertEquals("Voucher code FREE-RIDES is not valid", message(refusal));
        // After the refusal the form stays open, and no method reaches the account.
        assertFalse(activity.isFinishing());
        assertTrue(account(rider).getRiderAccount().getPaymentMethodDetails().isEmpty());
    }

    @Test
    public void job39_defaultIsSetFromTheRideCreditPaymentView() {
        AuthCredentials rider = signIn("default@rider.example");
        long cardId = addCard(rider).getPaymentMethodDetails().getId();
        long voucherId = addVoucher(rider, "HANNOVER-10").getPaymentMethodDetails().getId();
        // The card was added first and is the default; the voucher added second did not replace
        // it.
        assertEquals(Long.valueOf(cardId), personalProfile(rider).getDefaultPaymentMethodId());

        // the payment view of the ride credit screen opens the profile's payment methods to pick its default
        RideCreditActivity credit = Robolectric.buildActivity(RideCreditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RideCreditActivity.class)).setup().get();
        waitUntil("the credit options", () -> ((ViewGroup) credit.findViewById(R.id.llCreditOptions)).getChildCount() > 0);
        View paymentView = credit.findViewById(R.id.profilePaymentView);
        assertTrue(paymentView.isShown());
        click(paymentView);
        ChangePaymentMethodActivity activity = Robolectric.buildActivity(ChangePaymentMethodActivity.class,
                nextStartedActivity(ChangePaymentMethodActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvCards);
        waitUntil("the payment methods", () -> list.isShown() && paymentMethodRow(list, "Voucher HANNOVER-10") != null);
        // Clicking the voucher's checkbox container asks for confirmation, and the positive button
        // makes it the profile's default.
        click(paymentMethodRow(list, "Voucher HANNOVER-10").findViewById(R.id.first_checkbox_click_container));
        click(nextDialog(null).getButton(DialogInterface.BUTTON_POSITIVE));

        waitUntil("the screen to finish", activity::isFinishing);
        assertEquals(Long.valueOf(voucherId), personalProfile(rider).getDefaultPaymentMethodId());
        // the ride credit screen's payment view, opened again, names the voucher (which has no card digits)
        RideCreditActivity again = Robolectric.buildActivity(RideCreditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RideCreditActivity.class)).setup().get();
        // A fresh ride credit screen must name the voucher in its payment view, read from the name
        // field because a voucher has no card digits.
        TextView name = again.findViewById(R.id.profilePaymentView).findViewById(R.id.tvProfileCCName);
        waitUntil("the voucher's name on the payment view", () -> name.isShown() && "Voucher HANNOVER-10".contentEquals(name.getText()));
    }

    @Test
    public void job39_cardIsRemovedFromBilling() {
        AuthCredentials rider = signIn("remove@rider.example");
        addVoucher(rider, "HANNOVER-10");
        addCard(rider);

        ChangePaymentMethodActivity activity = Robolectric.buildActivity(ChangePaymentMethodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePaymentMethodActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvCards);
        waitUntil("the payment methods", () -> list.isShown() && paymentMethodRow(list, "4242") != null);
        // The delete button of the 4242 row asks for confirmation, whose message names the card.
        click(paymentMethodRow(list, "4242").findViewById(R.id.btn_delete));
        AlertDialog confirm = nextDialog(null);
        assertEquals("Remove the card ending in 4242?", message(confirm));
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        // The confirmation is passed in, so the wait ignores it and takes the removal message that
        // follows.
        AlertDialog removed = nextDialog(confirm);
        assertEquals("Card 4242 removed", message(removed));
        List<PaymentMethodDetails> left = account(rider).getRiderAccount().getPaymentMethodDetails();
        assertEquals(1, left.size());
        assertEquals(PaymentMethodType.VOUCHER, left.get(0).getPaymentMethod());
        // Null here means no laid-out row still shows 4242 after the removal.
        assertNull(paymentMethodRow(list, "4242"));
    }

    @Test
    public void job40_passPurchaseIsRefusedByDefault() {
        AuthCredentials rider = signIn("pass@rider.example");
        ViaPassActivity activity = Robolectric.buildActivity(ViaPassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViaPassActivity.class)).setup().get();

        // buyWeekPass returns the confirmation, and nextDialog skips it to read the refusal.
        AlertDialog refusal = nextDialog(buyWeekPass(activity));
        System.out.println("Refusal shown: " + message(refusal));
        assertTrue(message(refusal), message(refusal).contains("not accepted"));
        // Acceptance is not turned on in this test, and the account must end with no active
        // subscription.
        assertNull(account(rider).getRiderAccount().getActiveSubscription());
    }

    @Test
    public void job41_rideCreditPurchaseIsRefusedByDefault() {
        AuthCredentials rider = signIn("credit@rider.example");
        RideCreditActivity activity = Robolectric.buildActivity(RideCreditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RideCreditActivity.class)).setup().get();

        TextView balance = activity.findViewById(R.id.tvRideCreditBalance);
        AlertDialog refusal = nextDialog(buyRideCredit(activity));
        System.out.println("Refusal shown: " + message(refusal));
        assertTrue(message(refusal), message(refusal).contains("not accepted"));
        // Both the screen and the server must keep the balance at €0.00.
        assertEquals("€0.00", String.valueOf(balance.getText()));
        assertEquals("€0.00", account(rider).getRiderAccount().getAccountBalance().getBalanceAsString());
    }

    @Test
    public void job40_passIsBoughtWhenThePaymentIsAccepted() {
        AuthCredentials rider = signIn("passpaid@rider.example");
        // The voucher gives the rider a payment method before purchases are accepted.
        addVoucher(rider, "HANNOVER-50");
        server().setAcceptPurchases(true);
        try {
            ViaPassActivity activity = Robolectric.buildActivity(ViaPassActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ViaPassActivity.class)).setup().get();
            buyWeekPass(activity);
            // The account is read again on each poll until the server shows the pass, which must
            // run for 7 days.
            waitUntil("the pass on the account", () -> account(rider).getRiderAccount().getActiveSubscription() != null);
            assertEquals("7 days", account(rider).getRiderAccount().getActiveSubscription().getShortExpirationTerm());
        } finally {
            server().setAcceptPurchases(false);
        }
    }

    @Test
    public void job41_rideCreditIsBoughtWhenThePaymentIsAccepted() {
        AuthCredentials rider = signIn("creditpaid@rider.example");
        addVoucher(rider, "HANNOVER-50");
        server().setAcceptPurchases(true);
        try {
            RideCreditActivity activity = Robolectric.buildActivity(RideCreditActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), RideCreditActivity.class)).setup().get();
            buyRideCredit(activity);
            TextView balance = activity.findViewById(R.id.tvRideCreditBalance);
            // The screen's balance text is polled until it reads €20.00, and then the server's
            // balance is checked too.
            waitUntil("the new balance", () -> "€20.00".contentEquals(balance.getText()));
            assertEquals("€20.00", account(rider).getRiderAccount().getAccountBalance().getBalanceAsString());
        } finally {
            server().setAcceptPurchases(false);
        }
    }

    private PromoCodesActivity enterPromoCode(String code) {
        PromoCodesActivity activity = Robolectric.buildActivity(PromoCodesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PromoCodesActivity.class)).setup().get();
        // The done button must be enabled once a code is typed. The activity is returned whether
        // or not it has finished.
        type(activity.findViewById(R.id.promo_code_et), code);
        View done = activity.findViewById(R.id.toolbarDone);
        assertTrue(done.isEnabled());
        click(done);
        return activity;
    }

    @Test
    public void job42_referralCodeIsApplied() {
        AuthCredentials friend = signIn("friend@rider.example");
        AuthCredentials rider = signIn("promo@rider.example");
        // A referral code is RIDE followed by the friend's id, so a friend with id 3 gives RIDE3.
        PromoCodesActivity activity = enterPromoCode("RIDE" + friend.getId());

        waitUntil("the screen to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("RIDE" + friend.getId(), shadowOf(activity).getResultIntent().getStringExtra("PromoCodeActivity.PROMOCODE.EXTRA"));
        // Applying the friend's code must leave the rider's balance at €10.00.
        assertEquals("€10.00", account(rider).getRiderAccount().getAccountBalance().getBalanceAsString());
    }

    @Test
    public void job42_unknownPromoCodeIsRefused() {
        AuthCredentials rider = signIn("nopromo@rider.example");
        PromoCodesActivity activity = enterPromoCode("SPRING2026");

        AlertDialog refusal = nextDialog(null);
        assertEquals("Promo code SPRING2026 is not valid", message(refusal));
        assertFalse(activity.isFinishing());
        // The refused code changes nothing: the screen stays open and the balance stays €0.00.
        assertEquals("€0.00", account(rider).getRiderAccount().getAccountBalance().getBalanceAsString());
    }

    /** Job 44: the tickets screen's purchase dialog, a single ticket chosen; returns the tickets page list. */
    private static ViewPager buySingleTicket(TicketsActivity activity) {
        ViewPager pager = activity.findViewById(R.id.vpTickets);
        // The purchase button is clicked only after the progress layout is GONE, that is, once the
        // rider's tickets have loaded.
        waitUntil("the rider's tickets", () -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        click(activity.findViewById(R.id.btnPurchaseTickets));
        AlertDialog choice = nextDialog(null);
        // Clicks the first item of the choice dialog's list at position 0, which the tests use as
        // the single ticket.
        choice.getListView().performItemClick(null, 0, 0);
        return pager;
    }

    @Test
    public void job44_boughtTicketIsListed() {
        AuthCredentials rider = signIn("tickets@rider.example");
        addVoucher(rider, "HANNOVER-10");
        server().setAcceptPurchases(true);
        try {
            click(menuItem(startedMap(), NavigationDrawerItem.TICKETS));
            ActivityController<TicketsActivity> screen = Robolectric.buildActivity(TicketsActivity.class, nextStartedActivity(TicketsActivity.class)).setup();
            ViewPager pager = buySingleTicket(screen.get());
            waitUntil("the bought ticket", () -> pager.getAdapter().getCount() == 1);
            assertTrue(pager.isShown());
            // The pager's adapter must hold one page and show the ticket's image.
            waitUntil("the ticket's image", () -> pager.findViewById(R.id.ticket_view) != null && pager.findViewById(R.id.ticket_view).isShown());

            // the phone turned: the screen is made again with its ticket page
            ViewPager turned = screen.recreate().get().findViewById(R.id.vpTickets);
            waitUntil("the ticket's image again", () -> turned.findViewById(R.id.ticket_view) != null && turned.findViewById(R.id.ticket_view).isShown());
        } finally {
            server().setAcceptPurchases(false);
        }
    }

    @Test
    public void job44_ticketPurchaseIsRefusedByDefault() {
        signIn("noticket@rider.example");
        TicketsActivity activity = Robolectric.buildActivity(TicketsActivity.class,
                TicketsActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        ViewPager pager = buySingleTicket(activity);

        assertEquals("The payment was not accepted", message(nextDialog(null)));
        // With the purchase refused the pager has no pages, and the error layout stays GONE, so an
        // empty list is not shown as an error.
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals("no tickets is the empty list, not the error", View.GONE, activity.findViewById(R.id.error_loading_layout).getVisibility());
    }
}
