/*
 * Drives the profile and menu screens end to end under Robolectric. Most tests sign a rider in
 * with inherited helpers, build each activity the app would open from the intent it recorded, and
 * check the outcome both on screen and by sending the app's own requests to the server. Activities
 * never start by themselves here. A test pops the started intent with nextStartedActivity, builds
 * the next screen from it, and hands results back with receiveResult. Asynchronous work is awaited
 * by polling with waitUntil. RecyclerView rows exist only after layOut lets the main looper run a
 * layout pass, and rowShowing finds a row by its text.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import via.rider.AppTestBase;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.app.provider.AppRepositories;
import via.rider.components.map.FavoritesAddressView;
import via.rider.configurations.PlatformConfigurations;
import via.rider.dialog.KioskModeCountdownDialog;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.CreditCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.request.concessions.GetConcessionsRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.concessions.GetConcessionsResponse;
import via.rider.managers.ConfigManager;
import via.rider.model.NavigationDrawerItem;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableUserPhoto;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.EmailUtils;
import via.rider.util.FileReaderUtils;
import via.rider.util.InboxBadgeManager;
import via.rider.util.KioskModeUserManager;
import via.rider.util.ProfileUtils;

/** Profile and menu jobs (JOBS.md §2: 9, 34's concessions, 36, 37, 45–48) run through the app's screens against the stand-in ride server. */
public class ProfileJobsTest extends AppTestBase {

    /**
     * Runs after every test. It puts the server's version floor and concessions flag back, and
     * nulls ConfigManager's cached configurations so the next read starts from the bundled file
     * again rather than a kiosk copy. It also resets RxJavaPlugins so the TestScheduler handler
     * installed by idleKioskRider cannot leak into later tests.
     */
    @After
    public void bundledConfigurationAndSchedulers() {
        server().setMinimumAppVersion(null);
        server().setConcessionsOffered(false);
        ReflectionHelpers.setStaticField(ConfigManager.class, "configurations", null);
        RxJavaPlugins.reset();
    }

    /** The bundled configuration (assets/config.json) as a kiosk build ships it: kiosk_mode enabled. */
    private static void kioskBuild() throws IOException {
        // Unknown-property failures are turned off so treeToValue accepts the tree even where the
        // bundled file carries keys that PlatformConfigurations does not map.
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // The asset is read as a mutable JSON tree, so one flag can be changed without a full
        // model of the file. Jackson's with() returns the existing object at each key, or creates
        // an empty one if it is absent.
        ObjectNode config = (ObjectNode) mapper.readTree(FileReaderUtils.readFile(RuntimeEnvironment.getApplication(), "config.json"));
        ((ObjectNode) config.with("features").with("kiosk_mode")).put("enabled", true);
        // Storing the parsed object in ConfigManager's static field makes every later
        // configuration lookup in this process see kiosk mode. This must happen before the
        // activity is built, and it is undone by the @After method.
        ReflectionHelpers.setStaticField(ConfigManager.class, "configurations", mapper.treeToValue(config, PlatformConfigurations.class));
    }

    /** A signed-in rider on the profile screen of a kiosk build, left idle past the inactivity timeout (60 s): the countdown dialog shows. */
    private KioskModeCountdownDialog idleKioskRider() throws IOException {
        // The static counter gives each call its own email, so the two kiosk tests never register
        // the same rider.
        signedInRider("kiosk" + (++kioskRiders) + "@rider.example");
        kioskBuild();
        // The manager is a process-wide singleton; this test's app process starts without one.
        ReflectionHelpers.setStaticField(KioskModeUserManager.class, "instance", null);
        // The handler replaces the computation scheduler for every Rx operator that uses it. Its
        // timers therefore fire only when advanceTimeBy moves this scheduler's clock, and it must
        // be installed before setup() schedules the idle timer.
        TestScheduler computation = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> computation);
        kioskProfile = Robolectric.buildActivity(ProfileActivity.class).setup();

        // Sixty-one seconds is one past the 60 s timeout, so the idle timer has fired.
        computation.advanceTimeBy(61, TimeUnit.SECONDS);
        // Idling the main looper lets whatever the timer posted to the main thread run, which is
        // what shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof KioskModeCountdownDialog);
        assertTrue(dialog.isShowing());
        // The dialog announces a 15 s countdown. The two tests below run the main looper 16 s, one
        // past it.
        assertTrue(((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString().contains("logged out in 15 seconds"));
        return (KioskModeCountdownDialog) dialog;
    }

    /**
     * This counter is static because JUnit makes a new test instance per test, and an instance
     * field would restart at zero each time.
     */
    private static int kioskRiders;
    /**
     * This field keeps the kiosk profile's controller so the tests can check after the countdown
     * whether the screen is finishing.
     */
    private ActivityController<ProfileActivity> kioskProfile;

    /** Job 9: in kiosk mode a rider left idle gets the countdown dialog and, with no answer, is sent back to the start screen. */
    @Test
    public void idleKioskRiderIsLoggedOutAfterTheCountdown() throws IOException {
        KioskModeCountdownDialog dialog = idleKioskRider();

        // Moving the main looper's clock past the 15 s countdown, with no answer given, lets the
        // logout run. The TestScheduler is not advanced again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Intent home = nextStartedActivity(HomeActivity.class);
        // The default passed is true, so the assertion fails both when the extra is absent and
        // when it is true. The start screen must be opened explicitly as not a login.
        assertFalse(home.getBooleanExtra("is_login", true));
        assertTrue(kioskProfile.get().isFinishing());
        assertFalse(dialog.isShowing());
        // The stored credentials are read back from the app's repository, and logging out must
        // have removed them.
        assertFalse("the rider's session is over", new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().isPresent());
    }

    /** Job 9: a kiosk rider who answers the countdown dialog with "I'm here" stays on the screen after the countdown's end. */
    @Test
    public void kioskRiderWhoIsStillThereStays() throws IOException {
        KioskModeCountdownDialog dialog = idleKioskRider();

        // Answering before the countdown ends must cancel it. The 16 s that follow would otherwise
        // reach the logout.
        click(dialog.findViewById(R.id.btnPositive));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        assertFalse(dialog.isShowing());
        assertFalse(kioskProfile.get().isFinishing());
        // getNextStartedActivity pops the queue, and null means no screen at all was started after
        // the answer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Job 34 (concessions): where the city offers concessions, one switched on from the profile's special settings is held by the server. */
    @Test
    public void concessionSwitchedOnIsHeldByTheServer() {
        AuthCredentials rider = signedInRider("concessions@rider.example");
        // The flag is set before the profile opens, because the special settings entry is only
        // expected to show when the server offers concessions.
        server().setConcessionsOffered(true);
        ActivityController<ProfileActivity> profile = openProfile();
        View specialSettings = profile.get().findViewById(R.id.llSpecialSettings);
        waitUntil("the special settings entry", specialSettings::isShown);
        click(specialSettings);
        // The profile only records the intent. Building the activity from it is what opens the
        // concessions screen with the extras the profile chose.
        ActivityController<ConcessionsActivity> concessions = Robolectric.buildActivity(ConcessionsActivity.class,
                nextStartedActivity(ConcessionsActivity.class)).setup();
        RecyclerView list = concessions.get().findViewById(R.id.rvConcessions);
        waitUntil("the city's concessions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The adapter may already report items while the list has no child views. The layout pass
        // creates the rows that rowShowing searches.
        layOut(list);
        View senior = rowShowing(list, "Senior fare");
        CompoundButton toggle = senior.findViewById(R.id.swConcession);
        // The switch starts off, so a checked switch later can only come from the click.
        assertFalse(toggle.isChecked());
        click(toggle);
        View progress = concessions.get().findViewById(R.id.progress_layout);
        // The row is looked up again on each poll because rebinding after the server's answer may
        // put the text in a different child view. Waiting for the progress layout to be gone
        // ensures the switch reflects the answer rather than the tap.
        waitUntil("the list to show the server's answer", () -> progress.getVisibility() == View.GONE
                && ((CompoundButton) rowShowing(list, "Senior fare").findViewById(R.id.swConcession)).isChecked());

        AtomicReference<GetConcessionsResponse> held = new AtomicReference<>();
        // A separate concessions request reads the state the server holds, independent of what the
        // screen shows. Its error callback turns any failure into a test failure.
        new GetConcessionsRequest(rider, 1L, clientInfo, rider.getId(), held::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the concessions from the server", () -> held.get() != null);
        // The held ids must be exactly this one-element list, so the single switch turned on is
        // all the server keeps.
        assertEquals(java.util.List.of(1), held.get().getConcessionIds());

        // a session ended elsewhere: the wheelchair switch the server then refuses goes back off
        AtomicReference<Object> loggedOut = new AtomicReference<>();
        // Both callbacks store into the same reference, so the wait below ends whether the logout
        // succeeds or fails. The app's stored credentials are not touched, only the server
        // session.
        new via.rider.frontend.request.LogoutRequest(rider, 1L, clientInfo, loggedOut::set, loggedOut::set).send();
        waitUntil("the session to end on the server", () -> loggedOut.get() != null);
        String wheelchair = "I need a wheelchair accessible vehicle";
        // With the session ended on the server, this switch's request is refused, and the screen
        // must undo the optimistic toggle.
        click(rowShowing(list, wheelchair).findViewById(R.id.swConcession));
        waitUntil("the refused switch to go back off", () -> progress.getVisibility() == View.GONE
                && !((CompoundButton) rowShowing(list, wheelchair).findViewById(R.id.swConcession)).isChecked());
    }

    /** Job 36: a photo picked from the gallery on the profile screen is kept for the rider's account and shown. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickedFromTheGalleryIsKeptForTheAccount() throws IOException {
        AuthCredentials rider = signedInRider("photo@rider.example");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // An 8×8 bitmap written at quality 100 keeps the file small. PNG is lossless, so the
            // quality value has no effect on the pixels.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The profile is used as soon as it is set up, without openProfile's wait for the account.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        click(profile.get().findViewById(R.id.ivDefaultLogo));
        // The chooser is read from the activity's for-result queue. The exact intent is needed
        // later for receiveResult to match the request the screen made.
        Intent chooser = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real request in EXTRA_INTENT, which must be a content pick rather
        // than, for example, a camera capture.
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // This delivers the pick as the gallery would: RESULT_OK with the file's Uri as data.
        // onActivityResult runs synchronously here, which is why the assertions follow without a
        // wait.
        shadowOf(profile.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The photo is stored per rider id, so the lookup uses the signed-in rider's id. The path
        // kept must be the picked file's own path.
        SerializableUserPhoto kept = new UserPhotoRepository(RuntimeEnvironment.getApplication()).getUserPhotoById(rider.getId());
        assertNotNull(kept);
        assertEquals(picked.getPath(), kept.getPath());
        // After the pick the avatar replaces the default logo, so one is visible and the other
        // gone.
        assertEquals(View.VISIBLE, profile.get().findViewById(R.id.ivAvatar).getVisibility());
        assertEquals(View.GONE, profile.get().findViewById(R.id.ivDefaultLogo).getVisibility());
    }

    /** The server's account answer for the rider. */
    private GetAccountResponse accountOnServer(AuthCredentials rider) {
        // Each server helper turns an asynchronous request into a blocking call. The callback
        // fills an AtomicReference, and waitUntil polls until it is set.
        AtomicReference<GetAccountResponse> account = new AtomicReference<>();
        new GetAccountRequest(rider, rider.getId(), clientInfo, false, account::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the account from the server", () -> account.get() != null);
        return account.get();
    }

    /**
     * This returns the first persona of the given type in the server's account answer, or null
     * when there is none. The delete test relies on that null.
     */
    private PersonaInfo personaOnServer(AuthCredentials rider, PersonaType type) {
        for (PersonaInfo persona : accountOnServer(rider).getPersonas().getPersonas()) {
            if (persona.getPersonaType() == type) {
                return persona;
            }
        }
        return null;
    }

    /** A card the rider added on the payment screen; the server makes the first card the default. */
    private void cardOnServer(AuthCredentials rider) {
        // The card is built as a credit-card payment method carrying both a nonce and viewable
        // details. businessProfileOnServer and the add test later read it back as the first
        // payment method.
        PaymentMethodForInit card = new PaymentMethodForInit(PaymentMethodType.CREDIT_CARD, "nonce-4242");
        card.setCreditCardDetails(new CreditCardDetails("nonce-4242",
                new ViewableCardDetails("Ada Rider", "30159", "VISA", null, true, false, "4242", false, "12/30")));
        AtomicReference<AddEditCreditCardResponse> added = new AtomicReference<>();
        new AddEditCreditCardRequest(rider, rider.getId(), clientInfo, card, null, added::set,
                error -> { throw new AssertionError(error); }).send();
        waitUntil("the card to be added", () -> added.get() != null);
    }

    /** A business profile the rider made earlier with the card (job 37, add). */
    private void businessProfileOnServer(AuthCredentials rider, String email) {
        // The first payment method's id is used, so cardOnServer must run before this, or get(0)
        // throws on an empty list.
        long card = accountOnServer(rider).getRiderAccount().getPaymentMethodDetails().get(0).getId();
        AtomicReference<AddPersonaResponse> added = new AtomicReference<>();
        // A null persona id leaves the id to the server. The persona takes the business type, the
        // given email and the card as its default.
        new AddPersonaRequest(rider, new PersonaInfo(null, email, card, PersonaType.SELF_BUSINESS, null, null), 1L, clientInfo,
                added::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the business profile to be added", () -> added.get() != null);
    }

    /** The profile screen once it shows the account (it keeps the account answer for the session, as the menu's profile entry does). */
    private ActivityController<ProfileActivity> openProfile() {
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        TextView name = profile.get().findViewById(R.id.tvName);
        // The name shows only after the account answer arrives. Waiting for the expected first
        // name makes later lookups of account-backed views safe.
        waitUntil("the profile to show the rider's name", () -> name.getText().toString().contains("Ada"));
        return profile;
    }

    /** The profile list's row of the business profile (the list shows the personal profile too). */
    private static View businessRow(RecyclerView profiles) {
        // The label comes from the persona type's own string resource, so the match follows the
        // app's wording and language rather than a fixed text.
        return rowShowing(profiles, profiles.getContext().getString(PersonaType.SELF_BUSINESS.getTextId()));
    }

    private static View rowShowing(RecyclerView list, String text) {
        // Only attached child views are searched. A row that is not laid out yet, or is scrolled
        // out of view, is not found, and the search then throws with the missing text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * A depth-first search: true on the first TextView whose text contains the given text, so a
     * partial label such as a street name with a house number also matches a longer address.
     */
    private static boolean showsText(View view, String text) {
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

    /** The list laid out where its screen puts it, as the next frame does (its rows come with it). */
    private static void layOut(View view) {
        // requestLayout only marks the view. Idling the main looper 100 ms lets the queued layout
        // pass run, and for a RecyclerView that pass creates and binds the visible rows.
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Job 37 (edit): the business profile's row on the profile screen leads to its email, and the changed email is held by the server. */
    @Test
    public void businessProfileEmailEditedIsHeldByTheServer() {
        AuthCredentials rider = signedInRider("persona-edit@rider.example");
        // The card has to exist before the business profile, which takes the account's first
        // payment method as its default.
        cardOnServer(rider);
        businessProfileOnServer(rider, "ada@firm.example");
        ActivityController<ProfileActivity> profile = openProfile();
        RecyclerView profiles = profile.get().findViewById(R.id.rvProfiles);
        // The wait is for the adapter to exist and hold rows. layOut then turns those items into
        // child views.
        waitUntil("the business profile row", () -> profiles.getAdapter() != null && profiles.getAdapter().getItemCount() > 0);
        layOut(profiles);
        click(businessRow(profiles));
        ActivityController<EditProfileActivity> editProfile = Robolectric.buildActivity(EditProfileActivity.class,
                nextStartedActivity(EditProfileActivity.class)).setup();
        // The edit screen opened from the row must show that persona's email, which proves the
        // right persona was passed on.
        assertEquals("ada@firm.example", ((TextView) editProfile.get().findViewById(R.id.tvEmail)).getText().toString());

        // The email line opens its own screen, built from the recorded intent like every other
        // screen here.
        click(editProfile.get().findViewById(R.id.llEmail));
        EditPersonaInfoActivity editEmail = Robolectric.buildActivity(EditPersonaInfoActivity.class,
                nextStartedActivity(EditPersonaInfoActivity.class)).setup().get();
        type(editEmail.findViewById(R.id.etEmail), "ada.rider@firm.example");
        click(editEmail.findViewById(R.id.btnAction));
        // The email screen closes itself only after saving. Waiting for isFinishing keeps the
        // server check below from reading the old email.
        waitUntil("the email screen to close after saving", editEmail::isFinishing);

        // The email is read back through a fresh account request, not from the screen.
        assertEquals("ada.rider@firm.example", personaOnServer(rider, PersonaType.SELF_BUSINESS).getEmail());
    }

    /** Job 37 (delete): removing the business profile on its screen, once confirmed, removes it on the server. */
    @Test
    public void businessProfileRemovedIsGoneFromTheServer() {
        AuthCredentials rider = signedInRider("persona-delete@rider.example");
        cardOnServer(rider);
        businessProfileOnServer(rider, "bo@firm.example");
        ActivityController<ProfileActivity> profile = openProfile();
        RecyclerView profiles = profile.get().findViewById(R.id.rvProfiles);
        waitUntil("the business profile row", () -> profiles.getAdapter() != null && profiles.getAdapter().getItemCount() > 0);
        layOut(profiles);
        click(businessRow(profiles));
        ActivityController<EditProfileActivity> editProfile = Robolectric.buildActivity(EditProfileActivity.class,
                nextStartedActivity(EditProfileActivity.class)).setup();

        // The remove button must take the click. Its handler then shows the confirmation dialog,
        // read just below as the latest dialog.
        assertTrue(click(editProfile.get().findViewById(R.id.btnRemoveProfileFake)));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Nothing is removed until the dialog's confirm button is pressed.
        click(confirm.findViewById(R.id.btnConfirm));
        waitUntil("the profile screen to close", () -> editProfile.get().isFinishing());

        // RESULT_OK tells the profile screen, on return, that the persona is gone.
        assertEquals(Activity.RESULT_OK, shadowOf(editProfile.get()).getResultCode());
        // No persona of the business type is left in the server's account, so personaOnServer
        // returns null.
        assertNull(personaOnServer(rider, PersonaType.SELF_BUSINESS));
    }

    /**
     * Job 37 (add): from the map's Account screen, the profile list's new business profile row leads to the payment
     * methods; the profile created there with the chosen card and the account's email is held by the server and is the
     * rider's profile once the Account screen is back.
     */
    @Test
    public void newBusinessProfileIsHeldByTheServer() {
        AuthCredentials rider = signedInRider("persona-add@rider.example");
        cardOnServer(rider);
        // The profile screen is reached through the map's side menu entry, as a rider would reach
        // it.
        click(menuItem(startedMap(), NavigationDrawerItem.EDIT_PROFILE));
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                nextStartedActivity(ProfileActivity.class)).setup();
        RecyclerView profiles = profile.get().findViewById(R.id.rvProfiles);
        // More than one row is awaited because the new-profile row sits beside the personal one,
        // and both must be present before searching.
        waitUntil("the profile list", () -> profiles.getAdapter() != null && profiles.getAdapter().getItemCount() > 1);
        layOut(profiles);
        click(rowShowing(profiles, profile.get().getString(R.string.profile_new_title)));
        Intent create = nextStartedActivity(ChangePaymentMethodActivity.class);
        // The profile is paused and stopped as it would be while the payment screen is in front.
        // The restart later then runs its return path.
        profile.pause().stop();

        ActivityController<ChangePaymentMethodActivity> payment = Robolectric.buildActivity(ChangePaymentMethodActivity.class, create).setup();
        RecyclerView cards = payment.get().findViewById(R.id.rvCards);
        waitUntil("the rider's card", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0);
        layOut(cards);
        // A card must be chosen on its clickable area before the create button is enabled.
        click(cards.getChildAt(0).findViewById(R.id.card_one_clickable));
        View createButton = payment.get().findViewById(R.id.btnCreate);
        waitUntil("the create button to be enabled", createButton::isEnabled);
        click(createButton);
        waitUntil("the screen to close", () -> payment.get().isFinishing());
        // The payment screen's result code and data are handed to the profile's onActivityResult
        // under the intent that started it.
        shadowOf(profile.get()).receiveResult(create, shadowOf(payment.get()).getResultCode(), shadowOf(payment.get()).getResultIntent());
        // restart, start and resume bring the profile back to the front, so it refreshes its list.
        profile.restart().start().resume();

        PersonaInfo created = personaOnServer(rider, PersonaType.SELF_BUSINESS);
        assertEquals("persona-add@rider.example", created.getEmail());
        // The new persona's default payment method must be the account's first card, the one
        // chosen on the payment screen.
        assertEquals(accountOnServer(rider).getRiderAccount().getPaymentMethodDetails().get(0).getId(), created.getDefaultPaymentMethodId());
        // The active persona comes from a heartbeat and may lag the creation, so it is polled. A
        // null answer simply fails equals and the wait goes on.
        waitUntil("the new profile to be the rider's", () -> created.getPersonaId().equals(activePersonaOnServer(rider)));
        // the list marks it as the current profile at once, and the personal one no longer
        waitUntil("the new profile marked current", () -> {
            layOut(profiles);
            return businessRow(profiles).findViewById(R.id.ivProfileItemCurrent).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, rowShowing(profiles, profile.get().getString(PersonaType.PERSONAL.getTextId()))
                .findViewById(R.id.ivProfileItemCurrent).getVisibility());
    }

    /** The profile the server's heartbeat names the rider's. */
    private Long activePersonaOnServer(AuthCredentials rider) {
        AtomicReference<HeartBeatResponse> heartbeat = new AtomicReference<>();
        // The heartbeat's answer names the rider's active persona, and this helper returns only
        // that id.
        new HeartBeatRequest(rider, rider.getId(), java.util.Collections.emptyList(), clientInfo, null, null, false, 10000L,
                heartbeat::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the heartbeat", () -> heartbeat.get() != null);
        return heartbeat.get().getActivePersonaId();
    }

    /**
     * Job 45 (add): from the map's side menu, a place found by the editor's address search and named is stored as a favorite;
     * the name Home stays the home favorite's.
     */
    @Test
    public void favoriteFoundBySearchIsStored() {
        signedInRider("favorites-add@rider.example");
        // The favorites screen is opened from the map's side menu entry.
        click(menuItem(startedMap(), NavigationDrawerItem.FAVORITES));
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class,
                nextStartedActivity(FavoritesActivity.class)).setup();
        click(screen.get().findViewById(R.id.toolbar_add_favorite));
        Intent add = nextStartedActivity(FavoritePickupDropoffActivity.class);
        FavoritePickupDropoffActivity editor = Robolectric.buildActivity(FavoritePickupDropoffActivity.class, add).setup().get();
        // The address field fills from the map's position, so the map controller and its map must
        // both exist before the address can be awaited.
        waitUntil("the map", () -> editor.getGoogleMapController() != null && editor.getGoogleMapController().getMap() != null);
        FavoritesAddressView favorite = editor.findViewById(R.id.favoritesView);
        // the address of the map's first place comes first, as a rider sees it before searching
        waitUntil("the map's address", () -> favorite.getFavoriteAddress().startsWith("Lange Laube 22"));

        // Tapping the address card opens the search field, where the query is typed.
        click(favorite.findViewById(R.id.pu_do_card_view));
        type(favorite.findViewById(R.id.etFavoriteAddressSearch), "Königstraße");
        RecyclerView suggestions = favorite.findViewById(R.id.rvFavoriteAddressSuggestions);
        // The suggestion rows appear once the search answers. Each poll lays the list out so newly
        // bound rows become child views for showsText to see.
        waitUntil("the search's suggestion", () -> {
            layOut(suggestions);
            return showsText(suggestions, "Königstraße 7");
        });
        click(rowShowing(suggestions, "Königstraße 7"));
        waitUntil("the found place's address", () -> favorite.getFavoriteAddress().startsWith("Königstraße 7"));
        View setLocation = editor.findViewById(R.id.set_favorite_button);
        // The name is typed in lower case and is still refused as a duplicate. The reserved-name
        // check therefore does not depend on case.
        type(favorite.findViewById(R.id.etFavoriteName), "home");
        waitUntil("the set-location button", setLocation::isEnabled);
        click(setLocation);
        AlertDialog reserved = (AlertDialog) ShadowDialog.getLatestDialog();
        // The refusal is an AlertDialog whose message must be the app's "already exists" string,
        // read from the platform message view.
        assertEquals(editor.getString(R.string.favorites_already_exists), ((TextView) reserved.findViewById(android.R.id.message)).getText().toString());
        click(reserved.getButton(DialogInterface.BUTTON_POSITIVE));
        // Idling lets the dialog's dismissal finish before the name is typed again.
        shadowOf(Looper.getMainLooper()).idle();

        type(favorite.findViewById(R.id.etFavoriteName), "Gym");
        click(setLocation);
        // The editor finishes only when the favorite is accepted. Waiting on isFinishing gives it
        // time to set its result.
        waitUntil("the editor to close with the favorite", editor::isFinishing);

        // The list screen receives the editor's result as it would on return, before the stored
        // favorites are read.
        shadowOf(screen.get()).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        List<SerializableFavorite> stored = AppRepositories.getInstance().getFavoritesAddressRepository().getCustomFavorites(false);
        // Only custom favorites are counted, and there is exactly one, so the refused attempt left
        // nothing behind.
        assertEquals(1, stored.size());
        assertEquals("Gym", stored.get(0).getName());
        assertTrue(stored.get(0).getDesc(), stored.get(0).getDesc().startsWith("Königstraße 7"));
        // The latitude is checked within 0.0005 degrees, which allows for rounding in the chosen
        // place's coordinate.
        assertEquals(52.3780, stored.get(0).getLatitude(), 0.0005);
    }

    /**
     * Job 45 (edit): a favorite opened from its edit button in the list, dragged on the map to another place and renamed,
     * replaces the old one in the stored favorites and the list, with the new place's address.
     */
    @Test
    public void favoriteRenamedInTheEditorReplacesTheOldOne() {
        signedInRider("favorites-edit@rider.example");
        FavoritesAddressRepository favorites = AppRepositories.getInstance().getFavoritesAddressRepository();
        // The favorite is stored before the screen opens, so the screen shows it on first load.
        favorites.add(new SerializableFavorite(0, 52.3745, 9.7386, "Georgstraße 10", 0, "Gym"));
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.custom_favorites_list);
        // The screen shows three rows with one custom favorite, and the added one is the last, at
        // index 2.
        waitUntil("the favorites' rows", () -> list.getChildCount() == 3);
        click(list.getChildAt(2).findViewById(R.id.ivEditFavorite));
        Intent edit = nextStartedActivity(FavoritePickupDropoffActivity.class);

        // The editor is built from the intent the edit button recorded, so it opens in edit mode.
        // That is why its toolbar title is the edit string.
        FavoritePickupDropoffActivity editor = Robolectric.buildActivity(FavoritePickupDropoffActivity.class, edit).setup().get();
        assertEquals(editor.getString(R.string.favorites_edit_title), ((TextView) editor.findViewById(R.id.toolbar_title)).getText().toString());
        FavoritesAddressView favorite = editor.findViewById(R.id.favoritesView);
        assertEquals("Gym", favorite.getFavoriteName());
        waitUntil("the map", () -> editor.getGoogleMapController() != null && editor.getGoogleMapController().getMap() != null);
        waitUntil("the favorite's address", () -> favorite.getFavoriteAddress().startsWith("Georgstraße 10"));
        // Dragging the map moves its center to the given coordinate. The favorite's address is
        // then looked up again for that place.
        via.rider.StandInMap.current.drag(new com.google.android.gms.maps.model.LatLng(52.3600, 9.7530));
        // The wait requires the view to be shown as well as the new address, so the name field can
        // be typed into right after.
        waitUntil("the dragged-to place's address", () -> favorite.isShown() && favorite.getFavoriteAddress().startsWith("Hildesheimer Straße 110"));
        type(favorite.findViewById(R.id.etFavoriteName), "Gym and pool");
        View setLocation = editor.findViewById(R.id.set_favorite_button);
        waitUntil("the set-location button", setLocation::isEnabled);
        click(setLocation);
        waitUntil("the editor to close with the favorite", editor::isFinishing);

        shadowOf(screen.get()).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        List<SerializableFavorite> stored = favorites.getCustomFavorites(false);
        // Still one custom favorite: the edit replaced the old entry rather than adding a second
        // one.
        assertEquals(1, stored.size());
        assertEquals("Gym and pool", stored.get(0).getName());
        assertTrue(stored.get(0).getDesc(), stored.get(0).getDesc().startsWith("Hildesheimer Straße 110"));
        assertEquals(52.3600, stored.get(0).getLatitude(), 0.0005);
        // The list keeps its three rows after the edit.
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView builds a new row from the adapter's current data, so the
        // check reads what the adapter now holds rather than an old child view.
        assertEquals("Gym and pool", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvFavoriteName)).getText().toString());
    }

    /** Job 46: opening the inbox clears the menu badge; with no inbox messages the empty view shows. */
    @Test
    public void openingTheInboxClearsTheBadge() {
        signedInRider("inbox@rider.example");
        // The badge is set before the inbox opens, so a zero afterwards can only come from opening
        // it.
        InboxBadgeManager.setBadgeCount(2);
        ActivityController<InboxActivity> inbox = Robolectric.buildActivity(InboxActivity.class).setup();

        // Setup alone clears the count, with no wait, so the clearing happens while the screen is
        // created.
        assertEquals(0, InboxBadgeManager.getInboxBadgeCount());
        assertEquals(View.VISIBLE, inbox.get().findViewById(R.id.rlEmptyInbox).getVisibility());
        assertEquals(View.GONE, inbox.get().findViewById(R.id.inboxRecyclerView).getVisibility());
        // Leaving by the back arrow runs the screen's own exit path before the test ends.
        pressBackArrow(inbox.get());
    }

    /** The rider's email and password typed into the login screen and sent. */
    private static void logIn(String email) {
        // The login screen is opened as if from the welcome screen, with the flags createIntent
        // takes here.
        logIn(LoginActivity.createIntent(RuntimeEnvironment.getApplication(), LoginScreenEntryPoint.WelcomeScreen,
                true, false, false, false), email);
    }

    private static void logIn(Intent intent, String email) {
        // The screen is built from whichever intent it is given. The version test below passes the
        // one the welcome screen started.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        type(login.get().findViewById(R.id.etEmail), email);
        type(login.get().findViewById(R.id.etPassword), "secret-1");
        // The toolbar button sends the typed email and password.
        click(login.get().findViewById(R.id.toolbar_button));
    }

    /** The app's version (the manifest's) goes with its requests: a server that asks for this version takes the login. */
    @Test
    public void appVersionMeetsTheServersMinimum() {
        signedInRider("version@rider.example");
        // A minimum of 1.0 is a version the app's own version meets, so the server accepts the
        // login.
        server().setMinimumAppVersion("1.0");
        logIn("version@rider.example");
        // The extra defaults to false, so only a home intent that marks itself as after a login
        // passes.
        assertTrue(nextStartedActivity(HomeActivity.class).getBooleanExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", false));
    }

    /**
     * Job 48: a start the server refuses for the app's version shows the welcome screen; its login is refused too, and the
     * update dialog's Update opens the app's store page.
     */
    @Test
    public void unsupportedVersionOffersTheStorePage() {
        signedInRider("update@rider.example");
        // Dropping the stored credentials makes the app start signed out, so the welcome screen
        // shows instead of the map.
        new CredentialsRepository(RuntimeEnvironment.getApplication()).drop();
        server().setMinimumAppVersion("99.0");
        // A launcher intent starts the home screen as a tap on the app icon does.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The button is looked up on each poll because it may not exist until the welcome layout
        // is inflated, hence the null check.
        waitUntil("the welcome screen's Get started button", () -> {
            View button = home.get().findViewById(R.id.btnGetStarted);
            return button != null && button.isShown();
        });
        click(home.get().findViewById(R.id.btnGetStarted));
        // The login screen is built from the intent the Get started button recorded, then filled
        // in and sent.
        logIn(nextStartedActivity(LoginActivity.class), "update@rider.example");
        // The polling waits until the latest dialog is both an AlertDialog and showing.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("no longer supported"));

        // The positive button is the dialog's Update.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // A one-element array holds the popped intent because a lambda can only assign into an
        // effectively final variable.
        Intent[] started = new Intent[1];
        // the email field, once focused, has asked Google for the rider's saved emails first
        waitUntil("the store page to open", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent store = started[0];
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is named by this app's package, so the VIEW intent's data must end with
        // details?id= and the package name.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Job 47: the menu's external-app entry opens the installed app; a URL entry opens its page; an app not installed opens its store page. */
    @Test
    public void externalMenuEntriesOpenTheirApps() throws Exception {
        // The app is registered with the package manager as an activity with a launcher filter. A
        // launch request for its package then resolves to this component.
        ComponentName transit = new ComponentName("de.hannover.transit", "de.hannover.transit.MainActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(transit);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(transit, launcher);

        // With a package and no URL, the installed app's launcher activity is started.
        EmailUtils.openExternalApp(RuntimeEnvironment.getApplication(), "de.hannover.transit", null);
        assertEquals(transit, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

        // With no package and a URL, the URL is opened as a VIEW intent.
        EmailUtils.openExternalApp(RuntimeEnvironment.getApplication(), null, "https://transit.hannover.example/tickets");
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://transit.hannover.example/tickets", page.getDataString());

        // This package is never registered, so no launcher resolves, and the store page for that
        // package opens instead.
        EmailUtils.openExternalApp(RuntimeEnvironment.getApplication(), "de.hannover.bikes", null);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=de.hannover.bikes"));
    }
}
