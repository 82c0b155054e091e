package via.rider.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.StandInMap;
import via.rider.activities.HomeActivity;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.statemachine.State;

/** The booking jobs on the map screen (MapActivityNew and the ride state machine): jobs 10-13, on a phone-sized screen. */
@Config(qualifiers = "w411dp-h891dp")
public class MapJobsTest extends AppTestBase {

    /** A signed-in rider starts the app: the splash finds the city at the device's location and opens the map. */
    private MapActivityNew openMap(String email) {
        signedInRider(email);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        return Robolectric.buildActivity(MapActivityNew.class, nextStartedActivity(MapActivityNew.class)).setup().get();
    }

    private static State<?> state() {
        return RiderStateMachine.getInstance().getState();
    }

    private static IdleStatePayload idlePayload() {
        return (IdleStatePayload) state().getPayload();
    }

    /** The pickup is set where the app put it, its address found and the map knows whether it is in the service area. */
    private static void waitForPickup() {
        waitUntil("the pickup's address", () -> state() instanceof SetOriginState
                && idlePayload().getCorePayload().getOriginAddress() != null && idlePayload().isInZone());
    }

    @Test
    public void job10_mapShowsServiceAreaAndPickupAtDevice() {
        openMap("map-start@rider.example");

        waitForPickup();
        CorePayload core = idlePayload().getCorePayload();
        assertEquals(52.3759, core.getOriginLatLng().getLat(), 1e-6);
        assertEquals(9.7320, core.getOriginLatLng().getLng(), 1e-6);
        assertEquals("Lange Laube 22", core.getOriginAddress().getDefaultAddress());
        boolean serviceAreaDrawn = false;
        for (StandInMap.Shape shape : StandInMap.current.shapes) {
            if (shape.kind.equals("addPolyline")) {
                // the stand-in's service area: the box round its addresses, closed
                List<?> points = (List<?>) shape.properties.get("Points");
                com.google.android.gms.maps.model.LatLng corner = (com.google.android.gms.maps.model.LatLng) points.get(0);
                serviceAreaDrawn |= points.size() == 5 && Math.abs(corner.latitude - 52.351) < 1e-6 && Math.abs(corner.longitude - 9.691) < 1e-6;
            }
        }
        assertTrue(serviceAreaDrawn);
    }

    /**
     * Job 11: the pickup's box opens the pickup search, whose Set location puts the pin on the map: dragged there, the panel's
     * Set pickup confirms it. The dropoff's box opens the dropoff search, where the destination typed lists the stand-in's
     * suggestion.
     */
    @Test
    public void job11_pickupSetOnTheMapAndDestinationSearched() {
        MapActivityNew map = openMap("pin-and-search@rider.example");
        waitForPickup();
        // one Set button for the step being set (here the sheet's Set pickup), none of the legacy bar's
        assertFalse(seen(map.findViewById(R.id.btnSetPickup)) || seen(map.findViewById(R.id.btnSetDropoff)));

        click(map.findViewById(R.id.rlReadOnlyOriginAddress));
        setOnMap(map, new com.google.android.gms.maps.model.LatLng(52.3757, 9.7390));
        waitUntil("the dragged pickup's address", () -> state().getClass() == SetOnMapOriginState.class
                && idlePayload().getCorePayload().getOriginAddress() != null
                && "Bahnhofstraße 5".equals(idlePayload().getCorePayload().getOriginAddress().getDefaultAddress()));
        // and on the map, the panel's
        assertFalse(seen(map.findViewById(R.id.btnSetPickup)) || seen(map.findViewById(R.id.btnSetDropoff)));
        pressPanelButton(map, "Set pickup");
        View dropoff = map.findViewById(R.id.rlReadOnlyDestinationAddress);
        waitUntil("the dropoff step", () -> state() instanceof SetDestinationState && dropoff.isShown());
        assertEquals("Bahnhofstraße 5", idlePayload().getCorePayload().getOriginAddress().getDefaultAddress());

        click(dropoff);
        TextView field = map.findViewById(R.id.etDestinationAddress);
        waitUntil("the dropoff field", field::isShown);
        type(field, "Königstraße");
        RecyclerView suggestions = map.findViewById(R.id.rvAddressSuggestions);
        waitUntil("the suggestion", () -> suggestions.getAdapter().getItemCount() == 2);
        // the row the list shows for the suggestion
        waitUntil("the suggestion's row", () -> suggestions.findViewHolderForAdapterPosition(1) != null
                && suggestions.findViewHolderForAdapterPosition(1).itemView.isShown());
        View row = suggestions.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(texts(row), texts(row).contains("Königstraße 7, 30175 Hannover"));
    }

    /** Job 10: after the rider dragged the map away, the my-location button brings the map and the pickup back to the device. */
    @Test
    public void job10_myLocationButtonAfterDrag() {
        MapActivityNew map = openMap("my-location@rider.example");
        waitForPickup();
        StandInMap.current.drag(new com.google.android.gms.maps.model.LatLng(52.3757, 9.7390));
        waitUntil("the dragged pickup's address", () -> state() instanceof SetOriginState
                && idlePayload().getCorePayload().getOriginAddress() != null
                && "Bahnhofstraße 5".equals(idlePayload().getCorePayload().getOriginAddress().getDefaultAddress()));

        click(map.findViewById(R.id.myLocationButton));
        waitUntil("the pickup back at the device", () -> state() instanceof SetOriginState
                && idlePayload().getCorePayload().getOriginAddress() != null
                && "Lange Laube 22".equals(idlePayload().getCorePayload().getOriginAddress().getDefaultAddress()));
        assertEquals(52.3759, StandInMap.current.camera.target.latitude, 1e-6);
        assertEquals(9.7320, StandInMap.current.camera.target.longitude, 1e-6);
    }

    /** The state machine's idle dialogs: Back at the start asks whether to exit, and No keeps the map; the my-location
     *  button with location services off asks to turn them on, and Cancel drops the prompt. */
    @Test
    public void job10_exitAndLocationDialogs() {
        MapActivityNew map = openMap("idle-dialogs@rider.example");
        waitForPickup();
        State<?> before = state();
        map.onBackPressed();
        click(shownDialog(map.getString(R.string.wish_to_exit)).getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        waitUntil("the dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before.getClass(), state().getClass());
        assertEquals(((IdleStatePayload) before.getPayload()).getCorePayload().getOriginAddress(), idlePayload().getCorePayload().getOriginAddress());
        assertEquals(null, idlePayload().getCorePayload().getAlertDialogPayload());
        assertTrue(!map.isFinishing());

        shadowOf((android.location.LocationManager) map.getSystemService(android.content.Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(map.findViewById(R.id.myLocationButton));
        click(shownDialog(map.getString(R.string.please_enable_location)).getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        waitUntil("the prompt gone", () -> !ShadowDialog.getLatestDialog().isShowing() && idlePayload().getCorePayload().getAlertDialogPayload() == null);
    }

    private static AlertDialog shownDialog(String text) {
        waitUntil("the dialog: " + text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String texts(android.view.View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + ";";
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
