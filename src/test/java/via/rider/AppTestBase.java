package via.rider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import server.RideServer;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.request.GetProposalsRequest;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.repository.CredentialsRepository;

/**
 * Runs the app as its start does: RiderTestApplication (the stand-in servers, the settings pointed at them, then
 * ViaRiderApplication), activities built by Robolectric, requests answered on the loopback address, maps drawn by
 * nothing (StandInMap).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RiderTestApplication.class, shadows = {StandInMap.ShadowMapView.class, StandInMap.ShadowSupportMapFragment.class,
        StandInMap.ShadowGoogleApiAvailability.class, StandInMap.ShadowFusedLocationProviderClient.class})
public abstract class AppTestBase {

    protected final ClientInfo clientInfo = new ClientInfo("rider", "1.0", "android", "15", "robolectric", "device-1", "en_US", 0L);

    /** Animations end at once (the splash's endless one would keep the main looper busy forever); location is granted and the device is in Hannover. */
    @Before
    public void endAnimationsAtOnce() {
        if (System.getProperty("rider.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        android.animation.ValueAnimator.setDurationScale(0f);
        // frames run as the clock moves again, whatever an earlier test (the proposal timer's) set
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        StandInMap.initFactories();
        // Play services count as there for the map, but their location service can't be bound: location comes from the platform.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.google.android.location.internal.GoogleLocationManagerService.START");
        // Each test is a new start of the app: singletons made for an earlier test's application go.
        forget(via.rider.util.LocationProvider.class, "instance");
        forget(via.rider.statemachine.RiderStateMachine.class, "sInstance");
        forget(via.rider.managers.HeartBeatManager.class, "instance");
        // view models are made for the app they are given: androidx keeps the factory of the first app it saw
        forget(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        // the clock starts anew with each test: a click an earlier test made "later" would make this test's clicks too quick
        forget(via.rider.components.SingleClickListener.class, "lastClickTime");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(52.3759);
        here.setLongitude(9.7320);
        here.setTime(System.currentTimeMillis());
        android.location.LocationManager locationManager = (android.location.LocationManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);
    }

    private final java.util.List<Activity> createdActivities = new java.util.ArrayList<>();

    /** The activities this test's app creates, so that they end with the test. */
    @Before
    public void keepCreatedActivities() {
        org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
                createdActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The app ends with the test, as its process would: its activities finish, so work they repeat (the map's heartbeat, answers
     * still on their way) stops instead of reaching the next test's app.
     */
    @org.junit.After
    public void finishCreatedActivities() {
        for (Activity activity : createdActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            // and are destroyed, as this host doesn't do on finish: what they observe with their lifecycle lets them go
            if (activity instanceof androidx.lifecycle.LifecycleOwner && ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle()
                    .getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) {
                ((androidx.lifecycle.LifecycleRegistry) ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle())
                        .setCurrentState(androidx.lifecycle.Lifecycle.State.DESTROYED);
            }
        }
        // answers still on their way reach this test's app, whose main looper is reset after it, not the next test's
        okhttp3.Dispatcher requests = via.rider.infra.frontend.NetworkModule.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 15000;
        while ((requests.runningCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // the passenger types the rider chose go with the app (the next test's app is made before its @Before runs)
        forget(via.rider.managers.PlusOneManager.class, "instance");
    }

    private static void forget(Class<?> type, String field) {
        try {
            java.lang.reflect.Field singleton = type.getDeclaredField(field);
            singleton.setAccessible(true);
            singleton.set(null, singleton.getType() == long.class ? (Object) 0L : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static RideServer server() {
        return RiderTestApplication.rideServer;
    }

    /** Runs the main looper (posted work, answers from the server) until the condition holds, at most 30 s (a loaded machine is slow). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // longer than the app's request timeout (InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS, 30 s), so a request that times out is retried within it
        long end = System.currentTimeMillis() + 75000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; the app's last log lines:" + lastLogLines());
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Waits for the support center's items as they stay: they load at once and again when the share configuration has come, a
     * row of the first list leaving the screen. Each load logs its answer in the step that sets the list's adapter.
     */
    protected static void waitForSupportItems(android.view.ViewGroup list) {
        waitUntil("the support center's items, loaded twice", () -> org.robolectric.shadows.ShadowLog.getLogs().stream()
                .filter(item -> "SupportCenter: get support actions list response".equals(item.msg)).count() >= 2
                && list.getChildCount() > 0);
    }

    /** Waits until the app has logged a message starting so this many more times: work it repeats (a heartbeat) has run again. */
    protected static void waitForMoreLogs(String message, int more) {
        java.util.function.LongSupplier logged = () -> org.robolectric.shadows.ShadowLog.getLogs().stream()
                .filter(item -> item.msg != null && item.msg.startsWith(message)).count();
        long before = logged.getAsLong();
        waitUntil(more + " more logs of " + message, () -> logged.getAsLong() >= before + more);
    }

    /** The app's last log lines (ViaLogger's file), to tell where a wait that ran out stopped. */
    private static String lastLogLines() {
        try {
            java.util.List<String> lines = java.nio.file.Files.readAllLines(
                    new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/log.txt").toPath());
            StringBuilder tail = new StringBuilder();
            for (String line : lines.subList(Math.max(0, lines.size() - 15), lines.size())) {
                tail.append('\n').append(line, 0, Math.min(line.length(), 200));
            }
            return tail.toString();
        } catch (java.io.IOException e) {
            return " (no log: " + e + ")";
        }
    }

    /** The next activity the app started, waiting for it. */
    protected static Intent nextStartedActivity(Class<? extends Activity> activityClass) {
        Intent[] found = new Intent[1];
        waitUntil(activityClass.getSimpleName() + " to be started", () -> {
            Intent intent;
            while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A rider signed up on the server, whose credentials the app keeps as after a sign-in. */
    protected AuthCredentials signedInRider(String email) {
        AtomicReference<CreateAccountResponse> created = new AtomicReference<>();
        RiderInfo rider = new RiderInfo(new PersonName("Ada", "Rider", null),
                new ContactDetails(email, null, null, false, false), "secret-1", null, 1L, null, null, null, null);
        new CreateAccountRequest(rider, clientInfo, 1L, new LatLng(52.3759, 9.7320), created::set,
                error -> { throw new AssertionError(error); }, "email_password").send();
        waitUntil("the account to be created", () -> created.get() != null);
        AuthCredentials credentials = created.get().getWhoAmI();
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(credentials.getId(), credentials.getAuthToken());
        return credentials;
    }

    /** The map, as the start opens it for the signed-in rider (HomeActivity, then MapActivityNew). */
    protected static via.rider.refactoring.activity.MapActivityNew startedMap() {
        org.robolectric.Robolectric.buildActivity(via.rider.activities.HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), via.rider.activities.HomeActivity.class)).setup();
        return org.robolectric.Robolectric.buildActivity(via.rider.refactoring.activity.MapActivityNew.class,
                nextStartedActivity(via.rider.refactoring.activity.MapActivityNew.class)).setup().get();
    }

    /** The map's side-menu item (the items come from the server's configuration), once it is there. */
    protected static via.rider.components.dynamicmenu.MenuItemView menuItem(via.rider.refactoring.activity.MapActivityNew map,
                                                                          via.rider.model.NavigationDrawerItem item) {
        android.view.ViewGroup buttons = map.findViewById(hannover.rider.R.id.drawer_buttons_container);
        via.rider.components.dynamicmenu.MenuItemView[] found = new via.rider.components.dynamicmenu.MenuItemView[1];
        waitUntil("the side menu's " + item + " item", () -> (found[0] = find(buttons, item)) != null);
        if (!found[0].isShown()) {
            click(map.findViewById(hannover.rider.R.id.menuIcon));
            // during a ride the menu slides in as the display draws its frames, which this host doesn't: their scroll step
            android.view.View drawer = map.findViewById(hannover.rider.R.id.drawerLayout);
            waitUntil("the open side menu", () -> {
                drawer.computeScroll();
                return found[0].isShown();
            });
        }
        return found[0];
    }

    private static via.rider.components.dynamicmenu.MenuItemView find(android.view.ViewGroup group, via.rider.model.NavigationDrawerItem item) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof via.rider.components.dynamicmenu.MenuItemView
                    && ((via.rider.components.dynamicmenu.MenuItemView) child).getNavigationDrawerItem() == item) {
                return (via.rider.components.dynamicmenu.MenuItemView) child;
            }
            if (child instanceof android.view.ViewGroup) {
                via.rider.components.dynamicmenu.MenuItemView found = find((android.view.ViewGroup) child, item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** In the map's open address search, Set location: the address sheet goes and the rider drags the map to the place under the pin. */
    protected static void setOnMap(via.rider.refactoring.activity.MapActivityNew map, com.google.android.gms.maps.model.LatLng place) {
        android.view.View setLocation = map.findViewById(hannover.rider.R.id.llSetOnMap);
        waitUntil("Set location", setLocation::isShown);
        click(setLocation);
        waitUntil("the map to set the place on", () -> via.rider.statemachine.RiderStateMachine.getInstance().getState()
                instanceof via.rider.statemachine.states.interfaces.SetOnMapInterface && !setLocation.isShown());
        StandInMap.current.drag(place);
    }

    /** The set-on-map panel's button (Set pickup, Set dropoff), pressed once it reads the text. */
    protected static void pressPanelButton(via.rider.refactoring.activity.MapActivityNew map, String text) {
        android.widget.TextView button = map.findViewById(hannover.rider.R.id.btnActionPanelFirst);
        waitUntil(text, () -> button.isShown() && button.isEnabled() && text.contentEquals(button.getText()));
        click(button);
    }

    /** Presses the view as a rider can: only when it is shown, enabled and on the screen with an area, scrolled to where its screen scrolls. */
    protected static boolean click(android.view.View view) {
        reach(view);
        return view.performClick();
    }

    /** Types into the field as a rider can: only when it is shown, enabled and on the screen with an area, as click presses. */
    protected static void type(android.widget.TextView field, CharSequence text) {
        reach(field);
        field.requestFocus();
        field.setText(text);
    }

    private static void reach(android.view.View view) {
        if (!view.isShown() || !view.isEnabled()) {
            fail("not " + (view.isShown() ? "enabled" : "shown") + ": " + view);
        }
        // the finger comes after the eye: a change is on the screen once a frame has laid it out
        waitUntil("the view laid out", () -> !view.isLayoutRequested());
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        // a view that slides or grows in is pressed once it has come in, within a second
        for (int settle = 0; settle < 10 && !seen(view); settle++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        if (!seen(view)) {
            fail("no area on the screen (" + view.getWidth() + "x" + view.getHeight() + "): " + view);
        }
    }

    /** Whether the view is shown with an area on the screen, as a rider sees it. */
    protected static boolean seen(android.view.View view) {
        android.graphics.Rect area = new android.graphics.Rect();
        return view.isShown() && view.getGlobalVisibleRect(area) && !area.isEmpty();
    }

    /** Presses the back arrow of the screen's toolbar (its action bar) as a rider can: the screen closes. */
    protected static void pressBackArrow(Activity screen) {
        androidx.appcompat.widget.Toolbar toolbar = toolbarIn(screen.getWindow().getDecorView());
        java.util.ArrayList<android.view.View> arrow = new java.util.ArrayList<>();
        if (toolbar != null && toolbar.getNavigationContentDescription() != null) {
            toolbar.findViewsWithText(arrow, toolbar.getNavigationContentDescription(), android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        if (arrow.size() != 1) {
            fail("no back arrow on " + screen.getClass().getSimpleName());
        }
        click(arrow.get(0));
        if (!screen.isFinishing()) {
            fail("the back arrow left " + screen.getClass().getSimpleName() + " open");
        }
    }

    private static androidx.appcompat.widget.Toolbar toolbarIn(android.view.View view) {
        if (view instanceof androidx.appcompat.widget.Toolbar) {
            return (androidx.appcompat.widget.Toolbar) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            androidx.appcompat.widget.Toolbar found = toolbarIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown text view under the view whose text is this one, or null. */
    protected static android.widget.TextView shownText(android.view.View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = shownText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the server's heartbeat reports for the rider now. */
    protected via.rider.frontend.response.HeartBeatResponse heartBeat(AuthCredentials rider) {
        AtomicReference<via.rider.frontend.response.HeartBeatResponse> beat = new AtomicReference<>();
        new via.rider.frontend.request.HeartBeatRequest(rider, rider.getId(), java.util.Collections.emptyList(), clientInfo, null, null,
                false, 10000L, beat::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the heartbeat", () -> beat.get() != null);
        return beat.get();
    }

    /** Books a ride from Georgstraße to Königstraße, as the proposal sheet does; the booking's answer. */
    protected AcceptProposalResponse bookedRide(AuthCredentials rider) {
        return bookedRide(rider, via.rider.frontend.entity.ride.ProposalType.IMMEDIATE);
    }

    /** The same ride booked as the server's proposal of that type (PENDING: the server first searches a driver). */
    protected AcceptProposalResponse bookedRide(AuthCredentials rider, via.rider.frontend.entity.ride.ProposalType type) {
        RideRequest request = new RideRequest(rider.getId(),
                new EnteredLocation(new LatLng(52.3745, 9.7386), "Georgstraße 10", "Georgstraße 10", false),
                new EnteredLocation(new LatLng(52.3780, 9.7475), "Königstraße 7", "Königstraße 7", false),
                1, null, null, null, null);
        AtomicReference<ProposalResponse> proposals = new AtomicReference<>();
        new GetProposalsRequest(rider, rider.getId(), request, null, clientInfo, false, false, null,
                false, true, false, false, false, false, proposals::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("proposals", () -> proposals.get() != null);
        AtomicReference<AcceptProposalResponse> accepted = new AtomicReference<>();
        Long proposalId = proposals.get().getProposals().stream().filter(container -> container.getProposalType() == type)
                .findFirst().orElseThrow(AssertionError::new).getProposal().getProposalId();
        new AcceptProposalRequest(rider, null, proposalId, null, clientInfo, null, null, null,
                accepted::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the booking", () -> accepted.get() != null);
        return accepted.get();
    }
}
