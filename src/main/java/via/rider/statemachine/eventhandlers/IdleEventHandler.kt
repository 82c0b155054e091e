/*
 * Drives the rider's idle booking flow as state-machine callbacks: each override receives the
 * current State and one event and returns the State to move to. Most handlers build that state
 * with buildState around a fresh payload from copyPayload, copyEditPayload or copyForSameState, or
 * return defaultState when the event changes nothing. Shared helpers keep each point's location,
 * address, map marker and selection flags consistent: setOrigin and setDestination, the clear
 * helpers and the suggestion helpers. Many steps come in pairs: a handler enters a waiting or
 * camera-moving state, and a later event brings it to rest, such as a map stop, an address
 * response or place details. Cross-call memory lives in the state machine: states saved under the
 * two keys below, and previousState for the passenger types sheet. Persona and payment clicks are
 * passed to PersonaEventHandler.
 */
package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.MarkerOptions

import hannover.rider.R

import alert.dialog.payload.AlertDialogPayload

import java.util.ArrayList

import via.rider.ViaRiderApplication
import via.rider.callbacks.CorePayloadProvider
import via.rider.frontend.entity.location.LatLng
import via.rider.infra.logging.ViaLogger
import via.rider.managers.PlusOneManager
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.activity.KeyboardVisibilityChangeEvent
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddedFavoriteFinishedEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent
import via.rider.statemachine.events.idle.ClickAddDestinationSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickAddOriginSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionDestinationDialogButtonEvent
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionOriginDialogButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.idle.DestinationSuggestionsWithDetailsEvent
import via.rider.statemachine.events.idle.DropoffSuggestionClickEvent
import via.rider.statemachine.events.idle.DropoffSuggestionManualSelectionClickEvent
import via.rider.statemachine.events.idle.IdlePlusOneTypesErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationResponseEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginResponseEvent
import via.rider.statemachine.events.idle.MapMoveToDropoffSuggestionFinishedEvent
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent
import via.rider.statemachine.events.idle.OriginAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.OriginSuggestionsWithDetailsEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.ResetDestinationEvent
import via.rider.statemachine.events.idle.ResetOriginEvent
import via.rider.statemachine.events.idle.ShowOriginManualSelectionBeforeProposalEvent
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent
import via.rider.statemachine.events.legacy.HbSearchingForDriverEvent
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent
import via.rider.statemachine.events.map.BaseMapMoveEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.map.MapMoveStartedEvent
import via.rider.statemachine.events.map.MapReadyEvent
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkErrorEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetDestinationState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.WaitingForMapMovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.idle.suggestions.SwapDestinationToOriginState
import via.rider.statemachine.states.idle.suggestions.SwapOriginToDestinationState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.util.ProposalDeeplinkResolver
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * The idle flow: choosing the origin and the destination on the map, in the address sheet and
 * from suggestions, favorites and points of interest, the passengers, the WAV toggle and the
 * manual selection stops. Each handler returns the next idle state with a payload of its own
 * (a copy of the current one, so the state left behind keeps its values and the views can compare
 * the two). Once the destination is set with the origin, the flow hands over to the proposal
 * handlers with a DestinationIsReadyForProposalEvent.
 */
@AutoEventHandler(
    events = [
        ClickAddOriginSuggestionToFavoriteEvent::class, WavToggleUpdateErrorEvent::class,
        AddressPlaceDetailsResponseEvent::class, UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class,
        ClickOriginOutOfZoneButtonEvent::class, RefreshViewModelsFromLegacyEvent::class, MapReadyEvent::class,
        ManualSelectionOriginErrorEvent::class, DropoffSuggestionManualSelectionClickEvent::class,
        ClickClearDestinationAddressInputEvent::class, ClickManualSelectionOriginListDialogCloseButtonEvent::class,
        OriginAddressInputEditedEvent::class, ClickSearchDestinationAddressViewEvent::class,
        PlusOneTypesStoppedLoadingInTheBackgroundEvent::class, ClickClearOriginAddressInputEvent::class,
        ClickDestinationOutOfZoneButtonEvent::class, DestinationGeocodeAddressResponseEvent::class,
        ManualSelectionDestinationErrorEvent::class, ClickPositiveWavConfirmationEvent::class, ClickSetOnMapEvent::class,
        ClickRefreshEmailVerificationFinishedEvent::class, ClickExitAppDialogPositiveEvent::class,
        ClickOriginAddressBubbleViewEvent::class, ClickIdleChangePlusOneTypesDoneEvent::class,
        ClickDestinationAddressViewEvent::class, WavToggleUpdateResponseEvent::class,
        DestinationAddressSuggestionsResponseEvent::class, PickupDropoffBottomStateChangedEvent::class,
        OriginAddressSuggestionsResponseEvent::class, PoiSelectedEvent::class, ClickExitAppDialogNegativeEvent::class,
        ResetOriginEvent::class, AddedFavoriteFinishedEvent::class, ClickIdleRemovePassengerEvent::class,
        ClickInactiveManualSelectionOriginDialogButtonEvent::class, ClickAddDestinationSuggestionToFavoriteEvent::class,
        ClickToolbarWavButtonEvent::class, ClickDestinationSuggestionEvent::class,
        AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class, PickupDropoffBottomStateInitEvent::class,
        ClickActivityBackButtonEvent::class, ChangePersonaRequestSent::class, ClickRefreshEmailVerificationEvent::class,
        ClickOriginSuggestionEvent::class, ClickDismissPoiSelectionAnimationFinishedEvent::class,
        PersonaChangeResponseEvent::class, SwapOriginAndDestinationFinishedEvent::class,
        ClickOriginWhitelistSelectedEvent::class, OnActivePersonaChangedEvent::class,
        DestinationAddressPlaceDetailsRequestSentEvent::class, ChangePersonaErrorEvent::class,
        ClickInactiveManualSelectionDestinationDialogButtonEvent::class, MapMoveFinishedEvent::class,
        OriginSuggestionsWithDetailsEvent::class, PaymentMethodClickedEvent::class,
        ClickMapMarkerAnimationFinishedEvent::class, ClickIdleEnableLocationServicesDialogPositiveEvent::class,
        ProfileSwitcherClickedEvent::class, HbSearchingForDriverEvent::class, ClickNegativeWavConfirmationEvent::class,
        UpdatedPermittedAreasInEditOriginAddressEvent::class, ClickMapMarkerEvent::class,
        OriginAddressResponseEvent::class, CameraInZoneChangedEvent::class,
        ClickIdleEnableLocationServicesDialogNegativeEvent::class, DestinationSuggestionsWithDetailsEvent::class,
        ClickMapMarkerAnimationCanceledEvent::class, ClickIdleAddPassengerEvent::class,
        UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class, MapMoveStartedEvent::class,
        PlusOneTypesLoadingInTheBackgroundEvent::class, ClickDestinationAddressBubbleViewEvent::class,
        ClickSetOriginEvent::class, ClickSetDestinationEvent::class, IdlePlusOneTypesErrorEvent::class,
        ClickDestinationWhitelistSelectedEvent::class, AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class,
        ClickIdleCurrentLocationButtonEvent::class, ClickOriginAddressViewEvent::class,
        MapMoveToDropoffSuggestionFinishedEvent::class, ManualSelectionDestinationResponseEvent::class,
        ShowOriginManualSelectionBeforeProposalEvent::class, ManualSelectionOriginResponseEvent::class,
        MapMoveCanceledEvent::class, ResetDestinationEvent::class, ClickSwapOriginAndDestinationEvent::class,
        ClickManualSelectionDestinationListDialogCloseButtonEvent::class, DeeplinkReceivedEvent::class,
        ClickIdleLocationButtonWithGpsTurnedOffEvent::class, KeyboardVisibilityChangeEvent::class,
        DestinationAddressInputEditedEvent::class, ClickDismissPoiSelectionAnimationCanceledEvent::class,
        DropoffSuggestionClickEvent::class
    ]
)
/**
 * The state machine given here is reached through the inherited stateMachine. This handler uses it
 * to dispatch follow-up events, read previousState and save or pop states under the keys below.
 */
class IdleEventHandler(stateMachine: StateMachine) : BaseEventHandler(stateMachine), RiderEventHandler {

    companion object {
        /**
         * Used only by onDeeplinkReceived, for the two cases where a proposal deeplink cannot go
         * on.
         */
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)

        /**
         * The state a proposal deeplink arrived in; DeeplinkEventHandler takes it back when the
         * rider closes the deeplink error.
         */
        const val PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.IdleEventHandler.PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY"

        /**
         * The state the WAV toggle was clicked in, to go back to once it is confirmed or not.
         */
        private const val WAV_TOGGLE_CLICKED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_CLICKED_STATE_KEY"

        /**
         * Key that buildSuggestions reads from each Address's extras. An address without extras or
         * without this key gives a suggestion with a null place id, and the click handlers then
         * apply that row at once instead of requesting its place details.
         */
        private const val BUNDLE_PREDICTION_PLACE_ID =
            "via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID"
    }

    /**
     * Events other handlers take as well (back, the toolbar's persona and payment clicks): in the
     * idle states they are this handler's.
     */
    override fun getHandledStateEventPairs(): List<StateEventPair> {
        // Six pairs, all keyed on IdleState. The back button is answered here; the other five
        // (payment, profile switcher and the three persona request events) are passed on to
        // PersonaEventHandler below.
        return listOf(
            StateEventPair(IdleState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(IdleState::class.java, PaymentMethodClickedEvent::class.java),
            StateEventPair(IdleState::class.java, ProfileSwitcherClickedEvent::class.java),
            StateEventPair(IdleState::class.java, ChangePersonaRequestSent::class.java),
            StateEventPair(IdleState::class.java, ChangePersonaErrorEvent::class.java),
            StateEventPair(IdleState::class.java, PersonaChangeResponseEvent::class.java)
        )
    }

    // ---------------------------------------------------------------------------------------------
    // payloads

    /**
     * A payload for the next state: the current one copied with a copy of its core payload. A
     * state without an idle payload gives an idle payload on its core payload (or an empty one).
     */
    private fun copyPayload(state: State<*>): IdleStatePayload {
        // The IdleStatePayload branch is tested first, so an idle payload keeps its own fields
        // even though it also exposes a core payload. Example: a state whose payload is only a
        // CorePayloadProvider gives a plain IdleStatePayload around a copy of that core, with
        // every idle-only field left at the value that constructor gives.
        val source = state.payload
        return when (source) {
            is IdleStatePayload -> IdleStatePayload(source).setCorePayload(CorePayload(source.corePayload))
            is CorePayloadProvider -> IdleStatePayload(CorePayload(source.corePayload))
            else -> IdleStatePayload(CorePayload())
        }
    }

    /**
     * As copyPayload, for the states that edit an address: the typed texts are kept when the
     * current state edits one too.
     */
    private fun copyEditPayload(state: State<*>): EditIdleAddressStatePayload {
        val source = state.payload
        // An idle source goes through the constructor that takes an idle payload, which is how an
        // edit payload's typed texts can carry over. A core-only source or no payload starts a
        // bare edit payload.
        val payload = when (source) {
            is IdleStatePayload -> EditIdleAddressStatePayload(source)
            is CorePayloadProvider -> EditIdleAddressStatePayload(source.corePayload)
            else -> EditIdleAddressStatePayload(CorePayload())
        }
        // The core is copied after the edit payload is built, from whichever core that constructor
        // placed in it. The caller's changes then land on this new CorePayload, not on the core
        // the current state holds.
        payload.setCorePayload(CorePayload(payload.corePayload))
        return payload
    }

    /**
     * A copy for rebuilding the current state: of the same kind as its payload.
     */
    private fun copyForSameState(state: State<*>): IdleStatePayload {
        // An edit payload stays an edit payload, so an edit state rebuilt with its own class keeps
        // its typed texts and suggestion rows. Any other payload goes through copyPayload.
        return if (state.payload is EditIdleAddressStatePayload) copyEditPayload(state) else copyPayload(state)
    }

    /**
     * The same state with the given payload, the listeners not told (for values no view waits
     * for, such as the keyboard or the sheet's position).
     */
    private fun updateSilently(state: State<*>, payload: Any): State<*> {
        // Callers include the dialog-closing handlers, onPickupDropoffBottomStateInit, the
        // camera-only branch of onMapStopped and onDeeplinkReceived. In every case the state class
        // stays the same.
        return buildState(state.javaClass, payload, true)
    }

    /**
     * The same state again, the listeners told, so the views read it afresh.
     */
    private fun refresh(state: State<*>): State<*> {
        // The payload object itself is passed again, not a copy. A caller that changed it in place
        // (the address handlers on a non-idle state) therefore has that change read by the views.
        return buildState(state.javaClass, state.payload, true, true)
    }

    /**
     * The resting state of the step the given state belongs to: setting the origin or the
     * destination, in the sheet or on the map.
     */
    private fun stableStateClass(state: State<*>): Class<out State<*>> {
        // The first matching check wins, and every other state, idle or not, falls back to
        // SetOriginState. Example: EditDestinationAddressState gives SetDestinationState, while a
        // dialog state of none of these kinds gives SetOriginState.
        return when (state) {
            is SetOnMapOriginState<*> -> SetOnMapOriginState::class.java
            is SetOnMapDestinationState<*> -> SetOnMapDestinationState::class.java
            is SetDestinationState<*>, is EditDestinationAddressState<*> -> SetDestinationState::class.java
            else -> SetOriginState::class.java
        }
    }

    // Used only by onClickSetOnMap. True in the origin's sheet, map and edit states; any other
    // state, such as a destination step, sets the destination on the map.
    private fun isOriginStep(state: State<*>): Boolean {
        return state is SetOriginState<*> || state is SetOnMapOriginState<*> || state is EditOriginAddressState<*>
    }

    private fun alert(messageResId: Int): AlertDialogPayload {
        return AlertDialogPayload.Builder()
            .message(messageResId)
            .positiveButton(R.string.ok)
            .cancelable(true)
            .build()
    }

    private fun alert(message: String?): AlertDialogPayload? {
        // A null or empty message gives no dialog at all, so an error event without text leaves
        // alertDialogPayload null in the state it leads to.
        if (message.isNullOrEmpty()) {
            return null
        }
        return AlertDialogPayload.Builder()
            .message(message)
            .positiveButton(R.string.ok)
            .cancelable(true)
            .build()
    }

    // Keeps the location, the address and the origin marker together. A location places the marker
    // there, and a null location removes the marker, so clearing the location through this helper
    // also clears the marker.
    private fun setOrigin(payload: IdleStatePayload, latLng: LatLng?, address: AddressEntity?) {
        payload.setOriginLatLng(latLng)
        payload.setOriginAddress(address)
        if (latLng != null) {
            payload.setMarker(MarkerType.ORIGIN_MARKER, MarkerOptions().position(latLng.googleStyleLatLng))
        } else {
            payload.corePayload.removeMarker(MarkerType.ORIGIN_MARKER)
        }
    }

    // Same pairing of location, address and marker for the destination.
    private fun setDestination(payload: IdleStatePayload, latLng: LatLng?, address: AddressEntity?) {
        payload.setDestinationLatLng(latLng)
        payload.setDestinationAddress(address)
        if (latLng != null) {
            payload.setMarker(MarkerType.DESTINATION_MARKER, MarkerOptions().position(latLng.googleStyleLatLng))
        } else {
            payload.corePayload.removeMarker(MarkerType.DESTINATION_MARKER)
        }
    }

    // Resets the origin fields that setOrigin and applyOriginSuggestion fill, and marks the route
    // not ready. onMapStopped calls it before placing a moved pin, so a favorite, POI, suggestion
    // or manual stop from the old point does not stay attached to the new one.
    private fun clearOrigin(payload: IdleStatePayload) {
        setOrigin(payload, null, null)
        payload.setOriginFavorite(null)
        payload.setOriginPoiEntity(null)
        payload.corePayload.setSelectedOriginSuggestion(null)
        payload.corePayload.setIsOriginManuallySelected(false)
        payload.corePayload.setOriginManuallySelectedPolygon(null)
        payload.setReadyForProposal(false)
    }

    // The destination counterpart, used by onResetDestination and by the on-map destination step
    // when its camera rests elsewhere.
    private fun clearDestination(payload: IdleStatePayload) {
        setDestination(payload, null, null)
        payload.setDestinationFavorite(null)
        payload.setDestinationPoiEntity(null)
        payload.corePayload.setSelectedDestinationSuggestion(null)
        payload.corePayload.setIsDestinationManuallySelected(false)
        payload.corePayload.setDestinationManuallySelectedPolygon(null)
        payload.setReadyForProposal(false)
    }

    /**
     * The location and address of a suggestion row (a favorite, a history address or a place
     * whose details were fetched); null location when the row has none.
     */
    private fun suggestionLatLng(suggestion: SerializableSuggestion?): LatLng? {
        // Only a favorite row can give a location. A favorite at exactly 0.0, 0.0 counts as having
        // none, so the click handlers treat such a row like an autocomplete place and fetch its
        // details when it has a place id.
        val favorite = suggestion?.serializableFavorite ?: return null
        if (favorite.latitude == 0.0 && favorite.longitude == 0.0) {
            return null
        }
        return favorite.latLng
    }

    private fun suggestionAddress(suggestion: SerializableSuggestion?): AddressEntity? {
        val favorite = suggestion?.serializableFavorite ?: return null
        // The description is preferred to the name; with neither, no address is set.
        val text = favorite.desc ?: favorite.name ?: return null
        return AddressEntity(text)
    }

    // The suggestion's location and address replace the origin's. A manual stop chosen before is
    // dropped, because the point now comes from the suggestion. Readiness is reset, so
    // destinationSet decides it again.
    private fun applyOriginSuggestion(payload: IdleStatePayload, suggestion: SerializableSuggestion) {
        setOrigin(payload, suggestionLatLng(suggestion), suggestionAddress(suggestion))
        payload.corePayload.setSelectedOriginSuggestion(suggestion)
        payload.setOriginFavorite(suggestion.serializableFavorite)
        payload.setOriginPoiEntity(suggestion.serializableFavorite?.poiEntity)
        payload.corePayload.setIsOriginManuallySelected(false)
        payload.corePayload.setOriginManuallySelectedPolygon(null)
        payload.setReadyForProposal(false)
    }

    // Destination counterpart of applyOriginSuggestion, with the same resets.
    private fun applyDestinationSuggestion(payload: IdleStatePayload, suggestion: SerializableSuggestion) {
        setDestination(payload, suggestionLatLng(suggestion), suggestionAddress(suggestion))
        payload.corePayload.setSelectedDestinationSuggestion(suggestion)
        payload.setDestinationFavorite(suggestion.serializableFavorite)
        payload.setDestinationPoiEntity(suggestion.serializableFavorite?.poiEntity)
        payload.corePayload.setIsDestinationManuallySelected(false)
        payload.corePayload.setDestinationManuallySelectedPolygon(null)
        payload.setReadyForProposal(false)
    }

    /**
     * The destination is set: back to setting the destination, and when the origin is set too the
     * route is ready and proposals are asked for (the proposal handlers take the event once this
     * state is current).
     */
    private fun destinationSet(statePayload: IdleStatePayload): State<*> {
        // The address edit, if any, is over: its typed texts are not carried on.
        val payload = if (statePayload is EditIdleAddressStatePayload) IdleStatePayload(statePayload) else statePayload
        // Example: with the origin set and the destination null, ready is false, the state is
        // SetDestinationState and nothing is dispatched. With both points non-null, ready is true
        // and DestinationIsReadyForProposalEvent follows.
        val ready = payload.originLatLng != null && payload.destinationLatLng != null
        payload.setReadyForProposal(ready)
        val next = buildState(SetDestinationState::class.java, payload)
        if (ready) {
            // The dispatch comes after buildState, and the built state is still what this method
            // returns to its caller.
            stateMachine.dispatch(DestinationIsReadyForProposalEvent::class.java)
        }
        return next
    }

    /**
     * Suggestion rows for an autocomplete response: the places found under a suggestions header.
     */
    private fun buildSuggestions(addresses: List<android.location.Address>?): List<SerializableSuggestion> {
        // Example: three addresses give four rows, the header first and then one row per address
        // in the given order. Null or empty input gives an empty list, so a header never appears
        // alone.
        val suggestions = ArrayList<SerializableSuggestion>()
        if (addresses.isNullOrEmpty()) {
            return suggestions
        }
        suggestions.add(SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION))
        for (address in addresses) {
            val placeId = address.extras?.getString(BUNDLE_PREDICTION_PLACE_ID, null)
            suggestions.add(SerializableSuggestion(address, placeId))
        }
        return suggestions
    }

    /**
     * Whether the camera stopped elsewhere than the point already chosen, at five decimals (about
     * a metre, as the address views compare): a camera that only came to rest on the chosen point
     * keeps it with its address.
     */
    private fun isLocationChanged(chosen: LatLng?, target: LatLng): Boolean {
        if (chosen == null) {
            return true
        }
        // Example: chosen latitude 32.0853012 and target 32.0853049 both round to 3208530, so
        // there is no change. A target of 32.0853061 rounds to 3208531, a change. A null chosen
        // point always counts as changed.
        return Math.round(chosen.lat * 1e5) != Math.round(target.lat * 1e5)
                || Math.round(chosen.lng * 1e5) != Math.round(target.lng * 1e5)
    }

    private fun cameraLatLng(event: BaseMapMoveEvent): LatLng? {
        // A move event without a payload or without a target gives null. onMapStopped then brings
        // the state to rest but replaces no point.
        val target = event.payload?.target ?: return null
        return LatLng(target)
    }

    // ---------------------------------------------------------------------------------------------
    // map

    override fun onMapReady(state: State<*>, event: MapReadyEvent): State<*> {
        // The map is up with the rider's location: the idle flow starts there. In a trip the map
        // only learns the location.
        if (state !is MapLoadingState && state !is IdleState<*>) {
            (state.payload as? CorePayloadProvider)?.corePayload?.setLastUserLocation(event.payload)
            // No new state here: the location went into the current payload itself, and the state
            // is returned through defaultState. A payload without a core learns nothing.
            return defaultState(state)
        }
        val payload = copyPayload(state)
        val location = event.payload
        payload.corePayload.setLastUserLocation(location)
        payload.setCurrentMapLocation(location)
        // An origin already in the copied payload is kept. Only an empty origin is put at the
        // rider's location, without an address, and onMapStopped keeps it if the camera rests on
        // the same point at five decimals.
        if (payload.originLatLng == null && location != null) {
            setOrigin(payload, location, null)
        }
        // Either way the flow waits in SetOriginLastKnownLocationState for the camera to stop.
        return buildState(SetOriginLastKnownLocationState::class.java, payload)
    }

    override fun onMapMoveStarted(state: State<*>, event: MapMoveStartedEvent): State<*> {
        // Only a resting idle state starts moving with the map; the states that move the map
        // themselves wait for it to stop.
        if (state !is IdleState<*> || state is MapMovingStateInterface<*>) {
            return defaultState(state)
        }
        // The two on-map states are matched by exact class, so a subclass of either does not reach
        // their moving states through these lines but through the checks below.
        val nextState: Class<out State<*>> = when (state.javaClass) {
            SetOnMapOriginState::class.java -> SetOnMapOriginMapMovingState::class.java
            SetOnMapDestinationState::class.java -> SetOnMapDestinationMapMovingState::class.java
            else -> when (state) {
                is SetOriginState<*> -> if (state is OriginPoiMarkerSelectedState<*>) return defaultState(state)
                    else SetOriginMapMovingState::class.java
                is SetDestinationState<*> -> SetDestinationMapMovingState::class.java
                else -> return defaultState(state)
            }
        }
        // The moving state carries the same points; onMapStopped decides whether the pin's resting
        // place replaces them.
        return buildState(nextState, copyPayload(state))
    }

    override fun onMapMoveFinished(state: State<*>, event: MapMoveFinishedEvent): State<*> {
        return onMapStopped(state, event)
    }

    override fun onMapMoveCanceled(state: State<*>, event: MapMoveCanceledEvent): State<*> {
        // A canceled move leaves the camera where it stopped, as a finished one.
        return onMapStopped(state, event)
    }

    /**
     * The camera stopped: the moving state comes to rest. Where the rider moved the map (or it
     * moved to the current location) the point under the pin is the new origin (or destination,
     * when set on the map) and its address is looked up again; where the map moved to a point
     * already chosen (a suggestion, a favorite, a POI, a stop) that point stays.
     */
    private fun onMapStopped(state: State<*>, event: BaseMapMoveEvent): State<*> {
        // A non-idle state learns nothing of the camera here.
        if (state !is IdleState<*>) {
            return defaultState(state)
        }
        val target = cameraLatLng(event)
        val payload = copyPayload(state)
        // The camera position and zoom go into the copy first, so each branch below rests with
        // them.
        if (target != null) {
            payload.setCurrentMapLocation(target)
        }
        event.payload?.let { payload.setCameraZoomLevel(it.zoom) }
        return when (state) {
            is SetOriginMapMovingState<*>, is SetOriginMovingToCurrentLocationState<*>,
            is SetOriginLastKnownLocationState<*> -> {
                // Clearing first drops the favorite, POI, suggestion and manual stop of the old
                // point. setOrigin then puts the pin's point back without an address, for the
                // address response to fill in.
                if (target != null && isLocationChanged(payload.originLatLng, target)) {
                    clearOrigin(payload)
                    setOrigin(payload, target, null)
                }
                buildState(SetOriginState::class.java, payload)
            }
            is WaitingForMapMovingToPreviousOriginLocationState<*>, is SetOriginMovingToFavoriteMarkerState<*>,
            is SetOriginMovingToSuggestionLocationState<*> -> buildState(SetOriginState::class.java, payload)
            is SetDestinationMapMovingState<*>, is SetDestinationMovingToOriginCurrentLocationState<*> -> {
                // In the sheet's destination step the pin still moves the origin, as in
                // onClickMapMarker and onClickIdleCurrentLocationButton. So it is the origin that
                // is compared and replaced here, not the destination.
                if (target != null && isLocationChanged(payload.originLatLng, target)) {
                    clearOrigin(payload)
                    setOrigin(payload, target, null)
                }
                // Resting here does not run destinationSet; only the suggestion branch below can
                // start the proposal.
                buildState(SetDestinationState::class.java, payload)
            }
            is SetDestinationMovingToOriginFavoriteMarkerState<*>, is SetDestinationMovingToOriginPoiMarkerState<*> ->
                buildState(SetDestinationState::class.java, payload)
            is SetDestinationMovingToSuggestionLocationState<*> -> destinationSet(payload)
            is SetOnMapOriginMapMovingState<*>, is SetOnMapOriginMovingToCurrentLocationState<*> -> {
                if (target != null && isLocationChanged(payload.originLatLng, target)) {
                    clearOrigin(payload)
                    setOrigin(payload, target, null)
                }
                buildState(SetOnMapOriginState::class.java, payload)
            }
            is SetOnMapOriginMovingToManualSelectionState<*> -> {
                // The stop chosen from the manual selection list is taken as it is, without
                // clearOrigin and without the distance check. The manual flag set by
                // onClickOriginWhitelistSelected therefore stays true.
                if (target != null) {
                    setOrigin(payload, target, null)
                }
                buildState(SetOnMapOriginState::class.java, payload)
            }
            is SetOnMapDestinationMapMovingState<*> -> {
                // Only in the map's destination step does the pin move the destination, with the
                // same five-decimal check as the origin.
                if (target != null && isLocationChanged(payload.destinationLatLng, target)) {
                    clearDestination(payload)
                    setDestination(payload, target, null)
                }
                buildState(SetOnMapDestinationState::class.java, payload)
            }
            is SetOnMapDestinationMovingToManualSelectionState<*> -> {
                // As for the origin's manual stop: no clear, so isDestinationManuallySelected
                // stays set.
                if (target != null) {
                    setDestination(payload, target, null)
                }
                buildState(SetOnMapDestinationState::class.java, payload)
            }
            is SetOnMapDestinationMovingToSuggestionLocationState<*> -> buildState(SetOnMapDestinationState::class.java, payload)
            // A resting state only learns where the camera is.
            else -> updateSilently(state, copyForSameState(state).also {
                // copyForSameState is used rather than the payload above, which copyPayload built
                // as a plain IdleStatePayload. An edit state thus keeps its payload type, and the
                // camera values are set on this copy again for that reason.
                if (target != null) {
                    it.setCurrentMapLocation(target)
                }
                event.payload?.let { camera -> it.setCameraZoomLevel(camera.zoom) }
            })
        }
    }

    override fun onCameraInZoneChanged(currentState: State<*>, event: CameraInZoneChangedEvent): State<*> {
        // A null payload counts as out of the zone.
        val inZone = event.payload == true
        val current = currentState.payload as? IdleStatePayload
        // Nothing to change when the camera's zone is unchanged and, outside the on-map
        // destination step, the origin's zone is unchanged too. A state without an idle payload
        // always gets a new one. Example: isInZone true, isOriginInZone false and a true event in
        // SetOriginState rebuild the state, so the origin's zone becomes true.
        if (current != null && current.isInZone == inZone
            && (currentState is SetOnMapDestinationState<*> || current.isOriginInZone == inZone)) {
            return defaultState(currentState)
        }
        val payload = copyForSameState(currentState)
        payload.setInZone(inZone)
        // Where the map places the origin, the camera's zone is the origin's zone.
        if (currentState !is SetOnMapDestinationState<*>) {
            payload.setOriginInZone(inZone)
        }
        // The state class stays; only the zone flags differ in the new payload.
        return buildState(currentState.javaClass, payload)
    }

    override fun onClickIdleCurrentLocationButton(state: State<*>, event: ClickIdleCurrentLocationButtonEvent): State<*> {
        // An event without a location moves nothing.
        val location = event.payload ?: return defaultState(state)
        val payload = copyPayload(state)
        payload.corePayload.setLastUserLocation(location)
        payload.setCurrentMapLocation(location)
        val nextState: Class<out State<*>> = when (state) {
            is SetOnMapOriginState<*> -> SetOnMapOriginMovingToCurrentLocationState::class.java
            is SetOnMapDestinationState<*> -> return defaultState(state)
            is SetDestinationState<*> -> SetDestinationMovingToOriginCurrentLocationState::class.java
            else -> {
                // the pickup is put at the device's location, where the camera then goes (as on the map's start)
                clearOrigin(payload)
                setOrigin(payload, location, null)
                SetOriginMovingToCurrentLocationState::class.java
            }
        }
        // In SetDestinationState the origin is not touched here: onMapStopped replaces it when the
        // camera rests away from the current origin. The on-map destination step ignores the
        // button.
        return buildState(nextState, payload)
    }

    override fun onClickIdleLocationButtonWithGpsTurnedOff(state: State<*>, event: ClickIdleLocationButtonWithGpsTurnedOffEvent): State<*> {
        // The rider is asked to turn location services on; the dialog's buttons answer with their
        // own events.
        val payload = copyForSameState(state)
        // The dialog lives in the payload of the same state class. Its two buttons come back as
        // the two events below, and both only clear it.
        payload.alertDialogPayload = AlertDialogPayload.Builder()
            .message(R.string.please_enable_location)
            .positiveButton(R.string.open_location_settings)
            .negativeButton(R.string.cancel)
            .cancelable(true)
            .build()
        return buildState(state.javaClass, payload)
    }

    override fun onClickIdleEnableLocationServicesDialogPositive(state: State<*>, event: ClickIdleEnableLocationServicesDialogPositiveEvent): State<*> {
        // The settings screen is opened by the dialog; the state only drops the dialog.
        val payload = copyForSameState(state)
        // Cleared through updateSilently, as the other dialog answers in this handler are.
        payload.alertDialogPayload = null
        return updateSilently(state, payload)
    }

    override fun onClickIdleEnableLocationServicesDialogNegative(state: State<*>, event: ClickIdleEnableLocationServicesDialogNegativeEvent): State<*> {
        val payload = copyForSameState(state)
        payload.alertDialogPayload = null
        return updateSilently(state, payload)
    }

    override fun onClickMapMarker(state: State<*>, event: ClickMapMarkerEvent): State<*> {
        // A click without a payload, a POI marker without its entity, or a favorite outside the
        // two sheet steps changes nothing.
        val markerClick = event.payload ?: return defaultState(state)
        val payload = copyPayload(state)
        // Only POI, merged POI and favorite markers are acted on; every other marker type leaves
        // the state as it is.
        return when (markerClick.markerType) {
            MapMarkerType.POI, MapMarkerType.MERGED_POI -> {
                val poi: PoiEntity = markerClick.poiEntity ?: return defaultState(state)
                when (state) {
                    // The pickup points of the POI are offered to choose from.
                    is SetOnMapOriginState<*> -> {
                        payload.setOriginPoiEntity(poi)
                        buildState(OriginOnMapPoiMarkerSelectedState::class.java, payload)
                    }
                    is SetOriginState<*> -> {
                        payload.setOriginPoiEntity(poi)
                        buildState(OriginPoiMarkerSelectedState::class.java, payload)
                    }
                    // While the destination is chosen the POI becomes the origin.
                    is SetDestinationState<*> -> {
                        // The POI's location and title become the origin's. The camera then moves
                        // to it, and markerAnimationEnded brings the step back to
                        // SetDestinationState.
                        setOrigin(payload, LatLng(poi.latLng), AddressEntity(poi.title))
                        payload.setOriginPoiEntity(poi)
                        buildState(SetDestinationMovingToOriginPoiMarkerState::class.java, payload)
                    }
                    else -> defaultState(state)
                }
            }
            MapMarkerType.FAVORITE -> {
                val favorite = markerClick.favorite ?: return defaultState(state)
                // The description is preferred to the name, as in suggestionAddress. With neither,
                // setOrigin sets the origin's address to null.
                val address = (favorite.desc ?: favorite.name)?.let { AddressEntity(it) }
                when (state) {
                    is SetOriginState<*> -> {
                        setOrigin(payload, favorite.latLng, address)
                        payload.setOriginFavorite(favorite)
                        buildState(SetOriginMovingToFavoriteMarkerState::class.java, payload)
                    }
                    is SetDestinationState<*> -> {
                        // In the destination step, too, the tapped favorite replaces the origin,
                        // not the destination.
                        setOrigin(payload, favorite.latLng, address)
                        payload.setOriginFavorite(favorite)
                        buildState(SetDestinationMovingToOriginFavoriteMarkerState::class.java, payload)
                    }
                    else -> defaultState(state)
                }
            }
            else -> defaultState(state)
        }
    }

    override fun onClickMapMarkerAnimationFinished(state: State<*>, event: ClickMapMarkerAnimationFinishedEvent): State<*> {
        return markerAnimationEnded(state)
    }

    override fun onClickMapMarkerAnimationCanceled(state: State<*>, event: ClickMapMarkerAnimationCanceledEvent): State<*> {
        return markerAnimationEnded(state)
    }

    /**
     * The camera reached (or stopped short of) the tapped marker: the origin taken from it stays.
     */
    private fun markerAnimationEnded(state: State<*>): State<*> {
        // Only the three marker-moving states come to rest here; in any other state the
        // animation's end changes nothing.
        return when (state) {
            is SetOriginMovingToFavoriteMarkerState<*> -> buildState(SetOriginState::class.java, copyPayload(state))
            is SetDestinationMovingToOriginFavoriteMarkerState<*>, is SetDestinationMovingToOriginPoiMarkerState<*> ->
                buildState(SetDestinationState::class.java, copyPayload(state))
            else -> defaultState(state)
        }
    }

    override fun onPoiSelected(state: State<*>, event: PoiSelectedEvent): State<*> {
        // Origin steps take the POI as the origin, and every other state takes it as the
        // destination. Both go through the suggestion-location moving states, so onMapStopped
        // rests the origin in SetOriginState (even from the map step) and finishes the destination
        // through destinationSet.
        val poi = event.payload ?: return defaultState(state)
        val payload = copyPayload(state)
        val address = AddressEntity(poi.title)
        return if (state is SetOriginState<*> || state is SetOnMapOriginState<*>) {
            setOrigin(payload, LatLng(poi.latLng), address)
            payload.setOriginPoiEntity(poi)
            buildState(SetOriginMovingToSuggestionLocationState::class.java, payload)
        } else {
            setDestination(payload, LatLng(poi.latLng), address)
            payload.setDestinationPoiEntity(poi)
            buildState(SetDestinationMovingToSuggestionLocationState::class.java, payload)
        }
    }

    override fun onClickDismissPoiSelectionAnimationFinished(state: State<*>, event: ClickDismissPoiSelectionAnimationFinishedEvent): State<*> {
        return dismissPoiSelection(state)
    }

    override fun onClickDismissPoiSelectionAnimationCanceled(state: State<*>, event: ClickDismissPoiSelectionAnimationCanceledEvent): State<*> {
        return dismissPoiSelection(state)
    }

    // Only the origin's POI is cleared; the origin point and address stay. Each POI-selected state
    // goes back to the step it was entered from, on the map or in the sheet.
    private fun dismissPoiSelection(state: State<*>): State<*> {
        val payload = copyPayload(state)
        payload.setOriginPoiEntity(null)
        return when (state) {
            is OriginOnMapPoiMarkerSelectedState<*> -> buildState(SetOnMapOriginState::class.java, payload)
            is OriginPoiMarkerSelectedState<*> -> buildState(SetOriginState::class.java, payload)
            else -> defaultState(state)
        }
    }

    // ---------------------------------------------------------------------------------------------
    // addresses

    override fun onOriginAddressResponse(state: State<*>, event: OriginAddressResponseEvent): State<*> {
        // A non-idle state's core payload is set in place and republished with refresh, so the
        // address reaches a screen outside the idle flow.
        val address = event.payload?.addressEntity
        if (state !is IdleState<*>) {
            // The ride feedback screen only shows the address.
            (state.payload as? CorePayloadProvider)?.corePayload?.setOriginAddress(address)
            return refresh(state)
        }
        // An idle state keeps its class and its payload kind; only the address changes.
        val payload = copyForSameState(state)
        payload.setOriginAddress(address)
        return buildState(state.javaClass, payload)
    }

    override fun onDestinationGeocodeAddressResponse(state: State<*>, event: DestinationGeocodeAddressResponseEvent): State<*> {
        val address = event.payload?.addressEntity
        if (state !is IdleState<*>) {
            (state.payload as? CorePayloadProvider)?.corePayload?.setDestinationAddress(address)
            return refresh(state)
        }
        val payload = copyForSameState(state)
        payload.setDestinationAddress(address)
        // The destination set on the map is confirmed once its address is known.
        if (state is SetOnMapDestinationSelectedState<*>) {
            // This is the state onClickSetDestination waits in, so the address response ends the
            // on-map choice. destinationSet also turns an edit payload back into a plain one.
            return destinationSet(payload)
        }
        return buildState(state.javaClass, payload)
    }

    override fun onClickOriginAddressView(state: State<*>, event: ClickOriginAddressViewEvent): State<*> {
        return editOrigin(state)
    }

    override fun onClickOriginAddressBubbleView(state: State<*>, event: ClickOriginAddressBubbleViewEvent): State<*> {
        return editOrigin(state)
    }

    /**
     * Editing the origin starts with the origin's permitted areas brought up to date; the edit
     * opens once they are.
     */
    private fun editOrigin(state: State<*>): State<*> {
        // The state is built before the dispatch. The dispatched event is then answered by
        // onUpdatedPermittedAreasAfterClickToEditOriginAddress, which opens
        // EditOriginAddressState.
        val next = buildState(UpdatePermittedAreasInClickToEditOriginAddressState::class.java, copyPayload(state))
        stateMachine.dispatch(UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class.java)
        return next
    }

    override fun onUpdatedPermittedAreasAfterClickToEditOriginAddress(state: State<*>, event: UpdatedPermittedAreasAfterClickToEditOriginAddressEvent): State<*> {
        val payload = copyEditPayload(state)
        // Both inputs start from the chosen addresses' texts, or an empty string where there is
        // none.
        payload.setOriginAddressInputText(payload.originAddressText ?: "")
        payload.setDestinationAddressInputText(payload.destinationAddressText ?: "")
        return buildState(EditOriginAddressState::class.java, payload)
    }

    override fun onUpdatedPermittedAreasInEditOriginAddress(state: State<*>, event: UpdatedPermittedAreasInEditOriginAddressEvent): State<*> {
        // State and payload stay the same; refresh only tells the listeners to read them again.
        return refresh(state)
    }

    override fun onUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion(state: State<*>, event: UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent): State<*> {
        return refresh(state)
    }

    override fun onClickDestinationAddressView(state: State<*>, event: ClickDestinationAddressViewEvent): State<*> {
        return editDestination(state, true)
    }

    override fun onClickDestinationAddressBubbleView(state: State<*>, event: ClickDestinationAddressBubbleViewEvent): State<*> {
        return editDestination(state, true)
    }

    override fun onClickSearchDestinationAddressView(state: State<*>, event: ClickSearchDestinationAddressViewEvent): State<*> {
        return editDestination(state, false)
    }

    private fun editDestination(state: State<*>, keepText: Boolean): State<*> {
        val payload = copyEditPayload(state)
        payload.setOriginAddressInputText(payload.originAddressText ?: "")
        // The search view opens the destination input empty; the address and bubble views open it
        // with the current destination's text.
        payload.setDestinationAddressInputText(if (keepText) payload.destinationAddressText ?: "" else "")
        return buildState(EditDestinationAddressState::class.java, payload)
    }

    override fun onOriginAddressInputEdited(state: State<*>, event: OriginAddressInputEditedEvent): State<*> {
        val payload = copyEditPayload(state)
        // Each edit enters the autocomplete request state, and the suggestions response below
        // brings it back to the edit state.
        payload.setOriginAddressInputText(event.payload)
        return buildState(RequestingOriginAddressAutoCompleteState::class.java, payload)
    }

    override fun onDestinationAddressInputEdited(state: State<*>, event: DestinationAddressInputEditedEvent): State<*> {
        val payload = copyEditPayload(state)
        payload.setDestinationAddressInputText(event.payload)
        return buildState(RequestingDestinationAddressAutoCompleteState::class.java, payload)
    }

    override fun onOriginAddressSuggestionsResponse(state: State<*>, event: OriginAddressSuggestionsResponseEvent): State<*> {
        val payload = copyEditPayload(state)
        // The rows go through buildSuggestions, so an empty answer gives no rows and no header.
        // The state always returns to EditOriginAddressState.
        payload.setOriginAddressesSuggestions(buildSuggestions(event.payload?.addresses))
        return buildState(EditOriginAddressState::class.java, payload)
    }

    override fun onDestinationAddressSuggestionsResponse(state: State<*>, event: DestinationAddressSuggestionsResponseEvent): State<*> {
        val payload = copyEditPayload(state)
        payload.setDestinationAddressesSuggestions(buildSuggestions(event.payload?.addresses))
        return buildState(EditDestinationAddressState::class.java, payload)
    }

    override fun onOriginSuggestionsWithDetails(state: State<*>, event: OriginSuggestionsWithDetailsEvent): State<*> {
        return refresh(state)
    }

    override fun onDestinationSuggestionsWithDetails(state: State<*>, event: DestinationSuggestionsWithDetailsEvent): State<*> {
        return refresh(state)
    }

    override fun onClickClearOriginAddressInput(state: State<*>, event: ClickClearOriginAddressInputEvent): State<*> {
        val payload = copyEditPayload(state)
        // The event's text, or an empty string, replaces the input, and the old suggestion rows
        // are dropped.
        payload.setOriginAddressInputText(event.payload ?: "")
        payload.setOriginAddressesSuggestions(null)
        return buildState(EditOriginAddressState::class.java, payload)
    }

    override fun onClickClearDestinationAddressInput(state: State<*>, event: ClickClearDestinationAddressInputEvent): State<*> {
        val payload = copyEditPayload(state)
        payload.setDestinationAddressInputText(event.payload ?: "")
        payload.setDestinationAddressesSuggestions(null)
        return buildState(EditDestinationAddressState::class.java, payload)
    }

    override fun onClickOriginSuggestion(state: State<*>, event: ClickOriginSuggestionEvent): State<*> {
        val suggestion = event.payload ?: return defaultState(state)
        // A place found by autocomplete has no location yet: its details are fetched first.
        if (suggestionLatLng(suggestion) == null && !suggestion.placeId.isNullOrEmpty()) {
            // Only the suggestion is stored here. The origin itself is set once
            // AddressPlaceDetailsResponseEvent brings the location.
            val payload = copyEditPayload(state)
            payload.corePayload.setSelectedOriginSuggestion(suggestion)
            return buildState(RequestingOriginAddressPlaceDetailsState::class.java, payload)
        }
        // A row with a location, or one without a place id, is applied at once. The latter sets
        // the origin with no location, which also removes its marker.
        val payload = copyPayload(state)
        applyOriginSuggestion(payload, suggestion)
        return buildState(SetOriginMovingToSuggestionLocationState::class.java, payload)
    }

    override fun onClickDestinationSuggestion(state: State<*>, event: ClickDestinationSuggestionEvent): State<*> {
        val suggestion = event.payload ?: return defaultState(state)
        if (suggestionLatLng(suggestion) == null && !suggestion.placeId.isNullOrEmpty()) {
            val payload = copyEditPayload(state)
            payload.corePayload.setSelectedDestinationSuggestion(suggestion)
            return buildState(RequestingDestinationAddressPlaceDetailsState::class.java, payload)
        }
        val payload = copyPayload(state)
        applyDestinationSuggestion(payload, suggestion)
        // From the map's destination step the camera move rests back in that step. Otherwise
        // onMapStopped finishes the choice through destinationSet.
        return buildState(
            if (state is SetOnMapDestinationState<*>) SetOnMapDestinationMovingToSuggestionLocationState::class.java
            else SetDestinationMovingToSuggestionLocationState::class.java,
            payload
        )
    }

    override fun onAddressPlaceDetailsResponse(state: State<*>, event: AddressPlaceDetailsResponseEvent): State<*> {
        val suggestion = event.payload
        val isOrigin = state is RequestingOriginAddressPlaceDetailsState<*>
        // A late answer, after the rider has moved on, changes nothing.
        if (!isOrigin && state !is RequestingDestinationAddressPlaceDetailsState<*>) {
            return defaultState(state)
        }
        // No suggestion, or one that still has no location, counts as a failed fetch.
        if (suggestion == null || suggestionLatLng(suggestion) == null) {
            // The details could not be fetched: back to the list, the rider may pick again.
            val payload = copyEditPayload(state)
            return buildState(
                if (isOrigin) EditOriginAddressState::class.java else EditDestinationAddressState::class.java,
                payload
            )
        }
        // A destination here always goes to the sheet's moving state, whichever step asked for the
        // details.
        val payload = copyPayload(state)
        return if (isOrigin) {
            applyOriginSuggestion(payload, suggestion)
            buildState(SetOriginMovingToSuggestionLocationState::class.java, payload)
        } else {
            applyDestinationSuggestion(payload, suggestion)
            buildState(SetDestinationMovingToSuggestionLocationState::class.java, payload)
        }
    }

    override fun onDestinationAddressPlaceDetailsRequestSent(state: State<*>, event: DestinationAddressPlaceDetailsRequestSentEvent): State<*> {
        // The details are on their way; the state waits for AddressPlaceDetailsResponseEvent.
        return defaultState(state)
    }

    override fun onDropoffSuggestionClick(state: State<*>, event: DropoffSuggestionClickEvent): State<*> {
        // The dropoff suggestion chosen before (the selected destination suggestion) becomes the
        // destination; the map moves to it.
        val payload = copyPayload(state)
        // applyDestinationSuggestion works on the copy. If the suggestion has no location, the
        // copy is dropped and the state stays as it was.
        val suggestion = payload.corePayload.selectedDestinationSuggestion ?: return defaultState(state)
        applyDestinationSuggestion(payload, suggestion)
        if (payload.destinationLatLng == null) {
            return defaultState(state)
        }
        return buildState(SetDestinationMovingToSuggestionLocationState::class.java, payload)
    }

    override fun onMapMoveToDropoffSuggestionFinished(state: State<*>, event: MapMoveToDropoffSuggestionFinishedEvent): State<*> {
        // The camera reached the suggestion, and destinationSet decides readiness from both
        // points.
        return destinationSet(copyPayload(state))
    }

    override fun onClickSetOnMap(state: State<*>, event: ClickSetOnMapEvent): State<*> {
        val payload = copyPayload(state)
        // In an origin step, the on-map origin starts from the current points unchanged.
        if (isOriginStep(state)) {
            return buildState(SetOnMapOriginState::class.java, payload)
        }
        // The destination starts under the pin, where the map is (its address kept when the pin is on it already: the map
        // looks the address up only once it moves).
        payload.currentMapLocation?.let { setDestination(payload, it, if (isLocationChanged(payload.destinationLatLng, it)) null else payload.destinationAddress) }
        return buildState(SetOnMapDestinationState::class.java, payload)
    }

    override fun onClickSetOrigin(state: State<*>, event: ClickSetOriginEvent): State<*> {
        val payload = copyPayload(state)
        // Without an origin location the button does nothing.
        if (payload.originLatLng == null) {
            return defaultState(state)
        }
        // The origin is set again with its own values, which puts its marker back at that
        // location.
        setOrigin(payload, payload.originLatLng, payload.originAddress)
        // With a destination already chosen, the route is complete again.
        if (payload.destinationLatLng != null) {
            return destinationSet(payload)
        }
        return buildState(SetDestinationState::class.java, payload)
    }

    override fun onClickSetDestination(state: State<*>, event: ClickSetDestinationEvent): State<*> {
        val payload = copyPayload(state)
        // The camera's point is preferred, and the destination already chosen is the fallback;
        // with neither, nothing changes. The current destination address is kept until the address
        // response replaces it.
        val location = payload.currentMapLocation ?: payload.destinationLatLng ?: return defaultState(state)
        setDestination(payload, location, payload.destinationAddress)
        // The address of the point is looked up; the flow goes on with its response.
        return buildState(SetOnMapDestinationSelectedState::class.java, payload)
    }

    override fun onResetOrigin(state: State<*>, event: ResetOriginEvent): State<*> {
        val payload = copyPayload(state)
        // Clearing the origin also clears readiness, and the flow returns to the origin's sheet
        // step.
        clearOrigin(payload)
        return buildState(SetOriginState::class.java, payload)
    }

    override fun onResetDestination(state: State<*>, event: ResetDestinationEvent): State<*> {
        val payload = copyPayload(state)
        clearDestination(payload)
        return buildState(SetDestinationState::class.java, payload)
    }

    override fun onClickSwapOriginAndDestination(state: State<*>, event: ClickSwapOriginAndDestinationEvent): State<*> {
        // The copy is an edit payload even outside an edit state, because the typed texts swap
        // too. The last branch below turns it back into a plain payload.
        val payload = copyEditPayload(state)
        val core = payload.corePayload
        // Every origin value is read before any is overwritten, since the destination values are
        // written over the origin's first.
        val originLatLng = core.originLatLng
        val originAddress = core.originAddress
        val originMarker = core.getMarker(MarkerType.ORIGIN_MARKER)
        val originManuallySelected = core.isOriginManuallySelected
        val originPolygon = core.originManuallySelectedPolygon
        val originSuggestion = core.selectedOriginSuggestion
        val originFavorite = payload.originFavorite
        val originPoi = payload.originPoiEntity
        val originText = payload.originAddressInputText

        // The core setters are called directly rather than setOrigin and setDestination, so the
        // markers are swapped separately below.
        core.setOriginLatLng(core.destinationLatLng)
        core.setOriginAddress(core.destinationAddress)
        core.setIsOriginManuallySelected(core.isDestinationManuallySelected)
        core.setOriginManuallySelectedPolygon(core.destinationManuallySelectedPolygon)
        core.setSelectedOriginSuggestion(core.selectedDestinationSuggestion)
        payload.setOriginFavorite(payload.destinationFavorite)
        payload.setOriginPoiEntity(payload.destinationPoiEntity)
        payload.setOriginAddressInputText(payload.destinationAddressInputText)

        core.setDestinationLatLng(originLatLng)
        core.setDestinationAddress(originAddress)
        core.setIsDestinationManuallySelected(originManuallySelected)
        core.setDestinationManuallySelectedPolygon(originPolygon)
        core.setSelectedDestinationSuggestion(originSuggestion)
        payload.setDestinationFavorite(originFavorite)
        payload.setDestinationPoiEntity(originPoi)
        payload.setDestinationAddressInputText(originText)

        // The origin marker is read above, before this call replaces it.
        val destinationMarker = core.getMarker(MarkerType.DESTINATION_MARKER)
        if (destinationMarker != null) core.setMarker(MarkerType.ORIGIN_MARKER, destinationMarker) else core.removeMarker(MarkerType.ORIGIN_MARKER)
        if (originMarker != null) core.setMarker(MarkerType.DESTINATION_MARKER, originMarker) else core.removeMarker(MarkerType.DESTINATION_MARKER)
        // A swapped route is not ready until destinationSet runs again.
        payload.setReadyForProposal(false)

        // The views animate the two inputs changing places; the edit goes on in the other input.
        return when (state) {
            is EditOriginAddressState<*> -> buildState(SwapOriginToDestinationState::class.java, payload)
            is EditDestinationAddressState<*> -> buildState(SwapDestinationToOriginState::class.java, payload)
            else -> buildState(stableStateClass(state), IdleStatePayload(payload))
        }
    }

    override fun onSwapOriginAndDestinationFinished(state: State<*>, event: SwapOriginAndDestinationFinishedEvent): State<*> {
        // Only the two swap states move on: an origin edit continues as a destination edit, and
        // the reverse. Any other state ignores the event.
        val payload = copyEditPayload(state)
        return when (state) {
            is SwapOriginToDestinationState<*> -> buildState(EditDestinationAddressState::class.java, payload)
            is SwapDestinationToOriginState<*> -> buildState(EditOriginAddressState::class.java, payload)
            else -> defaultState(state)
        }
    }

    // ---------------------------------------------------------------------------------------------
    // favorites

    override fun onClickAddOriginSuggestionToFavorite(state: State<*>, event: ClickAddOriginSuggestionToFavoriteEvent): State<*> {
        val payload = copyEditPayload(state)
        // The suggestion to save is kept in the payload. favoriteAdded later uses that very object
        // to find its row.
        payload.setSuggestionToAddToFavorites(event.payload)
        return buildState(RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState::class.java, payload)
    }

    override fun onClickAddDestinationSuggestionToFavorite(state: State<*>, event: ClickAddDestinationSuggestionToFavoriteEvent): State<*> {
        val payload = copyEditPayload(state)
        payload.setSuggestionToAddToFavorites(event.payload)
        return buildState(RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState::class.java, payload)
    }

    override fun onAddOriginToFavoriteAddressPlaceDetailsResponse(state: State<*>, event: AddOriginToFavoriteAddressPlaceDetailsResponseEvent): State<*> {
        return favoriteAdded(state, event.payload, EditOriginAddressState::class.java)
    }

    override fun onAddDestinationToFavoriteAddressPlaceDetailsResponse(state: State<*>, event: AddDestinationToFavoriteAddressPlaceDetailsResponseEvent): State<*> {
        return favoriteAdded(state, event.payload, EditDestinationAddressState::class.java)
    }

    /**
     * The suggestion was saved as a favorite (it comes back marked as added): its row in the lists
     * is replaced, and the edit goes on.
     */
    private fun favoriteAdded(state: State<*>, added: SerializableSuggestion?, editStateClass: Class<out State<*>>): State<*> {
        val payload = copyEditPayload(state)
        val requested = payload.suggestionToAddToFavorites
        if (added != null && requested != null) {
            // Rows are matched by identity (===), so only the exact object stored in
            // suggestionToAddToFavorites is replaced, in both lists; an equal but different object
            // is left as it is.
            payload.setOriginAddressesSuggestions(payload.originAddressesSuggestions.map { if (it === requested) added else it })
            payload.setDestinationAddressesSuggestions(payload.destinationAddressesSuggestions.map { if (it === requested) added else it })
        }
        // Cleared whatever the response, so a later response finds nothing to match and replaces
        // no row.
        payload.setSuggestionToAddToFavorites(null)
        return buildState(editStateClass, payload)
    }

    override fun onAddedFavoriteFinished(state: State<*>, event: AddedFavoriteFinishedEvent): State<*> {
        // The favourites changed: the map reads the pickup (a favourite now, perhaps) again.
        val payload = copyPayload(state)
        // The state is rebuilt with the same flags refresh uses, so the listeners read the flag.
        payload.setShouldRefreshFavorites(true)
        return buildState(state.javaClass, payload, true, true)
    }

    // ---------------------------------------------------------------------------------------------
    // passengers

    override fun onClickIdleAddPassenger(state: State<*>, event: ClickIdleAddPassengerEvent): State<*> {
        val featureToggles = repositoriesContainer.featureToggleRepository
        val payload = copyForSameState(state)
        // With passenger types, the types sheet opens to choose whom to add.
        if (featureToggles.isPlusOneTypesEnabled) {
            // The types sheet gets a plain payload, so any edit texts are dropped; the count
            // changes in the sheet, not here.
            return buildState(IdleChangePlusOneTypesState::class.java, IdleStatePayload(payload))
        }
        // Example: 2 passengers with a maximum of 4 give 3; at 4 the count stays 4.
        payload.setPassengersCount(Math.min(payload.passengersCount + 1, featureToggles.maxAllowedPassengersCount))
        return buildState(state.javaClass, payload)
    }

    override fun onClickIdleRemovePassenger(state: State<*>, event: ClickIdleRemovePassengerEvent): State<*> {
        val featureToggles = repositoriesContainer.featureToggleRepository
        val payload = copyForSameState(state)
        if (featureToggles.isPlusOneTypesEnabled) {
            return buildState(IdleChangePlusOneTypesState::class.java, IdleStatePayload(payload))
        }
        // The count never goes below 1: 3 becomes 2, and 1 stays 1.
        payload.setPassengersCount(Math.max(payload.passengersCount - 1, 1))
        return buildState(state.javaClass, payload)
    }

    override fun onClickIdleChangePlusOneTypesDone(state: State<*>, event: ClickIdleChangePlusOneTypesDoneEvent): State<*> {
        // Back to the step the sheet was opened from, with the counts chosen in it.
        val payload = copyPayload(state)
        payload.alertDialogPayload = null
        val plusOneManager = PlusOneManager.getInstance()
        // The count the rider had is adjusted by PlusOneManager to the types selected in the
        // sheet.
        payload.setPassengersCount(plusOneManager.adjustPassengersCount(payload.passengersCount, plusOneManager.selectedPlusOneTypes))
        val previous = stateMachine.previousState
        // previousState is the step before the sheet. When it is null or is the sheet itself, the
        // origin step is the fallback; any other state is mapped onto its resting step by
        // stableStateClass.
        val nextState = if (previous != null && previous !is IdleChangePlusOneTypesState<*>) stableStateClass(previous)
            else SetOriginState::class.java
        return buildState(nextState, payload)
    }

    override fun onIdlePlusOneTypesError(state: State<*>, event: IdlePlusOneTypesErrorEvent): State<*> {
        val payload = copyPayload(state)
        // A message-less error gives no dialog, yet the state still moves to the error dialog
        // state.
        payload.alertDialogPayload = alert(event.payload?.message)
        return buildState(IdleChangePlusOneTypesErrorDialogState::class.java, payload)
    }

    override fun onPlusOneTypesLoadingInTheBackground(state: State<*>, event: PlusOneTypesLoadingInTheBackgroundEvent): State<*> {
        // The passengers section shows its progress until the counts arrive.
        val payload = copyForSameState(state)
        payload.setPlusOneTypesLoadingInTheBackground(true)
        return buildState(state.javaClass, payload)
    }

    override fun onPlusOneTypesStoppedLoadingInTheBackground(state: State<*>, event: PlusOneTypesStoppedLoadingInTheBackgroundEvent): State<*> {
        val payload = copyForSameState(state)
        payload.setPlusOneTypesLoadingInTheBackground(false)
        // Without a payload only the progress flag is cleared; with one, both counts come from it.
        event.payload?.let {
            payload.setPassengersCount(it.passengersCount)
            payload.setPlusOneTypesItemsCount(it.itemsCount)
        }
        return buildState(state.javaClass, payload)
    }

    // ---------------------------------------------------------------------------------------------
    // manual selection stops

    override fun onClickOriginOutOfZoneButton(state: State<*>, event: ClickOriginOutOfZoneButtonEvent): State<*> {
        // Every route into manual selection waits for the stop polygon request. The response
        // handlers below then choose between the stop list and an inactive-service dialog.
        return buildState(RequestingManualSelectionOriginPolygonState::class.java, copyPayload(state))
    }

    override fun onShowOriginManualSelectionBeforeProposal(state: State<*>, event: ShowOriginManualSelectionBeforeProposalEvent): State<*> {
        return buildState(RequestingManualSelectionOriginPolygonState::class.java, copyPayload(state))
    }

    override fun onClickDestinationOutOfZoneButton(state: State<*>, event: ClickDestinationOutOfZoneButtonEvent): State<*> {
        return buildState(RequestingManualSelectionDestinationPolygonState::class.java, copyPayload(state))
    }

    override fun onDropoffSuggestionManualSelectionClick(state: State<*>, event: DropoffSuggestionManualSelectionClickEvent): State<*> {
        return buildState(RequestingManualSelectionDestinationPolygonState::class.java, copyPayload(state))
    }

    override fun onManualSelectionOriginResponse(state: State<*>, event: ManualSelectionOriginResponseEvent): State<*> {
        val response = event.payload
        val payload = copyPayload(state)
        // An inactive service is told with the response's own texts.
        if (response != null && !response.isServiceActive) {
            payload.alertDialogPayload = alert(response.serviceInactiveErrorBody)
            return buildState(SetOriginState::class.java, payload)
        }
        return buildState(ShowManualSelectionOriginState::class.java, payload)
    }

    override fun onManualSelectionDestinationResponse(state: State<*>, event: ManualSelectionDestinationResponseEvent): State<*> {
        val response = event.payload
        val payload = copyPayload(state)
        if (response != null && !response.isServiceActive) {
            payload.alertDialogPayload = alert(response.serviceInactiveErrorBody)
            return buildState(SetDestinationState::class.java, payload)
        }
        return buildState(ShowManualSelectionDestinationState::class.java, payload)
    }

    override fun onManualSelectionOriginError(state: State<*>, event: ManualSelectionOriginErrorEvent): State<*> {
        val payload = copyPayload(state)
        // Any error returns to the origin's sheet step, even when the request started on the map.
        payload.alertDialogPayload = alert(event.payload?.message)
        return buildState(SetOriginState::class.java, payload)
    }

    override fun onManualSelectionDestinationError(state: State<*>, event: ManualSelectionDestinationErrorEvent): State<*> {
        val payload = copyPayload(state)
        payload.alertDialogPayload = alert(event.payload?.message)
        return buildState(SetDestinationState::class.java, payload)
    }

    override fun onClickOriginWhitelistSelected(state: State<*>, event: ClickOriginWhitelistSelectedEvent): State<*> {
        // The map moves to the chosen stop; the origin is the stop it stops at.
        val payload = copyPayload(state)
        // Only the flag is set here. The manual-stop branch of onMapStopped later places the point
        // without clearing the flag.
        payload.corePayload.setIsOriginManuallySelected(true)
        return buildState(SetOnMapOriginMovingToManualSelectionState::class.java, payload)
    }

    override fun onClickDestinationWhitelistSelected(state: State<*>, event: ClickDestinationWhitelistSelectedEvent): State<*> {
        val payload = copyPayload(state)
        // The destination counterpart: the flag stays set through the manual-stop branch of
        // onMapStopped.
        payload.corePayload.setIsDestinationManuallySelected(true)
        return buildState(SetOnMapDestinationMovingToManualSelectionState::class.java, payload)
    }

    override fun onClickManualSelectionOriginListDialogCloseButton(state: State<*>, event: ClickManualSelectionOriginListDialogCloseButtonEvent): State<*> {
        return buildState(SetOriginState::class.java, copyPayload(state))
    }

    override fun onClickManualSelectionDestinationListDialogCloseButton(state: State<*>, event: ClickManualSelectionDestinationListDialogCloseButtonEvent): State<*> {
        return buildState(SetDestinationState::class.java, copyPayload(state))
    }

    override fun onClickInactiveManualSelectionOriginDialogButton(state: State<*>, event: ClickInactiveManualSelectionOriginDialogButtonEvent): State<*> {
        val payload = copyPayload(state)
        // The inactive-service dialog is cleared on the way back to the sheet step.
        payload.alertDialogPayload = null
        return buildState(SetOriginState::class.java, payload)
    }

    override fun onClickInactiveManualSelectionDestinationDialogButton(state: State<*>, event: ClickInactiveManualSelectionDestinationDialogButtonEvent): State<*> {
        val payload = copyPayload(state)
        payload.alertDialogPayload = null
        return buildState(SetDestinationState::class.java, payload)
    }

    // ---------------------------------------------------------------------------------------------
    // sheet, keyboard, back

    override fun onPickupDropoffBottomStateInit(state: State<*>, event: PickupDropoffBottomStateInitEvent): State<*> {
        val payload = copyForSameState(state)
        // A missing sheet state leaves the stored value as it was, and the change goes in
        // silently.
        event.payload?.let { payload.corePayload.setBottomSheetState(it) }
        return updateSilently(state, payload)
    }

    override fun onPickupDropoffBottomStateChanged(state: State<*>, event: PickupDropoffBottomStateChangedEvent): State<*> {
        val bottomSheetState = event.payload ?: return defaultState(state)
        val payload = copyPayload(state)
        payload.corePayload.setBottomSheetState(bottomSheetState)
        // A collapsed sheet closes the address edit (also after back was pressed in it).
        if (payload.corePayload.isBottomSheetCollapsed) {
            when (state) {
                is EditOriginAddressState<*> -> return buildState(SetOriginState::class.java, payload)
                is EditDestinationAddressState<*> -> return buildState(SetDestinationState::class.java, payload)
            }
        }
        // Otherwise the copy above is dropped and one of the state's own payload kind is used, so
        // an edit state keeps its typed texts while the sheet moves.
        val samePayload = copyForSameState(state)
        samePayload.corePayload.setBottomSheetState(bottomSheetState)
        return buildState(state.javaClass, samePayload)
    }

    override fun onKeyboardVisibilityChange(state: State<*>, event: KeyboardVisibilityChangeEvent): State<*> {
        // Any state may see the keyboard change; only its core payload learns it.
        (state.payload as? CorePayloadProvider)?.corePayload?.setKeyboardOpen(event.payload == true)
        return defaultState(state)
    }

    override fun onClickActivityBackButton(state: State<*>, event: ClickActivityBackButtonEvent): State<*> {
        // Back in a non-idle state changes nothing here.
        if (state !is IdleState<*>) {
            return defaultState(state)
        }
        // The first matching branch wins. Edit and POI states are tested first, then the on-map
        // steps, the passenger types sheet (answered as if its done button was clicked), manual
        // selection, and the destination step, which returns to the origin step with readiness
        // cleared. Any other idle state asks whether to exit.
        return when (state) {
            is EditOriginAddressState<*> -> buildState(EditOriginAddressBackPressedState::class.java, copyEditPayload(state))
            is EditDestinationAddressState<*> -> buildState(EditDestinationAddressBackPressedState::class.java, copyEditPayload(state))
            is OriginOnMapPoiMarkerSelectedState<*> -> dismissPoiSelection(state)
            is OriginPoiMarkerSelectedState<*> -> dismissPoiSelection(state)
            is SetOnMapOriginState<*> -> buildState(SetOriginState::class.java, copyPayload(state))
            is SetOnMapDestinationState<*> -> buildState(SetDestinationState::class.java, copyPayload(state))
            is IdleChangePlusOneTypesState<*> -> onClickIdleChangePlusOneTypesDone(state, buildEvent(ClickIdleChangePlusOneTypesDoneEvent::class.java))
            is ShowManualSelectionOriginState<*>, is RequestingManualSelectionOriginPolygonState<*> ->
                buildState(SetOriginState::class.java, copyPayload(state))
            is ShowManualSelectionDestinationState<*>, is RequestingManualSelectionDestinationPolygonState<*> ->
                buildState(SetDestinationState::class.java, copyPayload(state))
            is SetDestinationState<*> -> {
                val payload = copyPayload(state)
                payload.setReadyForProposal(false)
                buildState(SetOriginState::class.java, payload)
            }
            else -> {
                // At the start of the flow back leaves the app; the rider is asked first.
                val payload = copyForSameState(state)
                payload.alertDialogPayload = AlertDialogPayload.Builder()
                    .message(R.string.wish_to_exit)
                    .positiveButton(R.string.yes)
                    .negativeButton(R.string.no)
                    .cancelable(true)
                    .build()
                buildState(state.javaClass, payload)
            }
        }
    }

    override fun onClickExitAppDialogPositive(state: State<*>, event: ClickExitAppDialogPositiveEvent): State<*> {
        // The screen closes itself; the flow starts over at the origin next time.
        val payload = copyForSameState(state)
        payload.alertDialogPayload = null
        return updateSilently(state, payload)
    }

    override fun onClickExitAppDialogNegative(state: State<*>, event: ClickExitAppDialogNegativeEvent): State<*> {
        val payload = copyForSameState(state)
        payload.alertDialogPayload = null
        return updateSilently(state, payload)
    }

    // ---------------------------------------------------------------------------------------------
    // email verification

    override fun onClickRefreshEmailVerification(state: State<*>, event: ClickRefreshEmailVerificationEvent): State<*> {
        // The email refresh is waited for in its own state; the finished event then resumes the
        // destination step with the same payload.
        return buildState(RefreshEmailVerificationSetDestinationState::class.java, copyPayload(state))
    }

    override fun onClickRefreshEmailVerificationFinished(state: State<*>, event: ClickRefreshEmailVerificationFinishedEvent): State<*> {
        return buildState(SetDestinationState::class.java, copyPayload(state))
    }

    // ---------------------------------------------------------------------------------------------
    // toolbar: WAV, persona, payment

    override fun onClickToolbarWavButton(state: State<*>, event: ClickToolbarWavButtonEvent): State<*> {
        // Saved before the dialog state replaces it, so either answer knows which step to return
        // to. Each answer pops the saved state, so it is used once.
        stateMachine.savePreviousState(WAV_TOGGLE_CLICKED_STATE_KEY, state)
        return buildState(WavToggleConfirmationDialogState::class.java, copyPayload(state))
    }

    override fun onClickPositiveWavConfirmation(state: State<*>, event: ClickPositiveWavConfirmationEvent): State<*> {
        // Without a saved state, the current dialog state is used, and stableStateClass maps it to
        // the origin step unless it is one of the kinds stableStateClass lists.
        val clickedIn = stateMachine.popSavedPreviousStateByKey(WAV_TOGGLE_CLICKED_STATE_KEY) ?: state
        // Example: a click in SetOnMapDestinationState gives
        // RequestingWavToggleInSetOnMapDestinationState, and a click in
        // EditDestinationAddressState gives RequestingWavToggleInDestinationState.
        val nextState: Class<out State<*>> = when (stableStateClass(clickedIn)) {
            SetOnMapOriginState::class.java -> RequestingWavToggleInSetOnMapOriginState::class.java
            SetOnMapDestinationState::class.java -> RequestingWavToggleInSetOnMapDestinationState::class.java
            SetDestinationState::class.java -> RequestingWavToggleInDestinationState::class.java
            else -> RequestingWavToggleInOriginState::class.java
        }
        return buildState(nextState, copyPayload(state))
    }

    override fun onClickNegativeWavConfirmation(state: State<*>, event: ClickNegativeWavConfirmationEvent): State<*> {
        val clickedIn = stateMachine.popSavedPreviousStateByKey(WAV_TOGGLE_CLICKED_STATE_KEY) ?: state
        // Declining returns to the resting step the toggle was clicked in, not to the exact state,
        // so an address edit is not reopened.
        return buildState(stableStateClass(clickedIn), copyPayload(state))
    }

    // stableStateClass reads the current requesting state, so a state not of the kinds it lists
    // maps to SetOriginState.
    override fun onWavToggleUpdateResponse(state: State<*>, event: WavToggleUpdateResponseEvent): State<*> {
        // The new setting is in the account; back to the step the toggle was requested in.
        return buildState(stableStateClass(state), copyPayload(state))
    }

    override fun onWavToggleUpdateError(state: State<*>, event: WavToggleUpdateErrorEvent): State<*> {
        val payload = copyPayload(state)
        // A message-less error returns to the step without a dialog.
        payload.alertDialogPayload = alert(event.payload?.message)
        return buildState(stableStateClass(state), payload)
    }

    override fun onProfileSwitcherClicked(state: State<*>, event: ProfileSwitcherClickedEvent): State<*> {
        // Each persona and payment event is passed to a PersonaEventHandler built for this call,
        // with the state and a copy of the same payload kind; its result is returned as it is.
        return PersonaEventHandler(stateMachine, state, copyForSameState(state)).onProfileSwitcherClicked(event)
    }

    override fun onChangePersonaRequestSent(state: State<*>, event: ChangePersonaRequestSent): State<*> {
        return PersonaEventHandler(stateMachine, state, copyForSameState(state)).onChangePersonaRequestSent(event)
    }

    override fun onChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*> {
        return PersonaEventHandler(stateMachine, state, copyForSameState(state)).onChangePersonaError(event)
    }

    override fun onPersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*> {
        return PersonaEventHandler(stateMachine, state, copyForSameState(state)).onPersonaChangeResponse(event)
    }

    override fun onPaymentMethodClicked(state: State<*>, event: PaymentMethodClickedEvent): State<*> {
        return PersonaEventHandler(stateMachine, state, copyForSameState(state)).onPaymentMethodClicked(event)
    }

    override fun onActivePersonaChanged(state: State<*>, event: OnActivePersonaChangedEvent): State<*> {
        // The persona changed elsewhere: the views read the payment and profile again, and the
        // map looks the points of interest up again.
        val payload = copyForSameState(state)
        // Rebuilt with the same flags refresh uses, so the listeners see the flag set.
        payload.setActivePersonaChanged(true)
        return buildState(state.javaClass, payload, true, true)
    }

    // ---------------------------------------------------------------------------------------------
    // legacy and deeplinks

    override fun onRefreshViewModelsFromLegacy(state: State<*>, event: RefreshViewModelsFromLegacyEvent): State<*> {
        return refresh(state)
    }

    override fun onHbSearchingForDriver(state: State<*>, event: HbSearchingForDriverEvent): State<*> {
        // The ride is booked and a driver is being searched for: the booking flow is over, a new
        // one starts from the same pickup with the ride's passengers.
        val next = finishFlow(state, true)
        val passengers = event.payload?.passengers
        // The ride's passenger count is carried over only when it is positive; zero or none leaves
        // what finishFlow set. A next payload that is not an idle one is left untouched.
        if (passengers != null && passengers > 0) {
            (next.payload as? IdleStatePayload)?.setPassengersCount(passengers)
        }
        return next
    }

    override fun onDeeplinkReceived(state: State<*>, event: DeeplinkReceivedEvent): State<*> {
        // An event without a proposal deeplink is ignored, and no state is saved for it.
        val deeplink = event.payload?.proposalDeeplink ?: return defaultState(state)
        // Kept for the deeplink error: its OK button goes back to this state.
        stateMachine.savePreviousState(PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY, state)
        // The current origin is preferred to the deeplink's pickup as the resolver's starting
        // point.
        val currentLocation = currentOriginLatLng() ?: deeplink.pickupLatLng
        if (currentLocation == null) {
            logger.warning("Proposal deeplink without pickup and no current location")
            stateMachine.dispatch(ProposalDeeplinkErrorEvent::class.java)
            // The state saved above stays for the error handling, and this handler's state does
            // not change.
            return defaultState(state)
        }
        // The missing halves of pickup and dropoff are looked up; the deeplink handler takes it
        // from there.
        ProposalDeeplinkResolver(ViaRiderApplication.getInstance(), deeplink, currentLocation)
            .resolve()
            .subscribe({ resolved ->
                resolved.isAddressResolved = true
                // The outcome reaches the machine as dispatched events rather than as this
                // handler's return value, since the resolve may finish later. The resolved
                // deeplink is marked as having its addresses.
                stateMachine.dispatch(Event.Builder(ProposalDeeplinkIsReadyEvent::class.java).setPayload(resolved))
            }, { error ->
                logger.warning("Proposal deeplink could not be resolved: " + error.message)
                stateMachine.dispatch(ProposalDeeplinkErrorEvent::class.java)
            })
        // Only an idle state keeps the deeplink in its payload, set silently; any other state
        // stays as it is.
        if (state is IdleState<*>) {
            val payload = copyForSameState(state)
            payload.setProposalDeeplink(deeplink)
            return updateSilently(state, payload)
        }
        return defaultState(state)
    }
}
