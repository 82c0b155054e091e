/*
 * Shows a Google Street View panorama of a ride's pickup point, turned toward a heading, with the
 * pickup address above it. onCreate reads an OpenStreetViewEvent from the intent for the ride id,
 * address, position and heading, then requests the panorama asynchronously;
 * onStreetViewPanoramaReady places it and hides the progress view. Between onStart and onStop a
 * self-rescheduling task sends a heart beat every 3000 ms with the current location and stored
 * credentials. The responses keep the address current while the ride is ACCEPTED and close the
 * screen for other statuses, while missing credentials or auth errors stop the heart beats and
 * lead to login handling.
 */
package via.rider.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.mparticle.MParticle;

import hannover.rider.R;

import via.rider.components.CustomTextView;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.model.Bearing;
import via.rider.repository.RideProposalRepository;
import via.rider.util.login.LoginNavigator;
import via.rider.util.LocationUtils2;
import via.rider.util.LocationProvider;
import via.rider.util.LocationProvider.LocationCallback;
import via.statemachine.utils.ActionCallback;

public class StreetViewActivity extends ToolbarActivity implements OnStreetViewPanoramaReadyCallback {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(StreetViewActivity.class);
    private CustomTextView pickupAddressText;
    private LatLng pickupLatLng;
    /**
     * Panorama bearing in degrees, which stays 0.0 when the event gives neither a heading nor a
     * recognised corner.
     */
    private double heading;
    private View progressView;

    /**
     * Guards startHeartBeat so that a repeated start without a stop does not launch a second loop.
     */
    private boolean heartBeatRunning = false;
    /**
     * Replaced on every run of heartBeatTask. The latest handler holds the only pending post, so
     * clearing it in stopHeartBeat ends the loop.
     */
    private Handler heartBeatHandler;
    /**
     * Taken from the event first and overwritten by heart beat responses. It is only read when
     * logging the close event in finish.
     */
    private Long rideId;

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.streetview_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }


    /**
     * Heart beats run only while the activity is started, so they pause when the screen is no
     * longer visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startHeartBeat();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopHeartBeat();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressView = findViewById(R.id.progress_layout);
        pickupAddressText = findViewById(R.id.tvPickupAddress);
        Intent intent = getIntent();
        if (intent != null && getIntent().hasExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG")) {
            OpenStreetViewEvent openStreetViewEvent = getIntent().getParcelableExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG");
            // Sends one heart beat right away on creation, apart from the loop that onStart
            // begins.
            sendHeartBeat();
            if (openStreetViewEvent != null) {
                rideId = openStreetViewEvent.getRideId();
                showPickupAddress(openStreetViewEvent);
                if (openStreetViewEvent.getPickupLocation() != null) {
                    pickupLatLng = LocationUtils2.toGoogleLatLng(openStreetViewEvent.getPickupLocation());
                }
                // The heading is chosen in order: an explicit heading, then a corner name that
                // matches a Bearing constant, giving that constant's value. The name is checked
                // with Bearing.contains first because valueOf throws IllegalArgumentException for
                // an unknown name. An unmatched corner leaves the heading at its current value.
                if (openStreetViewEvent.getHeading() != null) {
                    heading = openStreetViewEvent.getHeading();
                    LOGGER.debug("GSV_DEBUG, heading = " + heading);
                } else if(!TextUtils.isEmpty(openStreetViewEvent.getCorner())) {
                    String cornerValue = openStreetViewEvent.getCorner();
                    Bearing corner = Bearing.contains(cornerValue) ?
                            Bearing.valueOf(cornerValue)
                            : null;
                    if (corner != null) {
                        heading = corner.getValue();
                        LOGGER.debug("GSV_DEBUG, "+ corner.name() +" = " + heading);
                    } else {
                        LOGGER.debug("GSV_DEBUG, bearing is null, " + heading);
                    }
                } else {
                    LOGGER.debug("GSV_DEBUG, no corner value");
                }
            }
        } else {
            LOGGER.debug("Intent is empty");
        }
        // The fragment must be declared in streetview_activity under this id, since the cast
        // result is used without a null check.
        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.streetViewPanorama);
        // The progress view stays up until the panorama reports a change or turns out to have no
        // position to show.
        progressView.setVisibility(View.VISIBLE);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);
    }

    private void showPickupAddress(OpenStreetViewEvent openStreetViewEvent) {
        if (!TextUtils.isEmpty(openStreetViewEvent.getPickupAddress())) {
            pickupAddressText.setText(openStreetViewEvent.getPickupAddress());
        }
    }

    @Override
    public void onStreetViewPanoramaReady(final StreetViewPanorama panorama) {
        LOGGER.debug("GSV_DEBUG, onStreetViewPanoramaReady");
        // The position is set first, and the bearing is applied only after the panorama reports a
        // loaded location for it.
        if (pickupLatLng != null) {
            LOGGER.debug("GSV_DEBUG, setPosition: " + pickupLatLng);
            panorama.setPosition(pickupLatLng);
            final StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera.Builder().
                    bearing((float) heading)
                    .build();
            panorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
                @Override
                public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) {
                    if (location != null) {
                        // The listener unregisters itself so the camera turn happens once, and
                        // later changes such as the user panning keep their own view.
                        panorama.setOnStreetViewPanoramaChangeListener(null);
                        LOGGER.debug("GSV_DEBUG, animate,  bearing = " + heading);
                        // A duration of 0 snaps straight to the bearing without animating.
                        panorama.animateTo(camera, 0);

                    } else {
                        LOGGER.debug("GSV_DEBUG, panorama is null");
                    }
                    // Hidden on every change callback, including one with a null location, so the
                    // spinner does not stay up when no panorama is found.
                    progressView.setVisibility(View.GONE);
                }
            });
        } else {
            // With no pickup position nothing is placed, and only the spinner is removed.
            LOGGER.debug("GSV_DEBUG, pickupLocation is null");
            progressView.setVisibility(View.GONE);
        }
    }


    /**
     * Requests a location, then looks up credentials, then sends the heart beat request, with each
     * step running in the previous step's callback. Missing credentials stop the loop in
     * withCredentials before any request is sent.
     */
    private void sendHeartBeat() {
        LOGGER.debug("sendHeartBeat()");
        LocationProvider.getInstance().requestLocation(new LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                withCredentials(new ActionCallback<AuthCredentials>() {
                    @Override
                    public void call(AuthCredentials credentials) {
                        HeartBeatManager.getInstance().sendHeartBeat(
                                StreetViewActivity.this,
                                credentials,
                                true,
                                getCityId(),
                                location,
                                null,
                                false,
                                new RequestFailureInvestigation(StreetViewActivity.class, "sendHeartBeat"),
                                new ResponseListener<HeartBeatResponse>() {
                                    @Override
                                    public void onResponse(HeartBeatResponse hbResponse) {
                                        LOGGER.debug("HB Response: " + hbResponse);
                                        RideDetails rideDetails = hbResponse.getCurrentRideDetails();
                                        // The response is acted on only for a current ride whose
                                        // pickup has a location; a response with no such ride
                                        // leaves the screen as it is.
                                        if (rideDetails != null && rideDetails.getRideInfo() != null && rideDetails.getRideInfo().getPickup() != null
                                                && rideDetails.getRideInfo().getPickup().getLocation() != null) {
                                            RideStatus rideStatus = null;
                                            LOGGER.debug("Ride status = " + rideStatus);
                                            rideId = rideDetails.getRideId();
                                            rideStatus = rideDetails.getRideStatus();
                                            UserVisibleLocation pickUp = rideDetails.getRideInfo().getPickup().getLocation();

                                            // ACCEPTED keeps the screen open and refreshes the
                                            // address with the pickup's short description, while
                                            // any other status closes it.
                                            if (rideStatus.equals(RideStatus.ACCEPTED)) {
                                                pickupAddressText.setText(pickUp.getShortDescription());

                                            } else {
                                                LOGGER.debug("Finish Street View activity");
                                                finish();
                                            }
                                        }
                                    }
                                },
                                new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(APIError error) {
                                        LOGGER.debug("HB Error: " + error);

                                        // Rethrow to dispatch on the concrete error type
                                        try {
                                            // Throwing the error into this try lets the catch
                                            // clauses pick a branch by its runtime type, tried
                                            // from top to bottom. Any other APIError falls to the
                                            // last clause and shows the general server error
                                            // toast.
                                            throw error;
                                        }
                                        catch (AuthError authError2) {
                                            // On an auth failure, the stored ride proposal is
                                            // dropped and heart beats stop before the error
                                            // handler runs, so no further requests go out with the
                                            // rejected credentials.
                                            RideProposalRepository proposalRepository=new RideProposalRepository(StreetViewActivity.this);
                                            proposalRepository.drop();
                                            stopHeartBeat();
                                            AuthErrorHandler.handle(StreetViewActivity.this, authError2);
                                        } catch (UnsupportedAppVersion unsupportedAppVersion) {
                                            LOGGER.error("SearchingForDriverActivity.OnHeartBeatError UnsupportedAppVersion: " + unsupportedAppVersion.getMessage());
                                        } catch (TException tException) {
                                            LOGGER.error("SearchingForDriverActivity.OnHeartBeatError TException: " + tException.getMessage());
                                        } catch (APIError baseException) {
                                            Toast.makeText(getBaseContext(), StreetViewActivity.this.getString(R.string.error_server_short), Toast.LENGTH_LONG).show();

                                            LOGGER.error("SearchingForDriverActivity.OnHeartBeatError APIError: " + baseException.getClass().toString() + ": " + baseException.getMessage());
                                        }
                                    }
                                }
                        );
                    }
                });
            }
        });

    }

    /**
     * Runs the first beat at once in the caller and then sets the flag; after that, the task
     * reschedules itself.
     */
    private void startHeartBeat() {
        LOGGER.debug("startHeartBeat() mHeartbeatsRunning=" + heartBeatRunning);
        if (!heartBeatRunning) {
            heartBeatTask.run();
            heartBeatRunning = true;
        }
    }

    private Runnable heartBeatTask = new Runnable() {
        @Override
        public void run() {
            LOGGER.debug("mHeartBeat.run()");
            // Once the activity is finishing, the task neither sends nor reschedules, which ends
            // the loop even if stopHeartBeat is never called.
            if (!isFinishing()) {
                sendHeartBeat();
                heartBeatHandler = new Handler();
                // Each run sends one beat and posts the next run 3000 ms later on a newly created
                // handler.
                heartBeatHandler.postDelayed(this, 3000);
            }
        }
    };

    private void stopHeartBeat() {
        LOGGER.debug("stopHeartBeat");
        // Resetting the flag lets the next onStart restart the loop.
        heartBeatRunning = false;
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Calls onSuccess right away with the stored credentials when present. Otherwise it stops
     * heart beats and opens the login screen, and the callback is never called.
     */
    private void withCredentials(final ActionCallback<AuthCredentials> onSuccess) {
        Optional<AuthCredentials> accredentialsOpt = credentialsRepository.getCredentials();
        if (accredentialsOpt.isPresent()) {
            onSuccess.call(accredentialsOpt.get());

        } else {
            LOGGER.debug(String.format("auth credentials not found"));
            stopHeartBeat();
            LoginNavigator.navigateToLogin(this);
        }
    }

    @Override
    public void finish() {
    if(rideId!=null){
        AnalyticsLogger.logCustomProperty("boarding_pass_gsv_close", "ride_id", String.valueOf(rideId), MParticle.EventType.Other);
    }
    else{
        AnalyticsLogger.logCustomEvent("boarding_pass_gsv_close", MParticle.EventType.Other);
    }

        super.finish();
    }
}
