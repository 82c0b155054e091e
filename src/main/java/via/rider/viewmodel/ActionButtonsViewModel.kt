package via.rider.viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import hannover.rider.R
import via.rider.refactoring.components.CustomMapView
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import java.lang.ref.WeakReference

/**
 * The buttons under the pin while the rider sets an address on the map (the idle bottom buttons
 * and their action panel): "Set pickup" / "Set dropoff" confirm the pin's place, and out of the
 * service area the title says so and the button asks for an address in the zone instead.
 */
class ActionButtonsViewModel(application: Application) : BaseViewModel<IdleState<*>>(application) {

    private var mapViewReference: WeakReference<CustomMapView>? = null

    /** The map whose pin these buttons confirm; the buttons are enabled once it is bound. */
    fun bindMapView(mapView: CustomMapView?) {
        mapViewReference = mapView?.let { WeakReference(it) }
    }

    /** The pin is the pickup: on the map, or in the sheet's pickup step (its confirm button, OriginConfirmButtonView). */
    private val isOriginMode: Boolean
        get() = currentState is SetOnMapOriginState<*> || currentState is SetOriginState<*>

    private val isDestinationMode: Boolean
        get() = currentState is SetOnMapDestinationState<*>

    private val isInZone: Boolean
        get() = ifStateReturnOrElse(IdleState::class.java, { state: IdleState<*> -> state.statePayload.isInZone }, true)

    private val isMapMoving: Boolean
        get() = currentState is MapMovingStateInterface<*>

    val visibility: Int
        get() = ifInterfaceReturnOrElse(SetOnMapInterface::class.java, { View.VISIBLE }, View.GONE)

    val clickableVisibility: Int
        get() = if (isInZone) View.GONE else View.VISIBLE

    val firstVisibility: AnimatedVisibility
        get() = if (isOriginMode || isDestinationMode) AnimatedVisibility.ANIMATE_VISIBLE else AnimatedVisibility.ANIMATE_GONE

    val secondVisibility: AnimatedVisibility
        get() = if (!isInZone && (isOriginMode || isDestinationMode)) AnimatedVisibility.ANIMATE_VISIBLE else AnimatedVisibility.ANIMATE_GONE

    val firstText: String
        get() = getApplication<Application>().getString(if (isDestinationMode) R.string.set_dropoff else R.string.set_pickup)

    val secondaryText: String
        get() = getApplication<Application>().getString(R.string.out_of_zone)

    @get:ColorRes
    val titleColor: Int
        get() = if (isInZone) R.color.colorPrimary else R.color.colorOutOfZoneBorder

    /** Out of the zone the title ends with the out-of-zone pin head; none in the zone. */
    val titleEndDrawable: Drawable?
        get() = if (isInZone) null else ContextCompat.getDrawable(getApplication(), R.drawable.ic_ooz_pin_head)

    val isFirstEnabled: Boolean
        get() = mapViewReference?.get() != null && !isMapMoving && isInZone

    val isFirstClickable: Boolean
        get() = isFirstEnabled

    val isSecondaryEnabled: Boolean
        get() = !isMapMoving

    val isSecondaryClickable: Boolean
        get() = isSecondaryEnabled

    /** Confirms the pin's place as pickup or dropoff. */
    fun onPrimaryClick(view: View?) {
        when {
            isOriginMode -> sendEvent(ClickSetOriginEvent::class.java)
            isDestinationMode -> sendEvent(ClickSetDestinationEvent::class.java)
        }
    }

    /** Out of the zone: asks for an address inside the service area. */
    fun onSecondaryClick(view: View?) {
        when {
            isOriginMode -> sendEvent(ClickOriginOutOfZoneButtonEvent::class.java)
            isDestinationMode -> sendEvent(ClickDestinationOutOfZoneButtonEvent::class.java)
        }
    }

    /** The title bar: chooses the address on the map. */
    fun onTertiaryClick(view: View?) {
        sendEvent(ClickSetOnMapEvent::class.java)
    }
}
