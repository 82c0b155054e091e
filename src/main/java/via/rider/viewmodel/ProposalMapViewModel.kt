/*
 * Drives the map shown while ride proposals are on screen. It reads marker options, coordinates
 * and addresses from the current trip state, renders proposal bubbles and pins into a
 * MarkersViewState, builds route polylines and posts camera updates as view actions. On each state
 * entry or payload change, onStateChanged first rebuilds the marker state, which records the
 * rendered pickup and dropoff bubble sizes in mutable fields. It then uses those sizes to fit the
 * camera to origin and pickup, or to origin and destination. Most queries go through the ifState
 * and ifInterface helpers with small function objects, each passing a fallback value for states of
 * another kind.
 */
package via.rider.viewmodel

import android.animation.ArgbEvaluator
import android.app.Application
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import hannover.rider.R
import kotlin.math.abs
import kotlin.math.tan
import mvvm.core.BypassState
import mvvm.core.StateFunctions
import mvvm.core.ViewAction
import via.rider.components.map.ProposalMarkerView
import via.rider.configurations.CustomIcon
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.infra.logging.ViaLogger
import via.rider.mapstate.MarkersViewState
import via.rider.model.MarkerType
import via.rider.model.ProposalZoomType
import via.rider.refactoring.components.CustomMapView.GeodesicLineAction
import via.rider.repository.SeasonalConfigRepository
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.interfaces.MarkersStateInterface
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.util.DrawableUtils
import via.rider.util.LocationUtils2
import via.rider.util.RouteUtils
import via.smvvm.dimensions.DimensionType
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener.StateChangeType
import java.util.ArrayList

/**
 * Keeps the last rendered bubble sizes between calls, so it must be used from one thread. The
 * camera helpers read those sizes and only see fresh values after buildMarkersViewState has run
 * for the same state.
 */
class ProposalMapViewModel(application: Application) : BaseViewModel<BaseRiderTripState<*>>(application) {

    /**
     * Screen size is read once when the view model is built, so a later rotation or resize keeps
     * the old pixel values.
     */
    private val screenWidth = application.resources.displayMetrics.widthPixels
    private val screenHeight = application.resources.displayMetrics.heightPixels
    /**
     * Half the width left after the side paddings, plus the bubble text padding. For example, on a
     * 1080 px screen with a 32 px padding and 16 px text padding this is (1080 - 64) / 2 + 16 =
     * 524. newCameraForRoute uses three quarters of it as a lower bound for the room it keeps for
     * bubbles.
     */
    private val maxBubbleWidth = (
        screenWidth
            - application.resources.getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2
        ) / 2 + application.resources.getDimensionPixelOffset(R.dimen.proposal_bubble_text_padding)

    /**
     * Pixel size of the last pickup bubble drawn by createMarker. Both values are reset to 0
     * whenever the plain pickup icon is requested, and newCameraForPickupRoute uses them as the
     * extra width and extra height to fit.
     */
    private var pickupMarkerWidth: Int = 0
    private var pickupMarkerHeight: Int = 0
    /**
     * Width of the last dropoff bubble, reset to 0 by getMarkerIcon for the plain dropoff icon.
     * The route camera fit takes the larger of this and the pickup width.
     */
    private var dropoffMarkerWidth: Int = 0
    /**
     * Holder for the marker view state. While it is null, onStateChanged builds no marker state,
     * so bubble sizes are not refreshed, although camera moves still run.
     */
    private var markersViewState: MutableLiveData<MarkersViewState>? = null

    /**
     * Must be called before the state changes that should update the map. A null argument turns
     * marker publishing off again.
     */
    fun setMarkersViewState(markersViewState: MutableLiveData<MarkersViewState>?) {
        this.markersViewState = markersViewState
    }

    /**
     * Returns the proposal address of the payload's origin, with an empty string as the fallback
     * outside a ProposalState.
     */
    fun getOriginAddressText(): String {
        return ifStateReturnOrElse(
            ProposalState::class.java,
            OriginAddressFunction,
            ""
        )
    }

    /**
     * Same as getOriginAddressText but for the destination address, again falling back to an empty
     * string.
     */
    fun getDestinationAddressText(): String {
        return ifStateReturnOrElse(
            ProposalState::class.java,
            DestinationAddressFunction,
            ""
        )
    }

    /**
     * Asks the current state, if it implements MarkersStateInterface, for its MarkerOptions of
     * this type; null is the fallback.
     */
    fun getMarkerOptions(markerType: MarkerType?): MarkerOptions? {
        return ifInterfaceReturnOrElse(MarkersStateInterface::class.java, MarkerByTypeFunction(markerType), null)
    }

    /**
     * Maps each marker type to one of the private location getters below. A null or unlisted type
     * gives null.
     */
    fun getLatLngFor(markerType: MarkerType?): LatLng? {
        var latLng: LatLng? = null
        when (markerType) {
            MarkerType.ORIGIN_MARKER -> latLng = originLatLng
            MarkerType.DESTINATION_MARKER -> latLng = destinationLatLng
            MarkerType.PICKUP_MARKER -> latLng = pickupProposalLatLng
            MarkerType.DROPOFF_MARKER -> latLng = dropoffProposalLatLng
            else -> {
            }
        }
        return latLng
    }

    /**
     * Adapter that lets getMarkerOptions pass the requested marker type into the interface lookup.
     */
    private class MarkerByTypeFunction(private val markerType: MarkerType?) :
        StateFunctions.InterfaceFunction<MarkersStateInterface<*>, MarkerOptions?> {
        override fun apply(castStateInterface: MarkersStateInterface<*>): MarkerOptions? {
            return castStateInterface.getMarker(markerType)
        }
    }

    /**
     * Origin position from an idle or proposal payload. A marker already placed on the map wins
     * over the payload's stored originLatLng, so a moved marker is reported where it now stands.
     * Any other payload type gives null.
     */
    private val originLatLng: LatLng?
        get() {
            var latLng: LatLng? = null
            val currentState = getCurrentState()
            if (currentState.payload is IdleStatePayload) {
                val idleStatePayload = currentState.payload as IdleStatePayload
                val marker = idleStatePayload.getMarker(MarkerType.ORIGIN_MARKER)

                latLng = if (marker != null) {
                    LocationUtils2.fromGoogleLatLng(marker.position)
                } else {
                    (currentState.payload as IdleStatePayload).originLatLng
                }
            } else if (currentState.payload is ProposalStatePayload) {
                val proposalStatePayload = currentState.payload as ProposalStatePayload
                val marker = proposalStatePayload.getMarker(MarkerType.ORIGIN_MARKER)

                latLng = if (marker != null) {
                    LocationUtils2.fromGoogleLatLng(marker.position)
                } else {
                    (currentState.payload as ProposalStatePayload).originLatLng
                }
            }
            return latLng
        }

    /**
     * Mirrors originLatLng for the destination marker and the payload's destinationLatLng. It
     * covers the same two payload types and gives null for the rest.
     */
    private val destinationLatLng: LatLng?
        get() {
            var latLng: LatLng? = null
            val currentState = getCurrentState()
            if (currentState.payload is IdleStatePayload) {
                val idleStatePayload = currentState.payload as IdleStatePayload
                val marker = idleStatePayload.getMarker(MarkerType.DESTINATION_MARKER)

                latLng = if (marker != null) {
                    LocationUtils2.fromGoogleLatLng(marker.position)
                } else {
                    (currentState.payload as IdleStatePayload).destinationLatLng
                }
            } else if (currentState.payload is ProposalStatePayload) {
                val proposalStatePayload = currentState.payload as ProposalStatePayload
                val marker = proposalStatePayload.getMarker(MarkerType.DESTINATION_MARKER)

                latLng = if (marker != null) {
                    LocationUtils2.fromGoogleLatLng(marker.position)
                } else {
                    (currentState.payload as ProposalStatePayload).destinationLatLng
                }
            }
            return latLng
        }

    /**
     * Pickup point of the selected proposal in a proposal payload, or null when no proposal is
     * selected or the payload is of another type.
     */
    private val pickupProposalLatLng: LatLng?
        get() {
            var latLng: LatLng? = null
            val currentState = getCurrentState()
            if (currentState.payload is ProposalStatePayload) {
                val proposalStatePayload: ProposalStatePayload = currentState.payload as ProposalStatePayload
                if (proposalStatePayload.selectedProposalContainer != null) {
                    latLng = proposalStatePayload.selectedProposalContainer.proposal.rideInfo.pickup.location.latlng
                }
            }
            return latLng
        }

    /**
     * Dropoff point of the selected proposal, following the same rules as pickupProposalLatLng.
     */
    private val dropoffProposalLatLng: LatLng?
        get() {
            var latLng: LatLng? = null
            val currentState = getCurrentState()
            if (currentState.payload is ProposalStatePayload) {
                val proposalStatePayload: ProposalStatePayload = currentState.payload as ProposalStatePayload
                if (proposalStatePayload.selectedProposalContainer != null) {
                    latLng = proposalStatePayload.selectedProposalContainer.proposal.rideInfo.dropoff.location.latlng
                }
            }
            return latLng
        }

    /**
     * Chooses a map icon per marker type. In a ProposalState it renders a text bubble through
     * createMarker; otherwise it uses the plain seasonal icon. The fallback icon argument is
     * evaluated before ifStateReturnOrElse runs, so getMarkerIcon has already zeroed the stored
     * sizes. A bubble render then overwrites them, which leaves zeros exactly when no bubble was
     * drawn.
     */
    private fun createProposalMarker(markerType: MarkerType?, proposalContainer: ProposalContainer?): BitmapDescriptor? {
        var markerBitmapDescriptor: BitmapDescriptor? = null
        // Without a proposal container the supplier counts as VIA, which selects the plain PICKUP
        // bubble style.
        val rideSupplier = proposalContainer?.rideSupplier ?: RideSupplier.VIA
        if (markerType != null) {
            when (markerType) {
                MarkerType.PICKUP_MARKER -> {
                    // Bubble text is the proposal's pickup description, falling back to the
                    // payload's origin address; the style depends on the ride supplier.
                    markerBitmapDescriptor = ifStateReturnOrElse(
                        ProposalState::class.java,
                        object : StateFunctions.StateFunction<ProposalState<*>, BitmapDescriptor> {
                            override fun apply(castState: ProposalState<*>?): BitmapDescriptor {
                                return createMarker(
                                    proposalContainer?.proposal?.rideInfo?.pickup?.location?.description
                                        ?: getOriginAddressText(),
                                    proposalContainer?.proposal?.rideInfo?.nearStartPointText,
                                    markerType,
                                    markerTypeFor(rideSupplier),
                                    rideSupplier
                                )
                            }
                        },
                        getMarkerIcon(CustomIcon.PICKUP_MARKER)
                    )
                }
                MarkerType.DROPOFF_MARKER -> {
                    // The dropoff bubble shows the dropoff description, or the destination address
                    // when that is missing.
                    markerBitmapDescriptor = ifStateReturnOrElse(
                        ProposalState::class.java,
                        object : StateFunctions.StateFunction<ProposalState<*>, BitmapDescriptor> {
                            override fun apply(castState: ProposalState<*>?): BitmapDescriptor {
                                return createMarker(
                                    proposalContainer?.proposal?.rideInfo?.dropoff?.location
                                        ?.description ?: getDestinationAddressText(),
                                    proposalContainer?.proposal?.rideInfo?.nearEndPointText,
                                    markerType,
                                    ProposalMarkerView.ProposalMarkerType.DROPOFF,
                                    rideSupplier
                                )
                            }
                        },
                        getMarkerIcon(CustomIcon.DROPOFF_MARKER)
                    )
                }
                MarkerType.DESTINATION_MARKER -> {
                    // The destination bubble uses the ride's destination description rather than
                    // the dropoff point, again falling back to the destination address.
                    markerBitmapDescriptor = ifStateReturnOrElse(
                        ProposalState::class.java,
                        object : StateFunctions.StateFunction<ProposalState<*>, BitmapDescriptor> {
                            override fun apply(castState: ProposalState<*>?): BitmapDescriptor {
                                return createMarker(
                                    proposalContainer?.proposal?.rideInfo?.destination?.description
                                        ?: getDestinationAddressText(),
                                    proposalContainer?.proposal?.rideInfo?.nearEndPointText,
                                    markerType,
                                    ProposalMarkerView.ProposalMarkerType.DESTINATION,
                                    rideSupplier
                                )
                            }
                        },
                        getMarkerIcon(CustomIcon.DESTINATION_PIN)
                    )
                }
                // The origin gets a bubble only when the payload zoom type is ORIGIN_DESTINATION.
                // In every other case, including non-proposal payloads where the zoom type is
                // null, it is a plain origin pin.
                MarkerType.ORIGIN_MARKER -> {
                    val proposalZoomType = if (currentState.statePayload as? ProposalStatePayload != null) (
                        currentState.statePayload as ProposalStatePayload
                    ).proposalZoomType else null

                    markerBitmapDescriptor = if (ProposalZoomType.ORIGIN_DESTINATION == proposalZoomType) {
                        ifStateReturnOrElse(
                            ProposalState::class.java,
                            object : StateFunctions.StateFunction<ProposalState<*>, BitmapDescriptor> {
                                override fun apply(castState: ProposalState<*>?): BitmapDescriptor {
                                    return createMarker(
                                        proposalContainer?.proposal?.rideInfo?.origin?.shortDescription
                                            ?: getOriginAddressText(),
                                        proposalContainer?.proposal?.rideInfo?.nearStartPointText,
                                        markerType,
                                        ProposalMarkerView.ProposalMarkerType.ORIGIN,
                                        rideSupplier
                                    )
                                }
                            },
                            getMarkerIcon(CustomIcon.ORIGIN_PIN)
                        )
                    } else {
                        getMarkerIcon(CustomIcon.ORIGIN_PIN)
                    }
                }
                else -> {
                }
            }
        }
        return markerBitmapDescriptor
    }

    /**
     * Loads the seasonal icon for the given key. Requesting the plain pickup or dropoff icon
     * clears that marker's stored size, so camera fitting does not reserve room for a bubble that
     * is not shown.
     */
    private fun getMarkerIcon(icon: CustomIcon): BitmapDescriptor {
        if (CustomIcon.PICKUP_MARKER == icon) {
            pickupMarkerWidth = 0
            pickupMarkerHeight = 0
        } else if (CustomIcon.DROPOFF_MARKER == icon) {
            dropoffMarkerWidth = 0
        }
        return DrawableUtils.getMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(icon))
    }

    /**
     * ST and PUBLIC_TRANSPORT suppliers get their own pickup bubble style; every other supplier
     * uses the generic PICKUP style.
     */
    private fun markerTypeFor(rideSupplier: RideSupplier): ProposalMarkerView.ProposalMarkerType {
        return when (rideSupplier) {
            RideSupplier.ST -> ProposalMarkerView.ProposalMarkerType.PICKUP_ST
            RideSupplier.PUBLIC_TRANSPORT -> ProposalMarkerView.ProposalMarkerType.PICKUP_PUBLIC_TRANSPORT
            else -> ProposalMarkerView.ProposalMarkerType.PICKUP
        }
    }

    /**
     * Draws a ProposalMarkerView into a bitmap and wraps it as a map icon. The bitmap's pixel size
     * is what the camera helpers later read from the size fields.
     */
    private fun createMarker(
        addressText: String,
        junctionDescription: String?,
        markerType: MarkerType?,
        proposalMarkerType: ProposalMarkerView.ProposalMarkerType,
        rideSupplier: RideSupplier
    ): BitmapDescriptor {
        val markerBitmap = ProposalMarkerView(
            getApplication<Application>(),
            addressText,
            junctionDescription,
            proposalMarkerType,
            rideSupplier
        ).bitmap
        // remember the bubble size so the camera bounds can leave room for it
        if (MarkerType.PICKUP_MARKER == markerType) {
            pickupMarkerWidth = markerBitmap.width
            pickupMarkerHeight = markerBitmap.height
        } else if (MarkerType.DROPOFF_MARKER == markerType) {
            dropoffMarkerWidth = markerBitmap.width
            markerBitmap.height
        }
        return BitmapDescriptorFactory.fromBitmap(markerBitmap)
    }

    /**
     * Builds a fresh snapshot with icon, options, position and visibility for every MarkerType
     * value. A type the state does not provide ends up with null entries and false visibility.
     */
    private fun buildMarkersViewState(proposalContainer: ProposalContainer?): MarkersViewState {
        val markersViewState = MarkersViewState()
        // Icons are created first on each pass, so the bubble-size fields are current before
        // anything else reads them.
        for (markerType in MarkerType.values()) {
            markersViewState.setDescriptor(markerType, createProposalMarker(markerType, proposalContainer))
            markersViewState.setMarkerOptions(markerType, getMarkerOptions(markerType))
            markersViewState.setLatLng(markerType, LocationUtils2.toGoogleLatLng(getLatLngFor(markerType)))
            markersViewState.setVisible(markerType, isMarkerVisible(markerType))
        }
        return markersViewState
    }

    /**
     * Screen height minus the top and bottom map padding reported by the state. Each padding
     * counts as 0 when the state does not implement MarkersStateInterface.
     */
    private val mapVerticalSpace: Int
        get() = screenHeight -
                ifInterfaceReturnOrElse(MarkersStateInterface::class.java, BottomPaddingFunction, 0) -
            ifInterfaceReturnOrElse(MarkersStateInterface::class.java, TopPaddingFunction, 0)

    /**
     * Returns a square side length for the camera fit, or 0 to mean "fit with padding only".
     * Obtuse headings are mirrored first, so 150° is treated like 30°. Example: heading 30°,
     * height 1600, divideHeight, extraWidth 600, screen 1080. Then bbb = 800 × 0.577 = 461, and
     * 540 - 461 = 79 is below 300, so mapWidth = min(480, 1600) = 480. Since 480 / 0.577 = 831
     * exceeds 480, it returns 480 × 0.577 = 277.
     */
    private fun computeFittedWidth(heading: Double, availableForMapHeight: Int, extraWidth: Int, divideHeight: Boolean): Int {
        val tan = if (abs(heading) > 90) {
            // mirror obtuse headings so the angle stays below 90 degrees and tan stays positive
            tan(Math.toRadians((180 - abs(heading))))
        } else {
            tan(Math.toRadians(abs(heading)))
        }
        val height = availableForMapHeight.toDouble()
        val bbb = ((if (divideHeight) height / 2 else height) * tan).toInt()
        var mapWidth = 0

        // Only when half the screen minus the route's horizontal reach is too narrow for half the
        // extra width does the fit need a smaller square. Otherwise the method returns 0.
        if (screenWidth / 2 - bbb < extraWidth / 2) {
            mapWidth = Math.min(screenWidth - extraWidth, availableForMapHeight)
            val abc = (mapWidth / tan).toInt()

            if (abc > mapWidth) {
                mapWidth = (mapWidth * tan).toInt()
            }
        }
        return mapWidth
    }

    /**
     * Centers on a single point at a fixed zoom of 17. onStateChanged uses it when only the pickup
     * marker is shown.
     */
    private fun newCameraForLocation(location: com.google.android.gms.maps.model.LatLng): CameraUpdate {
        return CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .target(location)
                .zoom(17f)
                .build()
        )
    }

    /**
     * Fits origin and destination into view. maxMarkerBubbleWidth is the larger of three quarters
     * of maxBubbleWidth and the recorded bubble widths (about 393 px in the maxBubbleWidth
     * example). computeFittedWidth then decides between a sized square and a padding-only fit.
     */
    private fun newCameraForRoute(
        originLocation: com.google.android.gms.maps.model.LatLng,
        destinationLocation: com.google.android.gms.maps.model.LatLng
    ): CameraUpdate {

        val heading = SphericalUtil.computeHeading(originLocation, destinationLocation)

        val maxMarkerBubbleWidth =
            Math.max((maxBubbleWidth * 0.75f).toInt(), Math.max(pickupMarkerWidth, dropoffMarkerWidth))
        // True when the heading lies within 60° of north or south, so the route runs mostly
        // vertically. Only then is the spacer padding applied.
        val itBelongsTo180DegreesRange = abs(heading) <= 60 || abs(heading) >= 120
        val offset =
            if (itBelongsTo180DegreesRange) getApplication<Application>().resources.getDimensionPixelOffset(R.dimen.spacer_48) else 0

        val containerSize = computeFittedWidth(heading, mapVerticalSpace, maxMarkerBubbleWidth, true)
        val padding = getApplication<Application>().resources.getDimensionPixelOffset(
            R.dimen.proposal_rv_top_view_margin
        )
        val bounds = LatLngBounds.Builder()
            .include(originLocation)
            .include(destinationLocation)
            .build()
        logger.error("offset = $offset boundsSize = $containerSize")
        // A zero size selects the padding-only bounds update. Otherwise the bounds are fitted into
        // a containerSize × containerSize box with the top-margin padding.
        return if (containerSize == 0) {
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                offset
            )
        } else {
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                containerSize,
                containerSize,
                padding
            )
        }
    }

    /**
     * Fits origin and pickup. middleDestination is the pickup reflected through the origin, found
     * by going the same distance and heading from pickup to origin once more. Adding it to the
     * bounds puts the origin at the center. Example: origin (0, 0), pickup (0.001, 0.0002) gives a
     * reflection of about (-0.001, -0.0002).
     */
    private fun newCameraForPickupRoute(
        originLocation: com.google.android.gms.maps.model.LatLng,
        pickupLocation: com.google.android.gms.maps.model.LatLng
    ): CameraUpdate {

        val angle = SphericalUtil.computeHeading(pickupLocation, originLocation)
        val distance = SphericalUtil.computeDistanceBetween(pickupLocation, originLocation)
        val middleDestination = SphericalUtil.computeOffset(originLocation, distance, angle)
        val middleLatLng = com.google.android.gms.maps.model.LatLng(
            pickupLocation.latitude,
            middleDestination.longitude
        )
        val boundsBuilder = LatLngBounds.Builder()
            .include(originLocation)
            .include(pickupLocation)

        // For mostly vertical directions only the longitude is mirrored: middleLatLng keeps the
        // pickup latitude, centering the origin sideways without doubling the height. In the
        // example the bounds become latitude 0 to 0.001 and longitude -0.0002 to 0.0002.
        if (abs(SphericalUtil.computeHeading(originLocation, pickupLocation)) >= 120 ||
            abs(SphericalUtil.computeHeading(originLocation, pickupLocation)) <= 60
        ) {
            boundsBuilder.include(middleLatLng)
        } else {
            boundsBuilder.include(middleDestination)
        }

        val bounds = boundsBuilder
            .build()

        var padding = 0

        // The pickup bubble width is the extra horizontal room to keep. It is 0 when no bubble was
        // drawn.
        val containerSize = pickupMarkerWidth

        // The reverse of the vertical test above. Height is halved in computeFittedWidth only for
        // mostly horizontal routes.
        val isMoreHorizontalThanVertical =
            !(
                abs(SphericalUtil.computeHeading(originLocation, pickupLocation)) >= 120 ||
                    abs(SphericalUtil.computeHeading(originLocation, pickupLocation)) <= 60
                )

        // An angle within 90° of north means the pickup lies south of the origin, so the bubble
        // height is added to the space to fit.
        val height = mapVerticalSpace + if (abs(angle) <= 90) pickupMarkerHeight else 0
        val size = computeFittedWidth(angle, height, containerSize, isMoreHorizontalThanVertical)

        // Top-margin padding is added only for mostly vertical routes whose fit is padding-only,
        // or whose square would take at least half the height.
        if ((abs(angle) <= 60 || abs(angle) >= 120) && (size == 0 || size * 2 >= height)) {
            padding = getApplication<Application>().resources.getDimensionPixelOffset(
                R.dimen.proposal_rv_top_view_margin
            )
        }

        val newCameraUpdate: CameraUpdate
        newCameraUpdate = if (size == 0) {
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                padding
            )
        } else {
            CameraUpdateFactory.newLatLngBounds(
                bounds,
                size,
                size,
                padding
            )
        }
        return newCameraUpdate
    }

    fun buildRoutePolylines(): List<PolylineOptions> {
        val polylines = ArrayList<PolylineOptions>()

        val originLatLng = LocationUtils2.toGoogleLatLng(getLatLngFor(MarkerType.ORIGIN_MARKER))
        val destinationLatLng = LocationUtils2.toGoogleLatLng(getLatLngFor(MarkerType.DESTINATION_MARKER))

        val routes = RouteUtils.buildGeodesicRoute(originLatLng, destinationLatLng, false)

        if (routes != null && routes.lines != null) {

            val first30percentSide = 30
            val highlightedSidePercentage = 10

            val mapPolyline = routes.lines

            val indexedPoint = mapPolyline.size * first30percentSide / 100
            val highlightedPoint = mapPolyline.size * highlightedSidePercentage / 100

            val highlightedPolyline = ArrayList<com.google.android.gms.maps.model.LatLng>()
            var counter = 0
            for (path in mapPolyline) {
                // When fewer than 10 lines exist, highlightedPoint is 0 and nothing is collected
                // for the gradient. The line at indexedPoint is then drawn in the primary color,
                // because the accent test uses a strict greater-than.
                if (counter < indexedPoint || counter >= indexedPoint + highlightedPoint) {
                    val color = if (counter > indexedPoint) R.color.colorAccent else R.color.colorPrimary
                    val polylineOptions = PolylineOptions()
                        .addAll(path)
                        .geodesic(true)
                        .jointType(JointType.ROUND)
                        .color(ContextCompat.getColor(getApplication<Application>(), color))
                        .width(8f)
                    polylines.add(polylineOptions)
                } else {
                    highlightedPolyline.addAll(path)
                }
                counter++
            }

            //highlighted Polyline
            if (!highlightedPolyline.isEmpty()) {
                // The smallest nonzero gap between consecutive highlighted points sets the
                // resampling step; zero-length gaps are skipped.
                var minDistanceBetweenPolylinePoints = Double.MAX_VALUE
                for (c: Int in 0 until highlightedPolyline.size - 1) {
                    val distance = SphericalUtil.computeDistanceBetween(highlightedPolyline.get(c), highlightedPolyline.get(c + 1))
                    if (distance > 0 && distance < minDistanceBetweenPolylinePoints) minDistanceBetweenPolylinePoints = distance
                }

                // If every gap was zero or there is one point, the minimum stays Double.MAX_VALUE.
                // No intermediate points are added, and the result is one segment from the first
                // point to the last.
                val newDistanceBetweenPolylinePoints = minDistanceBetweenPolylinePoints / 10 // step used to subdivide the highlighted part
                val newPolylinePoints = ArrayList<com.google.android.gms.maps.model.LatLng>()
                var newDividerPoint = highlightedPolyline.get(0)
                newPolylinePoints.add(newDividerPoint)
                // Walks from the current divider point toward each original point in whole steps.
                // The leftover distance shorter than one step carries into the next target.
                // Example: gaps of 50 m and 30 m give a 3 m step and 16 steps (48 m) toward the
                // second point.
                for (i in 0 until highlightedPolyline.size) {
                    val distance = SphericalUtil.computeDistanceBetween(newDividerPoint, highlightedPolyline.get(i))
                    val heading = SphericalUtil.computeHeading(newDividerPoint, highlightedPolyline.get(i))
                    val numberOfDevidePointsInOneMinDistanceBetweenPolylinePoint = (distance / newDistanceBetweenPolylinePoints).toInt()
                    for (j in 0 until numberOfDevidePointsInOneMinDistanceBetweenPolylinePoint) {
                        newDividerPoint = SphericalUtil.computeOffset(newDividerPoint, newDistanceBetweenPolylinePoints, heading)
                        newPolylinePoints.add(newDividerPoint)
                    }
                }
                // The last original point is always appended, so the gradient ends exactly where
                // the accent lines begin.
                newPolylinePoints.add(highlightedPolyline.get(highlightedPolyline.size - 1))
                // Each short segment advances the color fraction by 1/(n-1). With 5 points the
                // four segments start at 0, 0.25, 0.5 and 0.75 between the primary and accent
                // colors.
                val percentProcessedOnPreviousLine = 1f / (newPolylinePoints.size - 1)
                var sum = 0f
                for (p in 0 until newPolylinePoints.size - 1) {
                    val tempPolyline = ArrayList<com.google.android.gms.maps.model.LatLng>()
                    tempPolyline.add(newPolylinePoints.get(p))
                    tempPolyline.add(newPolylinePoints.get(p + 1))

                    val gradientSwiftColor =
                        ArgbEvaluator().evaluate(sum, ContextCompat.getColor(getApplication<Application>(), R.color.colorPrimary), ContextCompat.getColor(getApplication<Application>(), R.color.colorAccent)) as Int

                    sum += percentProcessedOnPreviousLine

                    val polylineOptions = PolylineOptions()
                        .addAll(tempPolyline)
                        .geodesic(true)
                        .jointType(JointType.ROUND)
                        .color(gradientSwiftColor)
                        .width(8f)
                    polylines.add(polylineOptions)
                }
            }
        }
        return polylines
    }

    /**
     * Line action for origin to destination, taken from the state and falling back to HIDE when
     * the state gives none or lacks the interface.
     */
    val geodesicLineAction: GeodesicLineAction
        get() = ifInterfaceReturnOrElse(
            MarkersStateInterface::class.java,
            OriginDestinationGeodesicLineFunction,
            GeodesicLineAction.HIDE
        )

    /**
     * Builds the origin-to-pickup geodesic as single-colored lines in the proposal text color. It
     * is empty when the route helper returns no lines.
     */
    fun buildPickupPolylines(): List<PolylineOptions> {
        val polylines = ArrayList<PolylineOptions>()

        val originLatLng = LocationUtils2.toGoogleLatLng(getLatLngFor(MarkerType.ORIGIN_MARKER))
        val pickupLatLng = LocationUtils2.toGoogleLatLng(getLatLngFor(MarkerType.PICKUP_MARKER))

        val routes = RouteUtils.buildGeodesicRoute(originLatLng, pickupLatLng, true)
        if (routes != null && routes.lines != null) {
            for (p in routes.lines) {
                val polylineOptions = PolylineOptions()
                    .addAll(p)
                    .color(
                        ContextCompat.getColor(
                            getApplication<Application>(),
                            R.color.proposal_main_text_color
                        )
                    )
                    .width(8f)
                polylines.add(polylineOptions)
            }

            val geodesicEnd = ContextCompat.getDrawable(getApplication<Application>(), R.drawable.geodesic_line_end)
            (geodesicEnd as BitmapDrawable).setTint(
                ContextCompat.getColor(
                    getApplication<Application>(),
                    R.color.proposal_main_text_color
                )
            )
        }
        return polylines
    }

    /**
     * Shows the state's origin-to-pickup line action only while both the origin and pickup markers
     * are visible. Otherwise, or when the state gives no action, the result is HIDE.
     */
    val originPickupGeodesicLineAction: GeodesicLineAction
        get() = ifInterfaceReturnOrElse(
            MarkersStateInterface::class.java,
            object : StateFunctions.InterfaceFunction<MarkersStateInterface<*>, GeodesicLineAction> {
                override fun apply(castStateInterface: MarkersStateInterface<*>): GeodesicLineAction {
                    return if (isMarkerVisible(MarkerType.ORIGIN_MARKER) && isMarkerVisible(MarkerType.PICKUP_MARKER)) {
                        castStateInterface.originPickupGeodesicLineAction ?: GeodesicLineAction.HIDE
                    } else {
                        GeodesicLineAction.HIDE
                    }
                }
            },
            GeodesicLineAction.HIDE
        )

    /**
     * Pickup and destination are visible whenever the state has a marker for them. The dropoff
     * marker and a null type always give false here.
     */
    fun isMarkerVisible(markerType: MarkerType?): Boolean {
        var isMarkerVisible = false
        if (markerType != null) {
            when (markerType) {
                MarkerType.PICKUP_MARKER -> isMarkerVisible =
                        ifInterfaceReturnOrElse(
                            MarkersStateInterface::class.java,
                            PickupMarkerPresentFunction,
                            false
                        )
                MarkerType.DESTINATION_MARKER -> isMarkerVisible =
                        ifInterfaceReturnOrElse(
                            MarkersStateInterface::class.java,
                            DestinationMarkerPresentFunction,
                            false
                        )
                // The origin needs its own marker. In the three proposal list states it is also
                // hidden when a pickup marker lies within 10 m of it. In all other states the
                // origin stays visible.
                MarkerType.ORIGIN_MARKER -> isMarkerVisible =
                        ifInterfaceReturnOrElse(
                            MarkersStateInterface::class.java,
                            object : StateFunctions.InterfaceFunction<MarkersStateInterface<*>, Boolean> {
                                override fun apply(msi: MarkersStateInterface<*>): Boolean {
                                    val originMarkerOptions = msi.getMarker(MarkerType.ORIGIN_MARKER)
                                    return if (originMarkerOptions != null) {
                                        // in the proposal lists the origin marker is hidden when it sits on the pickup
                                        ifStateOfAnyReturnOrElse(
                                            setOf(
                                                ProposalsListState::class.java,
                                                PrescheduleProposalsListState::class.java,
                                                ProposalExpenseCodeState::class.java
                                            ),
                                            object : StateFunctions.StateFunction<BaseRiderTripState<*>, Boolean> {
                                                override fun apply(castState: BaseRiderTripState<*>?): Boolean {
                                                    val pickupMarkerOptions = msi.getMarker(MarkerType.PICKUP_MARKER)
                                                    return pickupMarkerOptions == null || SphericalUtil.computeDistanceBetween(
                                                        originMarkerOptions.position,
                                                        pickupMarkerOptions.position
                                                    ) > 10
                                                }
                                            },
                                            true
                                        )
                                    } else {
                                        false
                                    }
                                }
                            },
                            false
                        )
                else -> {
                }
            }
        }
        return isMarkerVisible
    }

    /**
     * Acts only on state entry and payload changes. It first rebuilds and publishes the marker
     * state, which refreshes bubble sizes. Then, if the new state is a ProposalState with a
     * pending map move, it moves the camera according to the zoom type.
     */
    override fun onStateChanged(
        newState: State<*>, previousState: State<*>?,
        stateChangeType: StateChangeType
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        if (StateChangeType.STATE_ENTERED == stateChangeType ||
            StateChangeType.PAYLOAD_CHANGED == stateChangeType
        ) {
            val markersViewStateData = this.markersViewState
            var markersViewState: MarkersViewState? = null
            // BypassState instances skip the marker rebuild, so the previous marker state and
            // bubble sizes stay in place.
            if (markersViewStateData != null && newState !is BypassState<*>) {
                markersViewState = buildMarkersViewState(
                    ifStateReturnOrElse(
                        ProposalState::class.java,
                        ProposalContainerFunction,
                        null
                    )
                )

                // Published with postValue, so observers get it asynchronously. It is skipped when
                // the new snapshot equals the current value under MarkersViewState's equals.
                if (markersViewState != markersViewStateData.value) markersViewStateData.postValue(markersViewState)
            }

            if (newState is ProposalState<*>) {
                val initialMarkerOptions: Map<MarkerType, MarkerOptions?>? = ifInterfaceReturnOrElse(
                    MarkersStateInterface::class.java,
                    MarkersMapFunction,
                    null
                )
                val pendingMapMove = (newState as ProposalState<*>).statePayload.isPendingMapMove
                val zoomType = (newState as ProposalState<*>).statePayload.proposalZoomType
                if (pendingMapMove && zoomType != null) {
                    var cameraUpdate: CameraUpdate? = null
                    when (zoomType) {
                        // ORIGIN zoom needs both origin and pickup options in the state's marker
                        // map; otherwise no camera update is posted.
                        ProposalZoomType.ORIGIN -> if (initialMarkerOptions != null && !initialMarkerOptions.isEmpty()) {
                            if (initialMarkerOptions[MarkerType.ORIGIN_MARKER] != null && initialMarkerOptions[MarkerType.PICKUP_MARKER] != null) {
                                val originLocation =
                                    initialMarkerOptions[MarkerType.ORIGIN_MARKER]?.position
                                val pickupLocation =
                                    initialMarkerOptions[MarkerType.PICKUP_MARKER]?.position

                                // When the marker state was not rebuilt on this call, the origin
                                // counts as shown, so the two-marker fit is used.
                                val showOriginMarker = if (markersViewState != null) markersViewState.isVisible(
                                    MarkerType.ORIGIN_MARKER
                                ) else true
                                logger.debug(
                                    ("Proposal markers: origin: " + originLocation +
                                            "; " + "pickup: " + pickupLocation +
                                            "; " + "distance: " + (
                                            if (originLocation != null && pickupLocation != null)
                                                SphericalUtil.computeDistanceBetween(originLocation, pickupLocation).toString()
                                            else
                                                "unknown"
                                            ) +
                                            "; " + "showOriginMarker: " + showOriginMarker)
                                )

                                // Both markers visible: fit origin and pickup. Origin hidden:
                                // center on the pickup at zoom 17. Anything else leaves the camera
                                // alone.
                                cameraUpdate = if (showOriginMarker && originLocation != null && pickupLocation != null) {
                                    // both markers
                                    newCameraForPickupRoute(originLocation, pickupLocation)
                                } else if (!showOriginMarker && pickupLocation != null) {
                                    // only one marker PICKUP
                                    newCameraForLocation(pickupLocation)
                                } else {
                                    null
                                }

                                if (cameraUpdate != null) {
                                    postViewAction(
                                        ViewAction(
                                            "map_camera_update_action",
                                            MapCameraUpdatePayload(cameraUpdate)
                                        )
                                    )
                                }
                            }
                        }
                        // ORIGIN_DESTINATION zoom reuses the same route fit that
                        // updateCameraForMarkers triggers.
                        ProposalZoomType.ORIGIN_DESTINATION -> moveCameraToMarkers(
                            initialMarkerOptions
                        )
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Refits the camera to origin and destination using the current state's markers. No update is
     * posted when the state lacks the interface.
     */
    fun updateCameraForMarkers() {
        moveCameraToMarkers(
            ifInterfaceReturnOrElse(
                MarkersStateInterface::class.java,
                MarkersMapFunctionForCamera,
                null
            )
        )
    }

    /**
     * Posts a camera update only when both origin and destination markers exist. The fit relies on
     * the bubble widths recorded during the last marker build.
     */
    fun moveCameraToMarkers(markerOptions: Map<MarkerType, MarkerOptions?>?) {
        if (markerOptions != null && !markerOptions.isEmpty() && markerOptions[MarkerType.ORIGIN_MARKER] != null && markerOptions[MarkerType.DESTINATION_MARKER] != null) {
            val originLocation = markerOptions[MarkerType.ORIGIN_MARKER]?.position
            val destinationLocation = markerOptions[MarkerType.DESTINATION_MARKER]?.position

            if (originLocation != null && destinationLocation != null) {
                val newCameraUpdate = newCameraForRoute(originLocation, destinationLocation)
                postViewAction(
                    ViewAction(
                        "map_camera_update_action",
                        MapCameraUpdatePayload(newCameraUpdate)
                    )
                )
            }
        }
    }

    /**
     * Top and bottom map padding are read separately by these two objects and subtracted in
     * mapVerticalSpace.
     */
    private object BottomPaddingFunction : StateFunctions.InterfaceFunction<MarkersStateInterface<*>, Int> {
        override fun apply(castStateInterface: MarkersStateInterface<*>): Int {
            return castStateInterface.getMapPadding(DimensionType.BOTTOM)
        }
    }

    private object TopPaddingFunction : StateFunctions.InterfaceFunction<MarkersStateInterface<*>, Int> {
        override fun apply(castStateInterface: MarkersStateInterface<*>): Int {
            return castStateInterface.getMapPadding(DimensionType.TOP)
        }
    }

    /**
     * Gives the selected proposal container, or null when the state or its payload is null. This
     * null feeds buildMarkersViewState.
     */
    private object ProposalContainerFunction : StateFunctions.StateFunction<ProposalState<*>, ProposalContainer?> {
        override fun apply(castState: ProposalState<*>?): ProposalContainer? {
            return castState?.payload?.selectedProposalContainer
        }
    }

    /**
     * The address objects are used without null checks, so the payload must carry both addresses
     * while in a ProposalState.
     */
    private object OriginAddressFunction : StateFunctions.StateFunction<ProposalState<*>, String> {
        override fun apply(castState: ProposalState<*>): String {
            return castState.payload.originAddress.proposalAddress
        }
    }

    private object DestinationAddressFunction : StateFunctions.StateFunction<ProposalState<*>, String> {
        override fun apply(castState: ProposalState<*>): String {
            return castState.payload.destinationAddress.proposalAddress
        }
    }

    /**
     * These two objects decide visibility only by whether the state has a marker of that type.
     */
    private object DestinationMarkerPresentFunction :
        StateFunctions.InterfaceFunction<MarkersStateInterface<*>, Boolean> {
        override fun apply(castStateInterface: MarkersStateInterface<*>): Boolean {
            return castStateInterface.getMarker(MarkerType.DESTINATION_MARKER) != null
        }
    }

    private object PickupMarkerPresentFunction :
        StateFunctions.InterfaceFunction<MarkersStateInterface<*>, Boolean> {
        override fun apply(castStateInterface: MarkersStateInterface<*>): Boolean {
            return castStateInterface.getMarker(MarkerType.PICKUP_MARKER) != null
        }
    }

    /**
     * A null action from the state becomes HIDE.
     */
    private object OriginDestinationGeodesicLineFunction :
        StateFunctions.InterfaceFunction<MarkersStateInterface<*>, GeodesicLineAction> {
        override fun apply(castStateInterface: MarkersStateInterface<*>): GeodesicLineAction {
            return castStateInterface.originDestinationGeodesicLineAction ?: GeodesicLineAction.HIDE
        }
    }

    /**
     * Both marker-map objects return the state's full marker map. One serves onStateChanged and
     * the other updateCameraForMarkers.
     */
    private object MarkersMapFunction :
        StateFunctions.InterfaceFunction<MarkersStateInterface<*>, Map<MarkerType, MarkerOptions?>?> {
        override fun apply(castStateInterface: MarkersStateInterface<*>): Map<MarkerType, MarkerOptions?> {
            return castStateInterface.markers
        }
    }

    private object MarkersMapFunctionForCamera :
        StateFunctions.InterfaceFunction<MarkersStateInterface<*>, Map<MarkerType, MarkerOptions?>?> {
        override fun apply(castStateInterface: MarkersStateInterface<*>): Map<MarkerType, MarkerOptions?> {
            return castStateInterface.markers
        }
    }

    companion object {
        /**
         * Shared logger used for the camera-fit traces.
         */
        private val logger = ViaLogger.getLogger(ProposalMapViewModel::class.java)
    }
}
