/*
 * Drives the idle screen's pickup and dropoff address panel from a shared state machine. Getters
 * read the current idle state or its payload, and fall back to a default when the state is of
 * another type. Click and text-change handlers turn user input into dispatched events.
 * onStateChanged is the return path: after each transition it starts the work the new state needs,
 * such as reverse geocoding the map centre, a debounced autocomplete search, a place-details fetch
 * or a favorite save, or it posts view actions that move the camera or resize the bottom sheet,
 * and those results come back as further events.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.Intent
import android.location.Address
import android.os.Handler
import android.text.TextUtils
import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition

import hannover.rider.R

import java.math.BigDecimal
import java.math.RoundingMode

import mvvm.core.ViewAction

import via.rider.PickupDropoffLocations
import via.rider.activities.FavoritePickupDropoffActivity
import via.rider.components.SingleClickListener
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.verification.VerificationState
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.callbacks.AddressResultsListener
import via.rider.callbacks.CorePayloadProvider
import via.rider.model.AddressType
import via.rider.model.LocationSelectionState
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.refactoring.components.AddressBottomView
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.AppStateMachine
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.ClickAddDestinationSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickAddOriginSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent
import via.rider.statemachine.events.idle.OriginAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent
import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload
import via.rider.statemachine.payload.CameraAnimationParams
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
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
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.statemachine.states.interfaces.IdleStateInterface
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.interfaces.SwapAddressStateInterface
import via.rider.statemachine.viewaction.CalculateHeightViewAction
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.statemachine.viewaction.StartActivityAction
import via.rider.util.AddressUtils
import via.rider.util.address.finder.AddressFinderFacade
import via.rider.util.address.finder.AddressRequest
import via.rider.util.address.finder.AddressResult
import via.rider.util.address.finder.base.AddressErrorCallback
import via.rider.util.address.finder.base.AddressResultListener
import via.rider.util.address.finder.NewestResultPolicy
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * Holds almost no address data of its own. Apart from the search runnable, the camera observer and
 * the live-data reference, every value is read on demand from the state machine's current state or
 * from repositoriesContainer. Both stateMachine and repositoriesContainer are used here but not
 * declared in this class.
 */
class AddressesViewModel(application: Application) :
    BaseViewModel<IdleState<*>>(application) {

    /**
     * Receives only the camera animation for the return-to-origin case in onStateChanged. It stays
     * null until setCameraAnimationObserver is called, and while it is null notifyCameraAnimation
     * does nothing. Every other camera move in this class is sent as a posted view action instead.
     */
    private var cameraAnimationObserver: Observer<CameraAnimationParams>? = null
    /**
     * The single pending autocomplete search, if there is one. scheduleAddressSearch removes it
     * before posting a replacement, and onCleared removes it too, so at most one search from this
     * class waits on the handler at a time.
     */
    private var addressInputRunnable: Runnable? = null
    /**
     * Only stored by setStateLiveData and handed back by getEditAddressStateLiveData; no other
     * member of this class reads or writes it.
     */
    private var stateLiveData: MutableLiveData<ActionButtonsViewModel>? = null
    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * view model, and the debounced searches run on that thread.
     */
    private val handler: Handler = Handler()
    /**
     * Reverse geocoder used only by geocodeCurrentMapLocation. Its result policy is fixed at
     * construction as NewestResultPolicy(true).
     */
    private val geocodingHelper: AddressFinderFacade = AddressFinderFacade(application, NewestResultPolicy(true))

    /**
     * Client with the location and Places geo-data APIs. It is passed to
     * AddressUtils.requestGeocode for every autocomplete search, so its connection must span the
     * view model's life.
     */
    private val googleApiClient: GoogleApiClient =
        GoogleApiClient.Builder(application).addApi(LocationServices.API)
            .addApi(Places.GEO_DATA_API).build()

    /**
     * connect() here is paired with disconnect() in onCleared, which ties the client's connection
     * to the lifetime of this view model.
     */
    init {
        googleApiClient.connect()
    }

    override fun onCleared() {
        // Removing the pending search first keeps a debounced runnable from firing after the view
        // model is cleared and then sending events from an instance that is no longer in use.
        addressInputRunnable?.let { handler.removeCallbacks(it) }
        googleApiClient.disconnect()
        super.onCleared()
    }

    /**
     * The pickup and dropoff input texts come from the state only while it implements
     * EditIdleAddressStateInterface. Any other state gives an empty string, never null.
     */
    val destinationAddressInputText: String
        get() = ifInterfaceReturnOrElse(
            EditIdleAddressStateInterface::class.java,
            { it.destinationAddressInputText },
            "")

    val originAddressInputText: String
        get() = ifInterfaceReturnOrElse(
            EditIdleAddressStateInterface::class.java,
            { it.originAddressInputText },
            "")

    /**
     * True only when the edit-state interface reports View.VISIBLE. GONE, INVISIBLE or a state
     * outside that interface all give false.
     */
    val isOriginInputVisible: Boolean
        get() = (ifInterfaceReturnOrElse(
            EditIdleAddressStateInterface::class.java,
            { it.originInputAddressVisibility },
            View.GONE
        )
                == View.VISIBLE)

    val destinationInputAddressVisibility: Int
        get() = ifInterfaceReturnOrElse(
            EditIdleAddressStateInterface::class.java,
            { it.destinationInputAddressVisibility },
            View.GONE
        )

    /**
     * Read from IdleStateInterface, not the edit interface the input getters use, so this row can
     * be shown outside address editing. A state that is not an IdleStateInterface gives GONE. Each
     * read is logged.
     */
    val readOnlyOriginAddressVisibility: Int
        get() {
            val visibility = ifInterfaceReturnOrElse(
                IdleStateInterface::class.java,
                { it.readOnlyOriginAddressVisibility },
                View.GONE
            )
            logger.debug("getReadOnlyOriginAddressVisibility " + (visibility == View.VISIBLE))
            return visibility
        }

    /**
     * Falls back to the current-location prompt in three cases: the state is not an IdleState,
     * resolveOrElse returns its own fallback, or resolveOrElse returns null, which the elvis
     * operator covers.
     */
    val originAddressText: String
        get() = ifStateReturnOrElse(IdleState::class.java, { castState: IdleState<*> ->
            ObjectUtils.resolveOrElse(
                object : Supplier<String> {
                    override fun get(): String? {
                        return castState.payload.originAddressText
                    }
                },
                getApplication<Application>().resources.getString(R.string.what_is_your_current_location)
            ) ?: getApplication<Application>().resources.getString(R.string.what_is_your_current_location)
        }, getApplication<Application>().resources.getString(R.string.what_is_your_current_location))

    /**
     * Uses the same three-level fallback as originAddressText, with the where-to prompt as the
     * default. The result is logged on every read.
     */
    val destinationAddressText: String
        get() {
            val destinationAddressText = ifStateReturnOrElse(IdleState::class.java, { castState: IdleState<*> ->
                ObjectUtils.resolveOrElse(
                    object : Supplier<String> {
                        override fun get(): String? {
                            return castState.payload.destinationAddressText
                        }
                    },
                    getApplication<Application>().resources.getString(R.string.where_would_you_like_to_go)
                ) ?: getApplication<Application>().resources.getString(R.string.where_would_you_like_to_go)
            }, getApplication<Application>().resources.getString(R.string.where_would_you_like_to_go))
            logger.debug("getDestinationAddressText() $destinationAddressText")
            return destinationAddressText
        }

    /**
     * isLookingForAddress reads the payload's isOriginInZone. When it is true, the destination
     * text is shown, falling back to the look-for-address prompt. When it is false, the
     * pickup-search prompt is shown whatever the destination holds. Outside an idle state the
     * look-for-address prompt is used.
     */
    val readOnlyDestinationAddressText: String
        get() {
            val destinationAddressText = ifStateReturnOrElse(IdleState::class.java, { castState: IdleState<*> ->
                if (isLookingForAddress) {
                    ObjectUtils.resolveOrElse(
                        object : Supplier<String> {
                            override fun get(): String? {
                                return castState.payload.destinationAddressText
                            }
                        },
                        getApplication<Application>().resources
                            .getString(R.string.tap_to_look_for_an_address)
                    ) ?: getApplication<Application>().resources
                        .getString(R.string.tap_to_look_for_an_address)
                } else {
                    getApplication<Application>().resources.getString(
                        R.string.tap_to_search_for_a_pickup_address
                    )
                }
            }, getApplication<Application>().resources.getString(R.string.tap_to_look_for_an_address))
            logger.debug("getReadOnlyDestinationAddressText() $destinationAddressText")
            return destinationAddressText
        }

    /**
     * Visible only in an idle state with the bottom sheet expanded and the rider account's email
     * state equal to NOT_VERIFIED. The safe calls make a missing account response, or any missing
     * nested field, compare unequal to NOT_VERIFIED, which gives GONE.
     */
    val emailVerificationVisibility: Int
        get() = ifStateReturnOrElse(IdleState::class.java, {
            val accountResponse = repositoriesContainer.sessionManager.accountResponse
            if (VerificationState.NOT_VERIFIED ==
                accountResponse?.riderAccount?.emailVerificationState?.state &&
                isBottomSheetExpanded
            ) View.VISIBLE else View.GONE
        }, View.GONE)

    /**
     * The force-unwrap and chained reads sit inside the supplier given to resolveOrNull, so a
     * missing account is handled by that helper rather than here. Outside an idle state the title
     * is null.
     */
    val emailVerificationWarningTitle: String?
        get() = ifStateReturnOrElse(IdleState::class.java, {
            ObjectUtils.resolveOrNull(
                object : Supplier<String> {
                    override fun get(): String? {
                        return repositoriesContainer
                            .sessionManager
                            .accountResponse!!
                            .riderAccount
                            .emailVerificationState
                            .message
                    }
                })
        }, null)

    /**
     * Takes the origin from the previous state's payload only when that payload implements
     * CorePayloadProvider, and returns null otherwise. isLocationChanged treats that null as
     * different from any non-null new origin, so a predecessor without a core payload always
     * counts as a move.
     */
    private fun getPreviousOriginLatLng(previousState: State<*>): LatLng? {
        val statePayload = previousState.statePayload
        return if (statePayload is CorePayloadProvider)
        (statePayload as CorePayloadProvider)
                .corePayload
                .originLatLng
        else
            null
    }

    /**
     * Destination counterpart of getPreviousOriginLatLng. It also returns null for payloads that
     * do not provide a core payload.
     */
    private fun getPreviousDestinationLatLng(previousState: State<*>): LatLng? {
        val statePayload = previousState.statePayload
        return if (statePayload is CorePayloadProvider)
        (statePayload as CorePayloadProvider)
                .corePayload
                .destinationLatLng
        else
            null
    }

    /**
     * Runs when the state machine enters either requesting-add-to-favorite state. isPu picks the
     * response event class, so the same code serves pickup and dropoff. The suggestion's favorite
     * is copied into a new SerializableFavorite, added to the favorites repository, and the
     * suggestion is then sent back as the event payload.
     */
    private fun addSuggestionToFavorites(suggestion: SerializableSuggestion?,
                                         isPu: Boolean) {
        val addressTypeToFavoriteClass =
            if (isPu)
                AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class.java
            else
                AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class.java
        if (null != suggestion) {
            val serializableFavorite = suggestion.serializableFavorite
            val favorite = SerializableFavorite(
                serializableFavorite.latLng.lat,
                serializableFavorite.latLng.lng, serializableFavorite.desc,
                0, serializableFavorite.shortName
            )
            repositoriesContainer.favoritesAddressRepository.add(favorite)
            // The flag is set on the same suggestion object that travels as the event payload, so
            // the state receiving the response sees it already marked as added.
            suggestion.setAddedToFavorite(true)
            sendEvent(addressTypeToFavoriteClass, suggestion)
        } else {
            // A null suggestion still produces the response event, with a null payload. This gives
            // the requesting state a reply in both cases.
            logger
                    .error("fetchAddressDetailsAndAddToFavorites suggestion is either empty or does not have place id $suggestion")
            // in case of missing data
            sendEvent(addressTypeToFavoriteClass, null)
        }
    }

    /**
     * Compares the coordinates after rounding to five decimals, so sub-rounding jitter does not
     * count as a move. For example, 32.123451 and 32.123449 both round to 32.12345 and compare
     * equal. Kotlin's != is null-safe: two nulls count as unchanged, while a null and a non-null
     * count as changed.
     */
    private fun isLocationChanged(previousLocation: LatLng?,
                                  newLocation: LatLng?): Boolean {
        return roundLatLng(previousLocation) != roundLatLng(newLocation)
    }

    /**
     * Does nothing for a null suggestion or one with an empty place id, and then no response event
     * follows. Otherwise success sends the detailed suggestion as the payload, and failure sends
     * the same event class with no payload. The receiving state tells the two outcomes apart by
     * the payload.
     */
    private fun fetchAddressDetails(suggestion: SerializableSuggestion?) {
        if (suggestion == null || TextUtils.isEmpty(suggestion.placeId)) {
            return
        }
        AddressUtils.fetchPlaceDetails(
            suggestion,
            object : AddressUtils.PlaceDetailsListener {
                override fun onPlaceDetails(
                    addressSuggestion: SerializableSuggestion) {
                    sendEvent(
                        AddressPlaceDetailsResponseEvent::class.java, addressSuggestion)
                }

                override fun onPlaceDetailsError() {
                    sendEvent(AddressPlaceDetailsResponseEvent::class.java)
                }
            })
    }

    /**
     * Calls the observer directly rather than through LiveData. The animation callback therefore
     * runs synchronously on the calling thread, and it is dropped when no observer has been set.
     */
    private fun notifyCameraAnimation(cameraAnimationParams: CameraAnimationParams) {
        cameraAnimationObserver?.onChanged(cameraAnimationParams)
    }

    /**
     * Returns the idle payload's passenger count, or 1 outside an idle state, as a decimal string.
     */
    fun readMinPassengersCount(): String {
        return getMinPassengersCount().toString()
    }

    /**
     * Returns this so the call can be chained after construction. A second call replaces the
     * earlier observer rather than adding to it.
     */
    fun setCameraAnimationObserver(
            cameraAnimationObserver: Observer<CameraAnimationParams>): AddressesViewModel {
        this.cameraAnimationObserver = cameraAnimationObserver
        return this
    }

    /**
     * Turns a text change into a state-machine event. Non-empty text becomes an input-edited event
     * that carries the text, and empty text becomes a clear event. Nothing is sent unless the
     * current state is an origin or destination edit state.
     */
    private fun dispatchAddressInput(addressType: AddressType,
                                     editable: CharSequence,
                                     start: Int,
                                     before: Int,
                                     count: Int) {
        if (ObjectUtils.isInstanceOfAny(
                currentState,
                EditOriginAddressState::class.java,
                EditDestinationAddressState::class.java
            )
        ) {
            val text = editable.toString()
            val addressText = if (TextUtils.isEmpty(text)) "" else editable.toString()
            when (addressType) {
                // An empty pickup input can come from onClearOriginClick, which has already
                // dispatched the clear event and saved the state under this key, or from the rider
                // deleting the text. Popping the key tells the two apart. A saved state means the
                // clear button, so nothing more is sent and the key is consumed. Null means manual
                // deletion, so the clear event is dispatched here. Example: tap clear, state
                // saved, event sent, text emptied, pop finds the state, no second event.
                AddressType.PICKUP -> if (TextUtils.isEmpty(addressText)) {
                    // skip when the input was emptied by the clear button
                    if (AppStateMachine.getInstance()
                            .popSavedPreviousStateByKey("via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_ORIGIN_ADDRESS_INPUT_SAVED_STATE_KEY") == null
                    ) {
                        stateMachine.dispatch(
                            Event.Builder(ClickClearOriginAddressInputEvent::class.java)
                        )
                    }
                } else {
                    stateMachine.dispatch(
                        Event.Builder(
                            OriginAddressInputEditedEvent::class.java
                        ).setPayload(addressText))
                }
                // Applies the same clear-button check to the dropoff input, using the destination
                // key saved by onClearDestinationClick.
                AddressType.DROPOFF -> if (TextUtils.isEmpty(addressText)) {
                    if (AppStateMachine.getInstance()
                            .popSavedPreviousStateByKey("via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_DESTINATION_ADDRESS_INPUT_SAVED_STATE_KEY") == null
                    ) {
                        stateMachine.dispatch(
                            Event.Builder(ClickClearDestinationAddressInputEvent::class.java)
                        )
                    }
                } else {
                    stateMachine.dispatch(
                        Event.Builder(
                            DestinationAddressInputEditedEvent::class.java
                        ).setPayload(addressText))
                }
                else -> {
                }
            }
        }
    }

    /**
     * Reverse geocodes the map centre as the new pickup, but only when the rounded origin differs
     * from the previous state's origin and no manually selected polygon is set on the new payload.
     * The new state's payload is cast to IdleStatePayload without a check, so callers must pass an
     * idle state. The SetDestinationState branch of onStateChanged also calls this, and there it
     * still geocodes as PICKUP.
     */
    private fun handleOriginMapMove(newState: State<*>,
                                    previousState: State<*>) {
        val previousOriginLatLng = getPreviousOriginLatLng(previousState)
        val payload = newState
                .statePayload as IdleStatePayload
        val newOriginLatLng = payload.corePayload.originLatLng
        val originManuallySelectedPolygon = payload.corePayload.originManuallySelectedPolygon
        if (isLocationChanged(previousOriginLatLng, newOriginLatLng) && originManuallySelectedPolygon == null) {
            geocodeCurrentMapLocation(AddressType.PICKUP)
        }
    }

    /**
     * Outside an idle state this returns a fresh IdleStatePayload over an empty CorePayload, so
     * the getters read its defaults instead of failing. Because the default is an argument, a new
     * instance is built on every read.
     */
    private val idleStatePayload: IdleStatePayload
        get() = (ifStateReturnOrElse(
            IdleState::class.java,
            { it.payload }, IdleStatePayload(CorePayload())
        )
                as IdleStatePayload)

    /**
     * BigDecimal.valueOf works from the double's shortest decimal string, so HALF_UP rounding
     * applies to the printed digits. For example, 32.1234567 becomes 32.12346 and 34.7818549
     * becomes 34.78185.
     */
    private fun roundCoordinate(coordinate: Double): Double {
        return BigDecimal
                .valueOf(coordinate).setScale(
                        5,
                        RoundingMode.HALF_UP
                )
                .toDouble()
    }

    /**
     * Builds a new LatLng instead of changing the argument, so the payload's own coordinates stay
     * unrounded. A null argument gives null.
     */
    private fun roundLatLng(latlng: LatLng?): LatLng? {
        return if (latlng != null) {
            val newLatLng = LatLng()
            newLatLng.lat = roundCoordinate(latlng.lat)
            newLatLng.lng = roundCoordinate(latlng.lng)
            newLatLng
        } else {
            null
        }
    }

    /**
     * Runs after every transition, once the base class has handled it. Three independent blocks
     * follow. The first is an if/else-if chain in which only the first matching branch acts. The
     * second handles camera and sheet work for the set-origin and set-destination states. The last
     * collapses the sheet for on-map states while the view model is active. Several branches
     * compare exact classes through javaClass, so a subclass of a named state does not match them,
     * unlike the `is` checks.
     */
    override fun onStateChanged(newState: State<*>,
                                previousState: State<*>,
                                stateChangeType: SpecificStateChangeListener.StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)

        // Expands the sheet on entering the origin editor from the set-origin, set-destination,
        // on-map, manual-selection, permitted-area-update or origin POI states. It also expands
        // the sheet on entering the destination editor from the corresponding set. Entering an
        // editor from any other predecessor leaves the sheet untouched.
        if ((isInState(EditOriginAddressState::class.java) && (isPreviousState(SetOriginState::class.java) || ObjectUtils.isInstanceOfAny(
                        previousState, SetDestinationState::class.java, SetOnMapInterface::class.java, ManualSelectionStateInterface::class.java,
                        UpdatePermittedAreasInClickToEditOriginAddressState::class.java,
                        OriginPoiMarkerSelectedState::class.java,
                        OriginOnMapPoiMarkerSelectedState::class.java)) ||
                        isInState(EditDestinationAddressState::class.java) && (isPreviousState(SetDestinationState::class.java) || ObjectUtils.isInstanceOfAny(
                                previousState,
                                SetOriginState::class.java,
                                OriginPoiMarkerSelectedState::class.java,
                                SetOnMapInterface::class.java,
                                ManualSelectionStateInterface::class.java,
                                OriginOnMapPoiMarkerSelectedState::class.java)))) {
            logger.debug("Expanding bottomSheet")
            postViewAction(ViewAction("expand_address_view_action", true))
        } else if (isInState(EditOriginAddressBackPressedState::class.java) ||
                isInState(EditDestinationAddressBackPressedState::class.java)) {
            // Either back-pressed edit state collapses the sheet.
            logger.debug("Collapsing bottomSheet")
            postViewAction(ViewAction("expand_address_view_action", false))
        } else if (SetOnMapOriginState::class.java == newState
                        .javaClass) {
            // Exact-class match. Entering the on-map origin state re-geocodes the pickup when the
            // origin moved and no polygon is selected.
            handleOriginMapMove(newState, previousState)
        } else if (newState is SetOnMapDestinationSelectedState<*>) {
            // Entering the on-map destination selected state always asks for the dropoff address,
            // with sendOnlyIfNeeded passed as true to the address finder.
            geocodeCurrentMapLocation(AddressType.DROPOFF, true)
        } else if (SetOnMapDestinationState::class.java == newState
                        .javaClass) {
            // Dropoff counterpart of handleOriginMapMove for the on-map destination state. The
            // dropoff is geocoded only when the rounded destination moved and no manually selected
            // polygon is set.
            val previousDestinationLatLng = getPreviousDestinationLatLng(previousState)
            val payload = newState
                .statePayload as IdleStatePayload
            val newDestinationLatLng = payload.corePayload.destinationLatLng
            val destinationManuallySelectedPolygon = payload.corePayload
                    .destinationManuallySelectedPolygon
            if (isLocationChanged(previousDestinationLatLng, newDestinationLatLng) && destinationManuallySelectedPolygon == null) {
                geocodeCurrentMapLocation(AddressType.DROPOFF)
            }
        } else if ((SetOriginState::class.java == newState
                                .javaClass &&
                            (SetOriginMapMovingState::class.java == previousState.javaClass ||
                                    SetOriginMovingToCurrentLocationState::class.java == previousState.javaClass ||
                                    SetOnMapOriginMovingToCurrentLocationState::class.java == previousState.javaClass)) ||
                SetOnMapOriginState::class.java == newState.javaClass) {
            // Entering SetOriginState after the map moved or after moving to the current location
            // re-geocodes the pickup if the origin changed.
            handleOriginMapMove(newState, previousState)
        } else if (isInState(SetDestinationState::class.java) &&
                (SetDestinationMapMovingState::class.java == previousState.javaClass ||
                        previousState is SetDestinationMovingToOriginCurrentLocationState<*>)) {
            // When setting the destination after the map moved or after moving to the origin's
            // current location, the origin is what gets compared and geocoded as PICKUP.
            handleOriginMapMove(newState, previousState)
        } else if (isInState(SetDestinationState::class.java) &&
                (SetDestinationMapMovingState::class.java == previousState.javaClass ||
                        SetOnMapDestinationState::class.java == previousState.javaClass)) {
            // The branch above already takes a SetDestinationMapMovingState predecessor, so this
            // one acts when the previous state was SetOnMapDestinationState. In that case the
            // dropoff is geocoded whether or not the location changed.
            val previousDestinationLatLng = getPreviousDestinationLatLng(previousState)
            val payload = newState
                .statePayload as IdleStatePayload
            val newDestinationLatLng = payload.corePayload.destinationLatLng
            val destinationManuallySelectedPolygon = payload.corePayload
                    .destinationManuallySelectedPolygon
            if (isLocationChanged(previousDestinationLatLng, newDestinationLatLng) && destinationManuallySelectedPolygon == null ||
                SetOnMapDestinationState::class.java == previousState.javaClass) {
                geocodeCurrentMapLocation(AddressType.DROPOFF)
            }
        } else if (newState.javaClass ==
                RequestingOriginAddressAutoCompleteState::class.java) {
            // Entering an autocomplete-request state starts a debounced search for the text held
            // in the edit state. An empty text starts nothing, so no suggestions event follows.
            val text = ifInterfaceReturnOrElse(
                EditIdleAddressStateInterface::class.java,
                { it.originAddressInputText }, "")
            scheduleAddressSearch(
                text,
                AddressType.PICKUP
            )
        } else if (newState.javaClass ==
                RequestingDestinationAddressAutoCompleteState::class.java) {
            val text = ifInterfaceReturnOrElse(
                EditIdleAddressStateInterface::class.java,
                { it.destinationAddressInputText }, "")
            scheduleAddressSearch(
                text,
                AddressType.DROPOFF
            )
        } else if (isInState(RequestingOriginAddressPlaceDetailsState::class.java)) {
            // Requests place details for the chosen origin suggestion. The reply arrives as
            // AddressPlaceDetailsResponseEvent from fetchAddressDetails.
            val addressSuggestion = ifInterfaceReturnOrElse(
                EditIdleAddressStateInterface::class.java,
                { it.selectedOriginSuggestion }, null)
            fetchAddressDetails(addressSuggestion)
        } else if (isInState(RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState::class.java) ||
                isInState(RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState::class.java)) {
            // Both favorite-request states read the same suggestionToAddToFavorites field, and
            // only the new state's class decides whether the origin or destination event is sent.
            val addressSuggestion = ifInterfaceReturnOrElse(
                EditIdleAddressStateInterface::class.java,
                { it.suggestionToAddToFavorites }, null)
            addSuggestionToFavorites(
                addressSuggestion,
                newState is RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState<*>)
        } else if (newState.javaClass ==
                RequestingDestinationAddressPlaceDetailsState::class.java) {
            val suggestionToFetch = ifInterfaceReturnOrElse(
                EditIdleAddressStateInterface::class.java,
                { it.selectedDestinationSuggestion },
                null
            )
            fetchAddressDetails(suggestionToFetch)
            // The request-sent event is dispatched right after the call, including when
            // fetchAddressDetails returned early for a missing suggestion or place id.
            sendEvent(DestinationAddressPlaceDetailsRequestSentEvent::class.java)
        } else if (isInState(WaitingForMapMovingToPreviousOriginLocationState::class.java)) {
            // move the map camera back to the origin
            val cameraLocation = ObjectUtils.resolveOrNull<com.google.android.gms.maps.model.LatLng>(object : Supplier<com.google.android.gms.maps.model.LatLng> {
                override fun get(): com.google.android.gms.maps.model.LatLng? {
                    return com.google.android.gms.maps.model.LatLng(
                        idleStatePayload.originLatLng.lat,
                        idleStatePayload.originLatLng.lng)
                }
            })
            // This path goes through the direct camera observer rather than a posted view action,
            // so no finished or canceled event is attached. The zoom is always 17, and nothing is
            // sent when resolveOrNull gives null.
            if (null != cameraLocation) {
                notifyCameraAnimation(
                    CameraAnimationParams()
                        .addLocation(cameraLocation)
                        .setAnimate(true)
                        .setZoom(17f)
                )
            }
        } else if (isInState(SetOriginMovingToSuggestionLocationState::class.java) ||
                isInState(SetDestinationMovingToSuggestionLocationState::class.java) ||
                isInState(SetOnMapDestinationMovingToSuggestionLocationState::class.java)) {

            // hide the keyboard
            postViewAction(ViewAction("set_keyboard_visibility_action", false))
            // SetOriginMovingToSuggestionLocationState targets the new origin. Both destination
            // moving states take the other supplier and target the new destination.
            val cameraLocation = ObjectUtils.resolveOrNull<com.google.android.gms.maps.model.LatLng>(
                if (isInState(SetOriginMovingToSuggestionLocationState::class.java))
                    object : Supplier<com.google.android.gms.maps.model.LatLng> {
                        override fun get(): com.google.android.gms.maps.model.LatLng? {
                            return (newState.statePayload as IdleStatePayload).originLatLng.googleStyleLatLng
                        }
                    }
                else
                    object : Supplier<com.google.android.gms.maps.model.LatLng> {
                        override fun get(): com.google.android.gms.maps.model.LatLng? {
                            return (newState.statePayload as IdleStatePayload).destinationLatLng.googleStyleLatLng
                        }
                    }
            )

            if (null != cameraLocation) {
                // Two camera positions are built. The camera update itself always uses zoom 17.
                // The finished and canceled events instead carry a position at the payload's zoom
                // level, or 17 when that level is null.
                val nextMapCameraPosition = CameraPosition.Builder().target(cameraLocation)
                    .zoom(resolveOrElseNonNull(
                        object : Supplier<Float> {
                            override fun get(): Float? {
                                return (newState.statePayload as IdleStatePayload).cameraZoomLevel
                            }
                        }, 17f))
                    .build()
                postViewAction(ViewAction("map_camera_update_action",
                    MapCameraUpdatePayload(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder()
                                .target(cameraLocation).zoom(
                                    17f).build()),
                        LatLng(cameraLocation),
                        Event.Builder(MapMoveFinishedEvent::class.java).setPayload(
                            nextMapCameraPosition),
                        Event.Builder(MapMoveCanceledEvent::class.java).setPayload(
                            nextMapCameraPosition),
                        400)))
            }
        }

        // This block is independent of the chain above, so it can act on the same transition.
        // After a proposal, or with only a last known location, the camera moves to the origin. It
        // uses the same fixed-17 update and payload-zoom events as the suggestion moves, but
        // passes no duration argument.
        if (isInState(SetDestinationAfterProposalState::class.java) ||
                isInState(SetOriginAfterProposalState::class.java) ||
                isInState(SetOriginLastKnownLocationState::class.java)) {
            val payload = idleStatePayload
            val cameraLocation = ObjectUtils.resolveOrNull<com.google.android.gms.maps.model.LatLng>(
                object : Supplier<com.google.android.gms.maps.model.LatLng> {
                    override fun get(): com.google.android.gms.maps.model.LatLng? {
                        return payload.originLatLng.googleStyleLatLng
                    }
                })
            if (null != cameraLocation) {
                val nextMapCameraPosition = CameraPosition.Builder().target(cameraLocation)
                    .zoom(resolveOrElseNonNull(
                        object : Supplier<Float> {
                            override fun get(): Float? {
                                return payload.cameraZoomLevel
                            }
                        },
                        17f))
                    .build()
                postViewAction(ViewAction("map_camera_update_action",
                    MapCameraUpdatePayload(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder()
                                .target(cameraLocation).zoom(
                                    17f).build()),
                        LatLng(cameraLocation),
                        Event.Builder(MapMoveFinishedEvent::class.java).setPayload(
                            nextMapCameraPosition),
                        Event.Builder(MapMoveCanceledEvent::class.java).setPayload(
                            nextMapCameraPosition)))
                )
            }
        } else if (isInState(SetOriginState::class.java) || isInState(SetDestinationState::class.java)) {
            // In either set state, a missing origin address triggers a pickup reverse geocode of
            // the map centre, whichever branch of the first chain ran.
            if (idleStatePayload.originAddress == null) {
                geocodeCurrentMapLocation(AddressType.PICKUP)
            }
            // Returning from the passenger and item type picker, or from its error dialog,
            // switches the bottom view back to the pickup/dropoff layout.
            if (ObjectUtils.isInstanceOfAny(
                    previousState,
                    IdleChangePlusOneTypesState::class.java,
                    IdleChangePlusOneTypesErrorDialogState::class.java)) {
                postViewAction(ViewAction("show_change_plus_one_types_view_action",
                    AddressBottomView.ViewType.PICKUP_DROPOFF))
            }
            // Until the payload is ready for a proposal, the sheet is collapsed on every entry
            // into either set state.
            if (!(newState.statePayload as IdleStatePayload).isReadyForProposal) {
                logger.debug("Collapsing bottomSheet")
                postViewAction(ViewAction("expand_address_view_action", false))
                if (isInState(SetOriginState::class.java)) {
                    // check if origin location changed
                    val originLatLng =
                        ObjectUtils.resolveOrNull(
                            object : Supplier<LatLng> {
                                override fun get(): LatLng? {
                                    return idleStatePayload.originLatLng
                                }
                            })
                    val currentMapLocation =
                        ObjectUtils.resolveOrNull(
                            object : Supplier<LatLng> {
                                override fun get(): LatLng? {
                                    return idleStatePayload.currentMapLocation
                                }
                            })
                    // Both coordinates must resolve to non-null values. If the rounded origin
                    // differs from the map centre, for example origin latitude 32.12346 against
                    // centre latitude 32.12350, the camera is moved back to the origin with the
                    // same update and event pattern as the other camera moves.
                    if (originLatLng != null && currentMapLocation != null &&
                        isLocationChanged(originLatLng, currentMapLocation)
                    ) {
                        logger.debug("Origin location " + originLatLng +
                            " is not as map current location " +
                            currentMapLocation + ". Move map to new location")

                        val googleStyleLatLng = originLatLng.googleStyleLatLng
                        val nextMapCameraPosition = CameraPosition.Builder().target(googleStyleLatLng)
                            .zoom(resolveOrElseNonNull(
                                object : Supplier<Float> {
                                    override fun get(): Float? {
                                        return idleStatePayload.cameraZoomLevel
                                    }
                                },
                                17f))
                            .build()
                        // move camera to the origin
                        postViewAction(ViewAction("map_camera_update_action",
                            MapCameraUpdatePayload(
                                CameraUpdateFactory.newCameraPosition(
                                    CameraPosition.Builder()
                                        .target(googleStyleLatLng).zoom(
                                            17f).build()
                                ),
                                LatLng(googleStyleLatLng),
                                Event.Builder(MapMoveFinishedEvent::class.java).setPayload(
                                    nextMapCameraPosition),
                                Event.Builder(MapMoveCanceledEvent::class.java).setPayload(
                                    nextMapCameraPosition)))
                        )
                    }
                }
            }
        } else if (isInState(IdleChangePlusOneTypesState::class.java)) {
            // Entering the passenger and item type picker switches the bottom view to its
            // passenger layout.
            postViewAction(ViewAction("show_change_plus_one_types_view_action",
                AddressBottomView.ViewType.CHANGE_PASSENGERS))
        }

        // Only while this view model is active: entering a set-on-map state with the sheet half
        // expanded posts a collapse, in addition to anything the blocks above posted.
        if (isActive) {
            if (newState is SetOnMapInterface<*>) {
                if (isBottomSheetHalfExpanded) {
                    logger.debug("Collapsing bottomSheet in SetOnMapInterface")
                    postViewAction(ViewAction("expand_address_view_action", false))
                }
            }
        }
    }

    /**
     * The animated visibility of the addresses views.
     */
    val addressesAnimatedVisibility: AnimatedVisibility
        get() {
            val value: AnimatedVisibility =
                ifStateReturnOrElse(IdleState::class.java, {
                    // Visible help and support actions take precedence. While they are shown, the
                    // address views animate out whatever the state's own visibility says. Outside
                    // an idle state the result is ANIMATE_GONE.
                    if ((currentState as IdleState<*>).payload.corePayload
                            .isHelpSupportActionsVisible) {
                        AnimatedVisibility.ANIMATE_GONE
                    } else {
                        (currentState as IdleState<*>).addressesViewVisibility
                    }
                }, AnimatedVisibility.ANIMATE_GONE)
            logger.debug("getAnimatedVisibility $value")
            return value
        }

    /**
     * Returns the visibility of the entire addresses views.
     */
    val addressesVisibility: Int
        get() = ifStateReturnOrElse(
            IdleState::class.java,
            { it.addressesVisibility },
            View.GONE)

    /**
     * Debounces autocomplete. Each call with non-empty text cancels the pending search and posts a
     * new one 400 ms later on the handler. An empty text changes nothing, and any earlier runnable
     * stays pending. Results come back through AddressUtils.requestGeocode and are turned into
     * suggestion response events.
     */
    fun scheduleAddressSearch(addressText: String, type: AddressType) {
        if (!TextUtils.isEmpty(addressText)) {
            // Removing the pending runnable is what makes the debounce work. For example, typing
            // "Ma", "Mai" and "Main" within 400 ms sends a single request, for "Main".
            addressInputRunnable?.let { handler.removeCallbacks(it) }
            addressInputRunnable = Runnable {
                AddressUtils.requestGeocode(getApplication<Application>(), addressText,
                    repositoriesContainer.cityRepository.city,
                    object : AddressResultsListener {
                    override fun onAddressesFound(addresses: ArrayList<Address>?) {
                        // The address list may be null, and it is wrapped as received, together
                        // with the text it was searched for.
                        val payload = AddressSuggestionResponseEventPayload(addressText, addresses)
                        when (type) {
                            AddressType.PICKUP -> {
                                // dispatch only if the input was not changed meanwhile
                                val currentState = currentState
                                // The check runs when the results arrive, against whatever state
                                // is current then. If the rider has typed on, for example the
                                // search was for "Main" but the input now reads "Main St", or the
                                // payload is no longer an edit payload, the results are dropped.
                                val editAddressStatePayload =
                                    currentState?.payload as? EditIdleAddressStatePayload
                                if (editAddressStatePayload?.originAddressInputText == addressText) {
                                    sendEvent(
                                        OriginAddressSuggestionsResponseEvent::class.java,
                                        payload)
                                }
                            }
                            AddressType.DROPOFF -> {
                                // dispatch only if the input was not changed meanwhile
                                val currentState = currentState
                                // Applies the same staleness check to the dropoff input text.
                                val editAddressStatePayload =
                                    currentState?.payload as? EditIdleAddressStatePayload
                                if (editAddressStatePayload?.destinationAddressInputText == addressText) {
                                    sendEvent(
                                        DestinationAddressSuggestionsResponseEvent::class.java,
                                        payload)
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }, type, googleApiClient)
            }
            // The 400 ms delay starts again with every accepted keystroke.
            addressInputRunnable?.let { handler.postDelayed(it, 400) }
        }
    }

    /**
     * Returns a list chosen by state. EditOriginAddressState gives its origin suggestions, and
     * EditDestinationAddressState gives its destination suggestions. SetDestinationState gives its
     * destination suggestions, filtered when the sheet is expanded. Any other state gives an empty
     * list.
     */
    fun destinationAddressSuggestions(): List<SerializableSuggestion> {
        return ifStateReturnOrElse(EditOriginAddressState::class.java, { it.payload.originAddressesSuggestions },
            ifStateReturnOrElse(EditDestinationAddressState::class.java, { it.payload.destinationAddressesSuggestions },
            ifStateReturnOrElse(SetDestinationState::class.java,
            suggestionsMapper@{ castState: SetDestinationState<*> ->
                val suggestions = castState.payload.destinationAddressesSuggestions
                if (isBottomSheetExpanded) {
                    val filteredList = ArrayList<SerializableSuggestion>()
                    // With the sheet expanded and a non-empty list, header rows are dropped and at
                    // most three entries kept. For example, [favorite header, A, history header,
                    // B, C, D] gives [A, B, C]. An empty or null list skips the filter and is
                    // returned as is.
                    if (!ListUtils.isEmpty(suggestions)) {
                        for (addressSuggestion in suggestions) {
                            if (!listOf(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
                                    SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
                                    SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION).
                                contains(addressSuggestion.suggestionType)) {
                                filteredList.add(addressSuggestion)
                            }
                            if (filteredList.size >= 3) {
                                break
                            }
                        }
                        return@suggestionsMapper filteredList
                    }
                }
                suggestions
            }, emptyList())))
    }

    /**
     * Returns the idle payload's passengersCount, or 1 outside an idle state, which matches the
     * annotated lower bound.
     */
    @IntRange(from = 1)
    fun getMinPassengersCount(): Int {
        return ifStateReturnOrElse(
            IdleState::class.java,
            { it.payload.passengersCount }, 1
        )
    }

    /**
     * Returns the idle payload's plusOneTypesItemsCount, or 0 outside an idle state.
     */
    @IntRange(from = 0)
    fun getMinItemsCount(): Int {
        return ifStateReturnOrElse(
            IdleState::class.java,
            { it.payload.plusOneTypesItemsCount }, 0
        )
    }

    /**
     * The icon follows canRemovePassenger: the enabled drawable when a removal is allowed, the
     * disabled one otherwise.
     */
    val removePassengerStateResId: Int
        @DrawableRes
        get() {
            return if (canRemovePassenger()) R.drawable.ic_remove_passenger_small_black else R.drawable.ic_remove_passenger_small_black_disabled
        }

    val addPassengerIconRes: Int
        @DrawableRes
        get() {
            return if (isAddPassengerEnabled) R.drawable.ic_add_passenger_small_black else R.drawable.ic_add_passenger_small_black_disabled
        }

    /**
     * The count is clamped to the configured maximum before the checks. A maximum of 1 passenger
     * with 0 items always blocks removal. Otherwise removal is allowed above one passenger, or at
     * one passenger when items are enabled and the item count is not 0. Example: max 4, items off,
     * count 1 gives false; count 2 gives true.
     */
    fun canRemovePassenger(): Boolean {
        val maxCapacity = repositoriesContainer.featureToggleRepository.maxAllowedPassengersCount
        val maxItemsCount = repositoriesContainer.featureToggleRepository.maxAllowedItemsCount
        val passengersCount = Math.min(getMinPassengersCount(), maxCapacity)
        return ((maxCapacity != 1 || maxItemsCount != 0) &&
                (passengersCount != 1 || repositoriesContainer.featureToggleRepository.isPlusOneTypesItemsEnabled && getMinItemsCount() != 0))
    }

    /**
     * This mirrors canRemovePassenger at the upper end. With max 4 and items off, a count of 4
     * gives false and 3 gives true. At the maximum, adding stays enabled only when items are
     * enabled and the item count differs from maxAllowedItemsCount.
     */
    val isAddPassengerEnabled: Boolean
        get() {
            val maxCapacity = repositoriesContainer.featureToggleRepository.maxAllowedPassengersCount
            val maxItemsCount = repositoriesContainer.featureToggleRepository.maxAllowedItemsCount
            val passengersCount = Math.min(getMinPassengersCount(), maxCapacity)
            return ((repositoriesContainer.featureToggleRepository.maxAllowedPassengersCount != 1 || maxItemsCount != 0) &&
                    (passengersCount != maxCapacity || repositoriesContainer.featureToggleRepository.isPlusOneTypesItemsEnabled && getMinItemsCount() != maxItemsCount))
        }

    /**
     * The spoken text is formatted with the current passenger count, so it changes whenever the
     * idle payload's count does.
     */
    val addPassengerTalkback: String
        get() {
            return getApplication<Application>().resources.getString(
                R.string.talkback_pu_add_passenger,
                getMinPassengersCount())
        }

    val removePassengerTalkback: String
        get() {
            return getApplication<Application>().resources.getString(
                R.string.talkback_pu_remove_passenger,
                getMinPassengersCount())
        }

    /**
     * The actions view is enabled except in set-on-map or map-moving states. The other
     * CalculateHeightViewAction arguments are fixed at 0, false and false.
     */
    fun requestHeightCalculation() {
        val shouldEnableActionsView = !ObjectUtils.isInstanceOfAny(
            currentState,
            SetOnMapInterface::class.java, MapMovingStateInterface::class.java)
        postViewAction(ViewAction("calculate_height_view_action",
            CalculateHeightViewAction(
                0, shouldEnableActionsView, false, false)))
    }

    val titleText: String
        get() {
            // In SetOriginState: an in-zone origin gives the current-location question; otherwise
            // a half-expanded sheet gives the pickup-search title, and any other sheet state gives
            // the out-of-zone title. In other states: out of zone with the sheet not half expanded
            // gives the out-of-zone title; anything else gives the where-to title.
            val titleResId = ifStateReturnOrElse(
                SetOriginState::class.java,
                {
                    if (isLookingForAddress) R.string.what_is_your_current_location
                    else (if (isBottomSheetHalfExpanded)
                        R.string.search_for_a_pickup_location
                    else
                        R.string.your_current_location_is_ooz)
                }, if (!isLookingForAddress && !isBottomSheetHalfExpanded)
                R.string.your_current_location_is_ooz else R.string.where_would_you_like_to_go)
            return getApplication<Application>().resources.getString(titleResId)
        }

    /**
     * Returns null outside an idle state. Otherwise it returns the in-zone or out-of-zone pickup
     * title, depending on isLookingForAddress.
     */
    fun getPickupLocationTitle(): String? {
        return ifStateReturnOrElse(IdleState::class.java, {
                if (isLookingForAddress)
                    getApplication<Application>().resources
                        .getString(R.string.set_pickup_location_title)
                else
                    getApplication<Application>().resources
                        .getString(R.string.set_pickup_location_title_ooz)
            }, null)
    }

    /**
     * The booking manager's flag is read only in idle states; any other state reports false.
     */
    val isSettingEnabled: Boolean
        get() {
            return ifStateReturnOrElse(
                IdleState::class.java,
                { repositoriesContainer.bookingManager.isSettingEnabled },
                false)
        }

    val isEditingOrigin: Boolean
        get() {
            return ifStateReturnOrElse(EditOriginAddressState::class.java, { true }, false)
        }

    val originEditVisibility: Int
        get() {
            return ifInterfaceReturnOrElse(
                EditIdleAddressStateInterface::class.java,
                { it.originEditVisibility },
                View.GONE
            )
        }

    val isEditingDestination: Boolean
        get() {
            return ifStateReturnOrElse(EditDestinationAddressState::class.java,
                { true }, false)
        }

    val destinationEditVisibility: Int
        get() {
            return ifInterfaceReturnOrElse(
                EditIdleAddressStateInterface::class.java,
                { it.destinationEditVisibility },
                View.GONE)
        }

    /**
     * The pickup set-on-map icon is used in SetOriginState or its subclasses, and the dropoff icon
     * in every other state.
     */
    val setOnMapDropoffIconRes: Int
        @DrawableRes
        get() = ifStateReturnOrElse(SetOriginState::class.java, { R.drawable.ic_set_on_map_pickup },
            R.drawable.ic_set_on_map_dropoff)

    /**
     * Returns false while in RequestingOriginAddressAutoCompleteState and true in any other state.
     */
    val isOriginAutoCompleteRequesting: Boolean
        get() {
            return ifStateReturnOrElse(RequestingOriginAddressAutoCompleteState::class.java, { false }, true)
        }

    /**
     * Returns false while in RequestingDestinationAddressAutoCompleteState and true in any other
     * state.
     */
    val isDestinationAutoCompleteRequesting: Boolean
        get() {
            return ifStateReturnOrElse(RequestingDestinationAddressAutoCompleteState::class.java, { false }, true)
        }

    /**
     * Records how each address was chosen. Geocode results set the pickup location type, while
     * geocode errors and suggestion clicks clear it.
     */
    protected val addressFinderAnalytics: PickupDropoffLocations
        get() = repositoriesContainer.locationProvider

    /**
     * In SetOriginState, or any subclass of it, this returns the origin POI. In any other state it
     * returns the destination POI. Either way the current payload is cast to IdleStatePayload
     * inside the supplier.
     */
    private val selectedPoiEntity: PoiEntity?
        get() = ObjectUtils.resolveOrNull(if (isSetOriginState) object : Supplier<PoiEntity> {
            override fun get(): PoiEntity? {
                return (currentState.statePayload as IdleStatePayload).originPoiEntity
            }
        } else object : Supplier<PoiEntity> {
            override fun get(): PoiEntity? {
                return (currentState.statePayload as IdleStatePayload).destinationPoiEntity
            }
        })

    /**
     * Uses `is`, so subclasses of SetOriginState count. isSetDestinationState below compares the
     * exact class, so destination subclasses do not.
     */
    val isSetOriginState: Boolean
        get() = currentState is SetOriginState<*>

    val isSetDestinationState: Boolean
        get() = SetDestinationState::class.java == currentState.javaClass

    /**
     * True in either destination state only when isLookingForAddress is false and the bottom sheet
     * is expanded.
     */
    val isDestinationMapMoving: Boolean
        get() = ObjectUtils.isInstanceOfAny(
                    currentState,
                    SetDestinationState::class.java,
                    SetDestinationMapMovingState::class.java) && !isLookingForAddress && isBottomSheetExpanded

    /**
     * @return all the origin fields visibility.
     */
    val originFieldsVisibility: Int
        get() = if (!isBottomSheetHalfExpanded && currentState !is SetOriginState<*>) {
                // Shown when the sheet is not half expanded and the state is not a SetOriginState
                // or subclass of it.
                View.VISIBLE
            } else {
                View.GONE
            }

    /**
     * Visible only in SetOriginState with an out-of-zone origin. originHintVisibility below
     * follows the same rule.
     */
    val originSetVisibility: Int
        get() {
            return ifStateReturnOrElse(
                SetOriginState::class.java,
                {
                    if (isLookingForAddress) View.GONE
                    else View.VISIBLE
                },
                View.GONE
            )
        }

    val originHintVisibility: Int
        get() {
            return ifStateReturnOrElse(
                SetOriginState::class.java,
                {
                    if (isLookingForAddress) View.GONE
                    else View.VISIBLE
                }, View.GONE
            )
        }

    /**
     * @return the visibility of the origin confirm action button.
     */
    val originConfirmButtonVisibility: Int
        get() {
            val iuState = currentState
            // Because && binds tighter than ||, this reads as (settings enabled and editing
            // origin) or half-expanded sheet or SetDestinationState or out-of-zone origin. Any one
            // of these hides the button.
            val visibility: Int = if (isSettingEnabled &&
                    iuState is EditOriginAddressState<*> ||
                    isBottomSheetHalfExpanded || iuState is SetDestinationState<*> ||
                    !isLookingForAddress) {
                View.GONE
            } else {
                View.VISIBLE
            }
            logger.debug("geOriginConfirmButtonVisibility: " + (visibility == View.VISIBLE))
            return visibility
        }

    /**
     * Uses the same interface read as destinationInputAddressVisibility, reduced to a Boolean that
     * destinationAddressVisibility inverts.
     */
    val isDestinationInputVisible: Boolean
        get() = (ifInterfaceReturnOrElse(
            EditIdleAddressStateInterface::class.java,
            { it.destinationInputAddressVisibility },
            View.GONE
        )
                ) == View.VISIBLE

    /**
     * The destination address text, shown in place of the destination input while that input is
     * hidden.
     */
    val destinationAddressVisibility: Int
        get() = if (isDestinationInputVisible) View.GONE else View.VISIBLE

    /**
     * Reads isOriginInZone. Outside idle states it is true, so the in-zone texts and layout are
     * the default.
     */
    val isLookingForAddress: Boolean
        get() = ifStateReturnOrElse(
            IdleState::class.java, { it.payload.isOriginInZone },
            true
        )

    /**
     * Compares the stored bottom-sheet state code with 4, and non-idle states give false.
     * isBottomSheetHalfExpanded below compares it with 3, so at most one of the two is true at a
     * time.
     */
    val isBottomSheetExpanded: Boolean
        get() = ifStateReturnOrElse(
            IdleState::class.java,
            { 4 == idleStatePayload.corePayload.bottomSheetState },
            false)

    val isBottomSheetHalfExpanded: Boolean
        get() = ifStateReturnOrElse(
            IdleState::class.java,
            { 3 == idleStatePayload.corePayload.bottomSheetState },
            false)

    fun dispatchAddToFavoriteClick(suggestion: SerializableSuggestion?, addressType: AddressType) {
        // FAVORITE is grouped with PICKUP, so favorite-type suggestions go through the origin
        // add-to-favorite event.
        val eventClass =
            if (AddressType.PICKUP == addressType || AddressType.FAVORITE == addressType)
                ClickAddOriginSuggestionToFavoriteEvent::class.java
            else
                ClickAddDestinationSuggestionToFavoriteEvent::class.java
        stateMachine.dispatch(
            Event.Builder(eventClass).setPayload(suggestion))
    }

    /**
     * Returns PICKUP only for the origin editor, DROPOFF for either destination state, and null in
     * any other state.
     */
    val addressTypeForCurrentState: AddressType?
        get() = if (currentState is EditOriginAddressState<*>)
            AddressType.PICKUP
        // the destination search (an idle state of its own: as a SetDestinationState the sheet would collapse on entering it)
        else if (currentState is SetDestinationState<*> || currentState is EditDestinationAddressState<*>)
            AddressType.DROPOFF
        else null

    /**
     * Reverse geocodes the idle payload's current map location. The result comes back as
     * OriginAddressResponseEvent for PICKUP or DestinationGeocodeAddressResponseEvent for DROPOFF,
     * and other address types send nothing. sendOnlyIfNeeded is forwarded unchanged to the address
     * finder.
     */
    fun geocodeCurrentMapLocation(addressType: AddressType,
                                  sendOnlyIfNeeded: Boolean = false) {
        // A missing map location becomes (0, 0). Any location with either coordinate exactly 0.0
        // is then dropped, so for example (32.08, 0.0) is never geocoded and no response event is
        // dispatched.
        var currentLocation: LatLng? = idleStatePayload.currentMapLocation ?: LatLng(0.0, 0.0)

        if (currentLocation?.lat == 0.0 || currentLocation?.lng == 0.0) {
            currentLocation = null
        }

        if (currentLocation != null) {
            geocodingHelper.findUsingFlag(
                AddressRequest(currentLocation, addressType),
                object : AddressResultListener {
                    override fun onResult(result: AddressResult?) {
                        when (addressType) {
                            AddressType.PICKUP -> {
                                // The analytics location type is set from the result before the
                                // event is dispatched, so the state handling the response sees it
                                // already recorded.
                                addressFinderAnalytics.setLocationType(
                                    addressType, result)
                                stateMachine.dispatch(
                                    Event.Builder(
                                        OriginAddressResponseEvent::class.java
                                    )
                                        .setPayload(result))
                            }
                            AddressType.DROPOFF -> stateMachine.dispatch(
                                Event.Builder(DestinationGeocodeAddressResponseEvent::class.java)
                                    .setPayload(result))
                            else -> {
                            }
                        }
                    }
                }, object : AddressErrorCallback {
            // Failures still produce the usual response event, carrying a default address string
            // in place of a result. Before that, the analytics location type for this address type
            // is cleared.
            override fun onError(throwable: Throwable) {
                logger.error("Unable to geocode address" + throwable.toString())
                addressFinderAnalytics.clearLocationType(addressType)
                when (addressType) {
                    AddressType.PICKUP -> stateMachine.dispatch(
                        Event.Builder(OriginAddressResponseEvent::class.java)
                            .setPayload(AddressResult(getApplication<Application>().resources.getString(
                                R.string.pickup_default_address))))
                    AddressType.DROPOFF -> stateMachine.dispatch(
                        Event.Builder(
                            DestinationGeocodeAddressResponseEvent::class.java
                        )
                            .setPayload(AddressResult(getApplication<Application>().resources.getString(
                                R.string.where_would_you_like_to_go))))
                    else -> {
                    }
                }
            }
        }, sendOnlyIfNeeded)
        }
    }

    fun getAddPassengerVisibility(): Int {
        var addPassengerVisibility: Int = View.GONE
        // Shown only when the sheet is not half expanded, more than one passenger is allowed, and
        // the extra-passenger step is not allowed.
        if (!isBottomSheetHalfExpanded &&
            1 < repositoriesContainer.featureToggleRepository.maxAllowedPassengersCount &&
            !repositoriesContainer.featureToggleRepository.isAddExtraPassengerStepAllowed) {
            addPassengerVisibility = View.VISIBLE
        }
        return addPassengerVisibility
    }

    fun getAddRemovePassengerProgressVisibility(): Int {
        var addPassengerProgressVisibility: Int = View.GONE
        val iuState = currentState
        // The payload cast runs only when the sheet is expanded, which requires an idle state, so
        // the payload is an idle payload there.
        if (isBottomSheetExpanded) {
            val payload =
                    iuState.payload as IdleStatePayload
            addPassengerProgressVisibility =
                    if (payload.isPlusOneTypesLoadingInTheBackground)
                        View.VISIBLE
                    else
                        View.GONE
        }
        logger.debug("getAddRemovePassengerProgressVisibility: " + (addPassengerProgressVisibility == View.VISIBLE))
        return addPassengerProgressVisibility
    }

    val originAddressVisibility: Int
        get() {
            val visibility =
                ifInterfaceReturnOrElse(
                    IdleStateInterface::class.java,
                    { it.originAddressVisibility },
                    View.GONE
                )

            logger.debug("getOriginAddressVisibility " + (visibility == View.VISIBLE))
            return visibility
        }

    val originInputAddressVisibility: Int
        get() {
            val visibility =
                ifInterfaceReturnOrElse(
                    EditIdleAddressStateInterface::class.java,
                    { it.originInputAddressVisibility },
                    View.GONE
                )

            logger.debug("getOriginInputAddressVisibility " + (visibility == View.VISIBLE))
            return visibility
        }

    /**
     * GONE when the sheet is not half expanded, unless the state is SetDestinationState with the
     * sheet not expanded. For example, SetDestinationState with the sheet in neither code gives
     * VISIBLE, and any other state with the same sheet gives GONE.
     */
    val destinationSuggestionsVisibility: Int
        get() = if (!isBottomSheetHalfExpanded && (currentState !is SetDestinationState<*> || isBottomSheetExpanded)) {
            View.GONE
        } else {
            View.VISIBLE
        }

    val addressSuggestionsListVisibility: Int
        get() {
            val visibility = ifStateReturnOrElse(
                IdleState::class.java,
                {
                    // Visible in any idle state while the sheet is half expanded, or in
                    // SetDestinationState at any sheet position.
                    if (isBottomSheetHalfExpanded ||
                            currentState is SetDestinationState<*>) View.VISIBLE else View.GONE
                }, View.GONE
            )

            logger.debug("getAddressSuggestionsListVisibility " + (visibility == View.VISIBLE))
            return visibility
        }

    val editAddressVisibility: Int
        get() = ifInterfaceReturnOrElse(
            EditIdleAddressStateInterface::class.java,
            { it.editAddressVisibility },
            View.GONE
        )

    /**
     * Indicates if for the current state of the state-machine the email verification can be refreshed.
     */
    val isEmailVerificationRefreshable: Boolean
        get() {
            // When the state implements the interface the result is its non-null check. Any other
            // state falls back to true.
            return ifInterfaceReturnOrElse(
                RefreshEmailVerificationStateInterface::class.java,
                { state -> null != state }, true)
        }

    fun onPlusOneTypesDoneClick() {
        stateMachine.dispatch(
            Event.Builder(ClickIdleChangePlusOneTypesDoneEvent::class.java))
    }

    val describeOriginAddressVisibility: Int
        get() {
            val visibility = ifStateReturnOrElse(
                IdleState::class.java, { it.describeOriginAddressVisibility },
                View.GONE
            )

            logger.debug("getDescribeOriginAddressVisibility " + (visibility == View.VISIBLE))
            return visibility
        }

    /**
     * The row of the dropoff's input (etDestinationAddress, its title and clear button): shown in the address search as its
     * state shows the input.
     */
    val describeDestinationAddressVisibility: Int
        get() = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java, { it.destinationInputAddressVisibility }, View.GONE)

    fun onAddPassengerClick(view: View) {
        stateMachine.dispatch(
            Event.Builder(ClickIdleAddPassengerEvent::class.java))
    }

    fun onRemovePassengerClick(view: View) {
        stateMachine.dispatch(
            Event.Builder(ClickIdleRemovePassengerEvent::class.java))
    }

    fun getPlusOneTypesVisibility(): Int {
        var passengersVisibility = View.VISIBLE
        // VISIBLE unless the sheet is expanded. With an expanded sheet it is visible only in
        // address-editing states.
        if (isBottomSheetExpanded) {
            passengersVisibility = if (currentState is EditIdleAddressStateInterface<*>) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        return passengersVisibility
    }

    val passengerSectionVisibility: Int
        get() {
            return ifInterfaceReturnOrElse(
                IdleStateInterface::class.java,
                { it.passengerSectionVisibility },
                View.GONE
            )
        }

    fun getEditAddressStateLiveData(): MutableLiveData<ActionButtonsViewModel>? {
        return stateLiveData
    }

    fun setStateLiveData(mutableLiveData: MutableLiveData<ActionButtonsViewModel>?) {
        this.stateLiveData = mutableLiveData
    }

    /**
     * The keyboard is hidden before the set-on-map event, so it is already closed when the state
     * machine moves to the map.
     */
    fun onSetOnMapClick(view: View) {
        KeyboardUtils.hideKeyboard(view.context, view)

        stateMachine.dispatch(
            Event.Builder(ClickSetOnMapEvent::class.java))
    }

    fun onClearOriginClick(view: View) {
        // The state must be saved before the clear event is dispatched. Clearing empties the
        // input, and dispatchAddressInput then pops this key to know the clear event was already
        // sent.
        stateMachine.savePreviousState(
            "via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_ORIGIN_ADDRESS_INPUT_SAVED_STATE_KEY", currentState)
        stateMachine.dispatch(
            Event.Builder(
                ClickClearOriginAddressInputEvent::class.java
            )
                .setPayload(""))
    }

    /**
     * Dropoff counterpart of onClearOriginClick, using the destination key and the same order of
     * save then dispatch.
     */
    fun onClearDestinationClick(view: View) {
        stateMachine.savePreviousState(
            "via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_DESTINATION_ADDRESS_INPUT_SAVED_STATE_KEY", currentState)
        stateMachine.dispatch(
            Event.Builder(ClickClearDestinationAddressInputEvent::class.java)
                .setPayload(""))
    }

    fun onSearchDestinationClick(view: View) {
        stateMachine.dispatch(
            Event.Builder(ClickSearchDestinationAddressViewEvent::class.java))
    }

    fun onSwapClick(view: View) {
        stateMachine.dispatch(
            Event.Builder(ClickSwapOriginAndDestinationEvent::class.java))
    }

    fun onDestinationAddressClick(view: View) {
        stateMachine.dispatch(
            Event.Builder(ClickDestinationAddressViewEvent::class.java))
    }

    /**
     * Text changes are forwarded only in EditDestinationAddressState when it is not also a
     * SwapAddressStateInterface. Edits that happen while a swap state is current dispatch nothing.
     */
    fun onDestinationTextChanged(editable: CharSequence,
                                 start: Int,
                                 before: Int,
                                 count: Int) {
        logger.debug("AddressDoInput: $editable")
        val state = currentState
        if (state is EditDestinationAddressState<*> &&
            state !is SwapAddressStateInterface<*>) {
            dispatchAddressInput(
                AddressType.DROPOFF, editable, start, before,
                count
            )
        }
    }

    fun onOriginAddressClick(view: View) {
        stateMachine.dispatch(
            Event.Builder(ClickOriginAddressViewEvent::class.java))
    }

    /**
     * Origin counterpart of onDestinationTextChanged, with the same exclusion of swap states.
     */
    fun onOriginTextChanged(editable: CharSequence,
                            start: Int,
                            before: Int,
                            count: Int) {
        logger.debug("AddressPuInput: $editable")
        val state = currentState
        if (state is EditOriginAddressState<*> && state !is SwapAddressStateInterface<*>) {
            dispatchAddressInput(
                AddressType.PICKUP, editable, start, before,
                count
            )
        }
    }

    /**
     * The POI comes from selectedPoiEntity, so the origin or destination POI is chosen by the
     * current state. The POI is dispatched even when it is null.
     */
    fun onPoiSelectedClick(view: View) {
        val poiEntity = selectedPoiEntity
        stateMachine.dispatch(
            Event.Builder(PoiSelectedEvent::class.java)
                .setPayload(poiEntity))
    }

    fun onRefreshEmailVerificationClick(view: View) {
        sendEvent(ClickRefreshEmailVerificationEvent::class.java)
    }

    /**
     * Sends the animation-finished event directly from the click, with no animation step in this
     * class.
     */
    fun onDismissPoiSelectionClick(view: View) {
        sendEvent(ClickDismissPoiSelectionAnimationFinishedEvent::class.java)
    }

    /**
     * Always posts a collapse (false), not a toggle.
     */
    fun onExpandAddressViewClick(view: View) {
        postViewAction(ViewAction("expand_address_view_action", false))
    }

    /**
     * Lets the state machine leave the swap state; until then, text changes are ignored by the two
     * text-change handlers.
     */
    fun onSwapFinished() {
        stateMachine.dispatch(
            Event.Builder(SwapOriginAndDestinationFinishedEvent::class.java)
        )
    }

    /**
     * Handles a click on an address suggestion.
     */
    fun onSuggestionClicked(suggestion: SerializableSuggestion,
                            addressType: AddressType,
                            position: Int) {
        // An unnamed favorite of type 1 or 2 opens the favorite editor instead of selecting an
        // address, and the method returns without dispatching any selection event. The intent is
        // built inside a SingleClickListener that is invoked at once with a null view, and is
        // started through a posted view action.
        val favorite = suggestion.serializableFavorite
        // open the favorite editor if an unnamed favorite was clicked
        if (SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == suggestion.suggestionType) {
            if (TextUtils.isEmpty(favorite.name) &&
                (favorite.type == 2 || favorite.type == 1)
            ) {

                object : SingleClickListener() {
                    override fun onSingleClick(view: View?) {
                        val intent = Intent(getApplication<Application>(), FavoritePickupDropoffActivity::class.java)
                        intent.putExtra("extra.favorite.action", 1)
                        intent.putExtra("extra.favorite.address.type", favorite.type)
                        intent.putExtra("extra.start.from.suggestions.bar", true)
                        postViewAction(ViewAction("start_activity", StartActivityAction(intent, 5)))
                    }
                }.onClick(null)
                return
            }
        }

        // The analytics classification is exclusive. Favorite elements count as history, place
        // elements count as search results, and every other suggestion type counts as a
        // suggestion.
        val isHistory = SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == suggestion.suggestionType
        val isSearchResult = SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT == suggestion.suggestionType
        val isSuggestion = !isHistory && !isSearchResult

        val pushToAnalytics = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        pushToAnalytics.setSelectionFromMenu(isHistory, isSearchResult, isSuggestion,
            suggestion.serializableFavorite.type, if (addressType == AddressType.PICKUP) LocationSelectionState.PICKUP
        else LocationSelectionState.DROPOFF)

        // Pickup and dropoff both clear the analytics location type before dispatching. Only
        // dropoff also records the clicked suggestion and its list position.
        when (addressType) {
            AddressType.PICKUP -> {
                addressFinderAnalytics.clearLocationType(AddressType.PICKUP)
                pushToAnalytics.pushToAnalyticsContext()
                stateMachine.dispatch(
                    Event.Builder(
                        ClickOriginSuggestionEvent::class.java
                    )
                        .setPayload(suggestion))
            }
            AddressType.DROPOFF -> {
                addressFinderAnalytics.clearLocationType(
                    AddressType.DROPOFF)
                pushToAnalytics.selectDropoffSuggestion(suggestion, position)
                pushToAnalytics.pushToAnalyticsContext()
                stateMachine.dispatch(
                    Event.Builder(ClickDestinationSuggestionEvent::class.java).setPayload(suggestion))
            }
            else -> {
            }
        }
    }

    val swapAddressVisibility: Int
        get() {
            // The swap control is visible when the configuration flag is true, and also when the
            // configuration map or flag is absent, because the fallback is true.
            return if (resolveOrElseNonNull(
                    object : Supplier<Boolean> {
                        override fun get(): Boolean? {
                            return repositoriesContainer.riderConfigurationRepository.appConfigurationMap?.isSwapAddressEnabled
                        }
                    }, true) == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    /**
     * A single logger is shared by all instances and tagged with this class.
     */
    companion object {
        private val logger = ViaLogger.getLogger(
            AddressesViewModel::class.java
        )
    }
}
