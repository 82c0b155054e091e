package via.rider.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.StandInMap;
import via.rider.activities.HomeActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.RideRepository;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.interfaces.IdleStateInterface;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.payload.IdleStatePayload;
import via.statemachine.State;

/** The booked ride on the map screen once a driver has it: tracking it, boarding, cancelling, passengers, calling the driver. */
public class InRideJobsTest extends AppTestBase {

    /** Books a ride from Georgstraße to Königstraße as the proposal sheet does, keeping its id as the app does; the ride's id. */
    private long rideKeptByTheApp(AuthCredentials rider) {
        long rideId = bookedRide(rider).getRideDetails().getRideId();
        new RideRepository(RuntimeEnvironment.getApplication()).save(rideId);
        return rideId;
    }

    private ActivityController<MapActivityNew> mapScreen;

    /** The map screen goes with its test (its view model leaves the app's event bus). */
    @After
    public void closeMap() {
        if (mapScreen != null) {
            mapScreen.pause().stop().destroy();
        }
    }

    /** The map screen of a rider whose ride a driver has accepted, once its heartbeat has shown the accepted ride. */
    private MapActivityNew mapWithAcceptedRide() {
        return mapWithAcceptedRide(new Intent(RuntimeEnvironment.getApplication(), MapActivityNew.class));
    }

    /** The same, opened by the app's start as the launcher opens it (the start stores the server's feature toggles). */
    private MapActivityNew mapFromStartWithAcceptedRide() {
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return mapWithAcceptedRide(nextStartedActivity(MapActivityNew.class));
    }

    private MapActivityNew mapWithAcceptedRide(Intent intent) {
        mapScreen = Robolectric.buildActivity(MapActivityNew.class, intent).setup();
        MapActivityNew map = mapScreen.get();
        waitUntil("the accepted state", () -> state() instanceof AcceptedState);
        waitUntil("the accepted ride's sheet", () -> map.findViewById(R.id.accepted_proposal_layout).isShown());
        // the sheet may start folded to the van: the rider opens it with its handle to see the ride's actions
        via.rider.components.map.AcceptedProposalView sheet = map.findViewById(R.id.accepted_proposal_layout);
        if (!sheet.isDrawerExpanded()) {
            click(map.findViewById(R.id.flBottomSheetStateButton));
        }
        waitUntil("the open sheet", sheet::isDrawerExpanded);
        return map;
    }

    private static Object state() {
        return RiderStateMachine.getInstance().getState();
    }

    /** The texts of the shown text views under the view. */
    private static List<String> shownTexts(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static void clickYesInDialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Job 21: the accepted ride's sheet shows its driver and van, the van is on the map; once the rider is picked up the ride is
     * boarded, and the boarded screen shows the server's strings for the ride.
     */
    @Test
    public void job21_acceptedRideIsTrackedUntilBoarded() {
        AuthCredentials rider = signedInRider("track@rider.example");
        rideKeptByTheApp(rider);

        MapActivityNew map = mapWithAcceptedRide();

        View sheet = map.findViewById(R.id.accepted_proposal_layout);
        waitUntil("the driver on the sheet", () -> shownTexts(sheet, new ArrayList<>()).stream().anyMatch(text -> text.contains("Sam")));
        List<String> shown = shownTexts(sheet, new ArrayList<>());
        assertTrue("the van's plate on the sheet: " + shown, shown.contains("H-RS 70"));
        // the card's title row reads the server's title for the accepted ride
        assertTrue("the card's title: " + shown, shown.contains("Your van comes to Georgstraße 10"));
        LatLng van = heartBeat(rider).getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getLatlng();
        assertTrue("a marker where the server has the van", StandInMap.current.markers().stream().anyMatch(marker -> {
            com.google.android.gms.maps.model.LatLng at = (com.google.android.gms.maps.model.LatLng) marker.properties.get("Position");
            return Math.abs(at.latitude - van.getLat()) < 0.001 && Math.abs(at.longitude - van.getLng()) < 0.001;
        }));

        server().pickUpCurrentRide(rider.getId());
        waitUntil("the boarded state", () -> state() instanceof BoardedState);
        // the boarded screen: the server's title for the ride and its dropoff ETA
        TextView title = map.findViewById(R.id.tvInRideTitle);
        waitUntil("the boarded screen's title", () -> title.isShown() && "Enjoy the ride to Königstraße 7".contentEquals(title.getText()));
        assertTrue(((TextView) map.findViewById(R.id.tvInRideSubtitle)).getText().toString().endsWith(" min"));
        waitUntil("the accepted card to go", () -> !sheet.isShown());
        // the boarded heartbeats move the ride's markers and its route instead of adding more
        int markers = StandInMap.current.markers().size();
        long lines = StandInMap.current.shapes.stream().filter(shape -> shape.kind.equals("addPolyline")).count();
        waitForMoreLogs("HB_RIDE_STATUS, onRideStatusBoarded", 3);
        assertEquals(markers, StandInMap.current.markers().size());
        assertEquals(lines, StandInMap.current.shapes.stream().filter(shape -> shape.kind.equals("addPolyline")).count());
        // one pin at the ride's pickup (not faded) and one at its dropoff, one van and one line of the ride
        via.rider.frontend.entity.ride.RideInfo ride = heartBeat(rider).getCurrentRideDetails().getRideInfo();
        com.google.android.gms.maps.model.LatLng pickup = ride.getPickup().getLocation().getLatlng().getGoogleStyleLatLng();
        com.google.android.gms.maps.model.LatLng dropoff = ride.getDropoff().getLocation().getLatlng().getGoogleStyleLatLng();
        com.google.android.gms.maps.model.LatLng vanNow = ride.getVanInfo().getCurrentLocation().getLatlng().getGoogleStyleLatLng();
        List<StandInMap.Shape> atPickup = StandInMap.current.markers().stream().filter(m -> pickup.equals(m.properties.get("Position"))).collect(Collectors.toList());
        assertEquals(1, atPickup.size());
        assertEquals(1f, atPickup.get(0).properties.get("Alpha"));
        assertEquals(1, StandInMap.current.markers().stream().filter(m -> dropoff.equals(m.properties.get("Position"))).count());
        assertEquals(1, StandInMap.current.markers().stream().map(m -> (com.google.android.gms.maps.model.LatLng) m.properties.get("Position"))
                .filter(at -> !at.equals(pickup) && !at.equals(dropoff) && Math.abs(at.latitude - vanNow.latitude) < 0.001 && Math.abs(at.longitude - vanNow.longitude) < 0.001).count());
        assertEquals(1, StandInMap.current.shapes.stream().filter(shape -> shape.kind.equals("addPolyline")).map(shape -> (List<?>) shape.properties.get("Points"))
                .filter(points -> points.get(0).equals(pickup) && points.get(points.size() - 1).equals(dropoff)).count());
    }

    /**
     * Job 23: cancelling the accepted ride asks for the cancellation terms, and yes cancels it on the server; the map is idle again,
     * Get help answers as on a fresh map and the pickup is at the rider's place again.
     */
    @Test
    public void job23_cancellingTheAcceptedRideCancelsItOnTheServer() {
        AuthCredentials rider = signedInRider("cancel@rider.example");
        long rideId = rideKeptByTheApp(rider);
        MapActivityNew map = mapWithAcceptedRide();

        click(map.findViewById(R.id.btnCancelRide));
        clickYesInDialog();

        waitUntil("the ride to be cancelled on the server", () -> "CANCELLED".equals(server().rideStatus(rider.getId(), rideId)));
        waitUntil("the map to be idle", () -> state() instanceof IdleStateInterface);
        waitUntil("the accepted card to go", () -> !map.findViewById(R.id.accepted_proposal_layout).isShown());
        // Get help, shown until the next heartbeat tells of no ride, answers as on a fresh map (no ride to chat about), and the
        // pickup is back at the rider's place
        View root = map.getWindow().getDecorView();
        View help = map.findViewById(R.id.tripSupportButton);
        if (help.isShown()) {
            click(help);
            waitUntil("the support menu", () -> shownText(root, "Call support") != null);
            assertNull(shownText(root, "Chat with support"));
        }
        waitUntil("the pickup at the rider's place", () -> state() instanceof SetOriginState && ((IdleStatePayload) ((State<?>) state()).getPayload())
                .getCorePayload().getOriginAddress() != null && "Lange Laube 22".equals(((IdleStatePayload) ((State<?>) state()).getPayload())
                .getCorePayload().getOriginAddress().getDefaultAddress()));
    }

    /** Job 22: the rider boards the accepted ride with the board button; the server has the ride boarded and so does the map. */
    @Test
    public void job22_boardButtonBoardsTheRide() {
        AuthCredentials rider = signedInRider("board@rider.example");
        long rideId = rideKeptByTheApp(rider);
        MapActivityNew map = mapWithAcceptedRide();

        View board = map.findViewById(R.id.btnBoardRide);
        waitUntil("the board button", board::isShown);
        click(board);

        waitUntil("the ride to be boarded on the server", () -> "BOARDED".equals(server().rideStatus(rider.getId(), rideId)));
        waitUntil("the boarded state", () -> state() instanceof BoardedState);
        waitUntil("the accepted card to go", () -> !map.findViewById(R.id.accepted_proposal_layout).isShown());
    }

    /** Job 25: calling the driver asks the server for the driver's masked number and dials it. */
    @Test
    public void job25_callingTheDriverDialsTheMaskedNumber() {
        AuthCredentials rider = signedInRider("call@rider.example");
        long rideId = rideKeptByTheApp(rider);
        MapActivityNew map = mapWithAcceptedRide();

        View sheet = map.findViewById(R.id.accepted_proposal_layout);
        waitUntil("a call driver button on the sheet", () -> shownViewWithClicks(sheet, R.id.callDriverView) != null);
        click(shownViewWithClicks(sheet, R.id.callDriverView));
        waitUntil("the driver's number", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));

        Intent dial;
        do {
            dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the dialer to be started", dial);
        } while (!Intent.ACTION_DIAL.equals(dial.getAction()) && !Intent.ACTION_CALL.equals(dial.getAction()));
        assertEquals("tel:" + String.format(java.util.Locale.ROOT, "+49511%07d", rideId), dial.getDataString());
    }

    /** The shown view with this id under the view that has a click listener, or null. */
    private static View shownViewWithClicks(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownViewWithClicks(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Job 24: on the accepted ride's card the rider adds passengers: the types sheet takes two more adults, the server's new price
     * is accepted and the server's ride has three passengers.
     */
    @Test
    public void job24_passengersAddedOnTheCardAfterBooking() {
        AuthCredentials rider = signedInRider("passengers@rider.example");
        rideKeptByTheApp(rider);
        MapActivityNew map = mapFromStartWithAcceptedRide();

        click(map.findViewById(R.id.llAcceptedTopTitleRow));
        View add = map.findViewById(R.id.ivAcceptedTopAddPassenger);
        waitUntil("the add passenger button", () -> add.isShown() && add.isEnabled());
        click(add);
        View root = map.getWindow().getDecorView();
        waitUntil("the passenger types", () -> shownTexts(root, new ArrayList<>()).contains("Adults"));
        ViewGroup adults = (ViewGroup) shownText(root, "Adults").getParent();
        click(adults.getChildAt(3));
        click(adults.getChildAt(3));
        click(shownText(root, map.getString(R.string.confirm)));
        waitUntil("the new price to be offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains("Change"));
        click(shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Change"));

        waitUntil("three passengers on the server's ride", () -> heartBeat(rider).getCurrentRideDetails().getRideInfo().getPassengers() == 3);
    }

    /**
     * Job 22 by code: the scan card asks for the camera, and the camera granted starts the scanner; the rider then types the
     * van's code instead: a wrong code is refused, and the right one typed next boards the ride on the server.
     */
    @Test
    public void job22_vanCodeTypedOnTheScanCardBoardsTheRide() {
        AuthCredentials rider = signedInRider("qr@rider.example");
        long rideId = rideKeptByTheApp(rider);
        MapActivityNew map = mapWithAcceptedRide();
        openScanner(map);

        View typeIt = map.findViewById(R.id.btnEnterManually);
        click(typeIt);
        EditText code = (EditText) ((ViewGroup) map.findViewById(R.id.inputCodeView)).getChildAt(0);
        waitUntil("the code field", code::isShown);
        String vanCode = heartBeat(rider).getCurrentRideDetails().getRideInfo().getVanInfo().getQrCode();
        type(code, vanCode.equals("999999") ? "999998" : "999999");
        clickYesInDialog();
        assertTrue("the field for the next try", code.isShown() && code.isEnabled() && code.length() == 0);
        type(code, vanCode);

        waitUntil("the ride to be boarded on the server", () -> "BOARDED".equals(server().rideStatus(rider.getId(), rideId)));
        waitUntil("the boarded state", () -> state() instanceof BoardedState);
    }

    /** Job 22: the scan popup's enter-manually page goes back to the scanner, whose close closes the popup, the card's scan row shown again. */
    @Test
    public void job22_scanPopupGoesBackAndCloses() {
        AuthCredentials rider = signedInRider("qrclose@rider.example");
        rideKeptByTheApp(rider);
        MapActivityNew map = mapWithAcceptedRide();
        openScanner(map);

        click(map.findViewById(R.id.btnEnterManually));
        click(map.findViewById(R.id.qrEnterManuallyView).findViewById(R.id.ivBack));
        View close = map.findViewById(R.id.qrScanView).findViewById(R.id.ivClose);
        waitUntil("the scanner again", close::isShown);
        click(close);
        waitUntil("the popup to close", () -> !close.isShown() && map.findViewById(R.id.flScanLayout).isShown());
    }

    /** The scan card's popup, from the card: it asks for the camera, and the camera granted starts the scanner. */
    private static void openScanner(MapActivityNew map) {
        View scan = map.findViewById(R.id.flScanLayout);
        waitUntil("the scan card", scan::isShown);
        click(scan);
        TextView result = map.findViewById(R.id.tvScanResult);
        View root = map.getWindow().getDecorView();
        String ask = map.getString(R.string.qr_scan_permission_button);
        // the first time the app tells why it needs the camera
        waitUntil("the scan popup", () -> shownText(root, ask) != null || (ShadowDialog.getLatestDialog() != null
                && shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), map.getString(R.string.continue_btn)) != null));
        if (shownText(root, ask) == null) {
            click(shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), map.getString(R.string.continue_btn)));
            waitUntil("the scan popup", () -> shownText(root, ask) != null);
        }
        assertEquals(map.getString(R.string.qr_scan_permission_required), result.getText().toString());
        click(shownText(root, ask));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        waitUntil("the scanner", () -> map.findViewById(R.id.lottieProgressBar).isShown() && result.getText().length() == 0);
    }

    /**
     * The camera's next preview frame (NV21) shows a QR code with this text, handed to the camera view as its engine hands
     * frames (the device here has no camera).
     */
    private static void cameraSees(MapActivityNew map, String text) throws Exception {
        int size = 240;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                nv21[y * size + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        com.otaliastudios.cameraview.frame.ByteBufferFrameManager frames = new com.otaliastudios.cameraview.frame.ByteBufferFrameManager(1, null);
        frames.setUp(android.graphics.ImageFormat.NV21, new com.otaliastudios.cameraview.size.Size(size, size),
                new com.otaliastudios.cameraview.engine.offset.Angles());
        com.otaliastudios.cameraview.CameraView camera = map.findViewById(R.id.cameraView);
        java.lang.reflect.Field callbacks = com.otaliastudios.cameraview.CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        Object engineCallbacks = callbacks.get(camera);
        java.lang.reflect.Method dispatch = engineCallbacks.getClass().getMethod("dispatchFrame", com.otaliastudios.cameraview.frame.Frame.class);
        dispatch.setAccessible(true);
        dispatch.invoke(engineCallbacks, frames.getFrame(nv21, System.currentTimeMillis()));
    }

    /** Job 22: a scanned code that isn't the van's shows the failure, whose Contact support opens the support centre for the scan. */
    @Test
    public void job22_failedScanContactsSupport() throws Exception {
        AuthCredentials rider = signedInRider("qrfail@rider.example");
        rideKeptByTheApp(rider);
        MapActivityNew map = mapFromStartWithAcceptedRide();
        openScanner(map);
        String vanCode = heartBeat(rider).getCurrentRideDetails().getRideInfo().getVanInfo().getQrCode();

        cameraSees(map, vanCode.equals("999999") ? "999998" : "999999");
        View contactSupport = map.findViewById(R.id.btnContactSupport);
        waitUntil("the scan's failure", contactSupport::isShown);
        click(contactSupport);

        Intent support = nextStartedActivity(SupportCenterActivity.class);
        assertEquals("qr_code", support.getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN"));
    }
}
