/*
 * Declares the callbacks a rider-side handler implements, one per event class. Each callback takes
 * the State the machine is in plus one event and returns a State. The events come from the
 * activity, idle, legacy, map, proposal, proposal.preschedule and toolbar packages, and the
 * methods are not grouped by package. No method has a default body, so adding one here forces
 * every implementing class to define it. No method name is shared with
 * PrescheduleErrorEventHandler, so one class can implement both interfaces.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.activity.KeyboardVisibilityChangeEvent;
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent;
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent;
import via.rider.statemachine.events.idle.AddedFavoriteFinishedEvent;
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent;
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent;
import via.rider.statemachine.events.idle.ClickAddDestinationSuggestionToFavoriteEvent;
import via.rider.statemachine.events.idle.ClickAddOriginSuggestionToFavoriteEvent;
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent;
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent;
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent;
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent;
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent;
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent;
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent;
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent;
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent;
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent;
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent;
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent;
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionDestinationDialogButtonEvent;
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionOriginDialogButtonEvent;
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent;
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent;
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent;
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent;
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent;
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent;
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent;
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent;
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent;
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent;
import via.rider.statemachine.events.idle.ClickSetDestinationEvent;
import via.rider.statemachine.events.idle.ClickSetOnMapEvent;
import via.rider.statemachine.events.idle.ClickSetOriginEvent;
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent;
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent;
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent;
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent;
import via.rider.statemachine.events.idle.DestinationSuggestionsWithDetailsEvent;
import via.rider.statemachine.events.idle.DropoffSuggestionClickEvent;
import via.rider.statemachine.events.idle.DropoffSuggestionManualSelectionClickEvent;
import via.rider.statemachine.events.idle.IdlePlusOneTypesErrorEvent;
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent;
import via.rider.statemachine.events.idle.ManualSelectionDestinationResponseEvent;
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent;
import via.rider.statemachine.events.idle.ManualSelectionOriginResponseEvent;
import via.rider.statemachine.events.idle.MapMoveToDropoffSuggestionFinishedEvent;
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent;
import via.rider.statemachine.events.idle.OriginAddressResponseEvent;
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent;
import via.rider.statemachine.events.idle.OriginSuggestionsWithDetailsEvent;
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent;
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent;
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.idle.PoiSelectedEvent;
import via.rider.statemachine.events.idle.ResetDestinationEvent;
import via.rider.statemachine.events.idle.ResetOriginEvent;
import via.rider.statemachine.events.idle.ShowOriginManualSelectionBeforeProposalEvent;
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent;
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent;
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent;
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent;
import via.rider.statemachine.events.legacy.HbSearchingForDriverEvent;
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent;
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent;
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationCanceledEvent;
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent;
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent;
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent;
import via.rider.statemachine.events.map.ClickMapMarkerEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.map.MapMoveStartedEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent;
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent;
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent;
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent;
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent;
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent;
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Every method has its own name, so there is no overloading by event type: the caller must pick
 * the method. Each parameter is a specific event class rather than the general Event.
 */
public interface RiderEventHandler extends IEventHandler {

    /**
     * Takes an idle-package event. The destination version of this click has its own class and
     * method, onClickAddDestinationSuggestionToFavorite, with the same shape.
     */
    State onClickAddOriginSuggestionToFavorite(State state,
                                               ClickAddOriginSuggestionToFavoriteEvent event);

    /**
     * The Wav toggle update has separate error and response classes, both from the toolbar
     * package. The response class goes to onWavToggleUpdateResponse.
     */
    State onWavToggleUpdateError(State state,
                                 WavToggleUpdateErrorEvent event);

    /**
     * Takes an idle-package event. The two place-details responses tied to adding a favorite, for
     * origin and for destination, have their own classes and methods. They are therefore separate
     * entry points from this one.
     */
    State onAddressPlaceDetailsResponse(State state,
                                        AddressPlaceDetailsResponseEvent event);

    /**
     * One of three methods taking an UpdatedPermittedAreas event from the idle package. The others
     * are onUpdatedPermittedAreasInEditOriginAddress and
     * onUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion, and each has its own event
     * class.
     */
    State onUpdatedPermittedAreasAfterClickToEditOriginAddress(State state,
                                                               UpdatedPermittedAreasAfterClickToEditOriginAddressEvent event);

    /**
     * The out-of-zone button click has an origin class and a destination class;
     * onClickDestinationOutOfZoneButton takes the destination one.
     */
    State onClickOriginOutOfZoneButton(State state,
                                       ClickOriginOutOfZoneButtonEvent event);

    /**
     * One of three methods whose events come from the legacy package; the others are
     * onHbSearchingForDriver and onActivePersonaChanged.
     */
    State onRefreshViewModelsFromLegacy(State state,
                                        RefreshViewModelsFromLegacyEvent event);

    /**
     * The map package supplies nine of the event classes here: this one, and the three MapMove
     * events (Started, Finished, Canceled). It also supplies ClickMapMarker with its two animation
     * events, and the two ClickDismissPoiSelectionAnimation events.
     */
    State onMapReady(State state,
                     MapReadyEvent event);

    /**
     * Manual selection has a response event and an error event for each side. This origin error
     * pairs with onManualSelectionOriginResponse. The destination side uses
     * onManualSelectionDestinationResponse and onManualSelectionDestinationError.
     */
    State onManualSelectionOriginError(State state,
                                       ManualSelectionOriginErrorEvent event);

    /**
     * Separate from onDropoffSuggestionClick: the two methods take different idle-package event
     * classes.
     */
    State onDropoffSuggestionManualSelectionClick(State state,
                                                  DropoffSuggestionManualSelectionClickEvent event);

    State onClickClearDestinationAddressInput(State state,
                                              ClickClearDestinationAddressInputEvent event);

    /**
     * The manual-selection list dialog close button has origin and destination versions as
     * separate methods. The destination one is
     * onClickManualSelectionDestinationListDialogCloseButton.
     */
    State onClickManualSelectionOriginListDialogCloseButton(State state,
                                                            ClickManualSelectionOriginListDialogCloseButtonEvent event);

    /**
     * Edits to the origin input and the destination input arrive as separate event classes; the
     * destination one goes to onDestinationAddressInputEdited.
     */
    State onOriginAddressInputEdited(State state,
                                     OriginAddressInputEditedEvent event);


    /**
     * The destination has both ClickDestinationAddressViewEvent and
     * ClickSearchDestinationAddressViewEvent, each with its own method.
     */
    State onClickSearchDestinationAddressView(State state,
                                              ClickSearchDestinationAddressViewEvent event);

    /**
     * Background loading of plus-one types has a Loading event and a StoppedLoading event, both
     * from the idle package. They are handled by onPlusOneTypesLoadingInTheBackground and by this
     * method.
     */
    State onPlusOneTypesStoppedLoadingInTheBackground(State state,
                                                      PlusOneTypesStoppedLoadingInTheBackgroundEvent event);

    /**
     * For the origin, clear, reset and set each take their own idle-package event, through this
     * method, onResetOrigin and onClickSetOrigin.
     */
    State onClickClearOriginAddressInput(State state,
                                         ClickClearOriginAddressInputEvent event);

    State onClickDestinationOutOfZoneButton(State state,
                                            ClickDestinationOutOfZoneButtonEvent event);

    /**
     * Takes an idle-package geocode response for the destination. The origin address result has
     * its own class, OriginAddressResponseEvent, handled by onOriginAddressResponse.
     */
    State onDestinationGeocodeAddressResponse(State state,
                                              DestinationGeocodeAddressResponseEvent event);

    State onManualSelectionDestinationError(State state,
                                            ManualSelectionDestinationErrorEvent event);

    /**
     * Positive and negative Wav confirmation clicks are separate toolbar events;
     * onClickNegativeWavConfirmation takes the negative one.
     */
    State onClickPositiveWavConfirmation(State state,
                                         ClickPositiveWavConfirmationEvent event);

    State onClickSetOnMap(State state,
                          ClickSetOnMapEvent event);

    /**
     * Email verification refresh has a click event and a Finished event, both from the idle
     * package. They are handled here and in onClickRefreshEmailVerification.
     */
    State onClickRefreshEmailVerificationFinished(State state,
                                                  ClickRefreshEmailVerificationFinishedEvent event);

    /**
     * ClickExitAppDialogPositiveEvent and its negative counterpart come from the
     * proposal.preschedule package, although this interface handles them alongside idle events.
     */
    State onClickExitAppDialogPositive(State state,
                                       ClickExitAppDialogPositiveEvent event);

    /**
     * Origin and destination bubble-view clicks are separate classes;
     * onClickDestinationAddressBubbleView takes the destination one.
     */
    State onClickOriginAddressBubbleView(State state,
                                         ClickOriginAddressBubbleViewEvent event);

    /**
     * Takes the Done event for changing plus-one types. Adding and removing passengers have their
     * own events at onClickIdleAddPassenger and onClickIdleRemovePassenger.
     */
    State onClickIdleChangePlusOneTypesDone(State state,
                                            ClickIdleChangePlusOneTypesDoneEvent event);

    State onClickDestinationAddressView(State state,
                                        ClickDestinationAddressViewEvent event);

    State onWavToggleUpdateResponse(State state,
                                    WavToggleUpdateResponseEvent event);

    /**
     * Suggestion lists for the two inputs arrive as separate response events. Each side also has a
     * WithDetails event, handled by onDestinationSuggestionsWithDetails and
     * onOriginSuggestionsWithDetails.
     */
    State onDestinationAddressSuggestionsResponse(State state,
                                                  DestinationAddressSuggestionsResponseEvent event);

    /**
     * The pickup/dropoff bottom state has an Init event and a Changed event, each with its own
     * method; onPickupDropoffBottomStateInit takes the Init one.
     */
    State onPickupDropoffBottomStateChanged(State state,
                                            PickupDropoffBottomStateChangedEvent event);

    State onOriginAddressSuggestionsResponse(State state,
                                             OriginAddressSuggestionsResponseEvent event);

    /**
     * PoiSelectedEvent is from the idle package. The two methods for dismissing a POI selection
     * take map-package animation events instead.
     */
    State onPoiSelected(State state,
                        PoiSelectedEvent event);

    State onClickExitAppDialogNegative(State state,
                                       ClickExitAppDialogNegativeEvent event);

    State onResetOrigin(State state,
                        ResetOriginEvent event);

    /**
     * AddedFavoriteFinishedEvent is one class with no origin or destination variant, unlike the
     * per-side add-to-favorite click and place-details events.
     */
    State onAddedFavoriteFinished(State state,
                                  AddedFavoriteFinishedEvent event);

    State onClickIdleRemovePassenger(State state,
                                     ClickIdleRemovePassengerEvent event);

    State onClickInactiveManualSelectionOriginDialogButton(State state,
                                                           ClickInactiveManualSelectionOriginDialogButtonEvent event);

    State onClickAddDestinationSuggestionToFavorite(State state,
                                                    ClickAddDestinationSuggestionToFavoriteEvent event);

    State onClickToolbarWavButton(State state,
                                  ClickToolbarWavButtonEvent event);

    /**
     * Clicking a suggestion and adding it to favorites are separate events for each side. For the
     * destination they go to this method and to onClickAddDestinationSuggestionToFavorite.
     */
    State onClickDestinationSuggestion(State state,
                                       ClickDestinationSuggestionEvent event);

    State onAddDestinationToFavoriteAddressPlaceDetailsResponse(State state,
                                                                AddDestinationToFavoriteAddressPlaceDetailsResponseEvent event);

    State onPickupDropoffBottomStateInit(State state,
                                         PickupDropoffBottomStateInitEvent event);

    State onClickActivityBackButton(State state,
                                    ClickActivityBackButtonEvent event);

    /**
     * The toolbar package gives persona changes four event classes, each with its own method: this
     * request-sent class, PersonaChangeResponseEvent, ChangePersonaErrorEvent and
     * ProfileSwitcherClickedEvent. The legacy-package OnActivePersonaChangedEvent goes to
     * onActivePersonaChanged instead.
     */
    State onChangePersonaRequestSent(State state,
                                     ChangePersonaRequestSent event);

    State onClickRefreshEmailVerification(State state,
                                          ClickRefreshEmailVerificationEvent event);

    State onClickOriginSuggestion(State state,
                                  ClickOriginSuggestionEvent event);

    State onClickDismissPoiSelectionAnimationFinished(State state,
                                                      ClickDismissPoiSelectionAnimationFinishedEvent event);

    State onPersonaChangeResponse(State state,
                                  PersonaChangeResponseEvent event);

    /**
     * Swapping origin and destination uses a click event and a Finished event, both from the idle
     * package; the click goes to onClickSwapOriginAndDestination.
     */
    State onSwapOriginAndDestinationFinished(State state,
                                             SwapOriginAndDestinationFinishedEvent event);

    /**
     * Whitelist selection has an origin class and a destination class;
     * onClickDestinationWhitelistSelected takes the destination one.
     */
    State onClickOriginWhitelistSelected(State state,
                                         ClickOriginWhitelistSelectedEvent event);

    State onActivePersonaChanged(State state,
                                 OnActivePersonaChangedEvent event);

    /**
     * Takes an event from the proposal.preschedule package, not from idle like the other
     * destination-address methods.
     */
    State onDestinationAddressPlaceDetailsRequestSent(State state,
                                                      DestinationAddressPlaceDetailsRequestSentEvent event);

    State onChangePersonaError(State state,
                               ChangePersonaErrorEvent event);

    State onClickInactiveManualSelectionDestinationDialogButton(State state,
                                                                ClickInactiveManualSelectionDestinationDialogButtonEvent event);

    State onMapMoveFinished(State state,
                            MapMoveFinishedEvent event);

    State onOriginSuggestionsWithDetails(State state,
                                         OriginSuggestionsWithDetailsEvent event);

    State onPaymentMethodClicked(State state,
                                 PaymentMethodClickedEvent event);

    /**
     * ClickMapMarker has two animation event classes, Finished and Canceled, both in the map
     * package. They are handled here and in onClickMapMarkerAnimationCanceled.
     */
    State onClickMapMarkerAnimationFinished(State state,
                                            ClickMapMarkerAnimationFinishedEvent event);

    /**
     * The enable-location-services dialog has positive and negative click events, each with its
     * own method. Pressing the location button with GPS turned off has a separate event at
     * onClickIdleLocationButtonWithGpsTurnedOff.
     */
    State onClickIdleEnableLocationServicesDialogPositive(State state,
                                                          ClickIdleEnableLocationServicesDialogPositiveEvent event);

    State onProfileSwitcherClicked(State state,
                                   ProfileSwitcherClickedEvent event);

    /**
     * Takes one of the three legacy-package events.
     */
    State onHbSearchingForDriver(State state,
                                 HbSearchingForDriverEvent event);

    State onClickNegativeWavConfirmation(State state,
                                         ClickNegativeWavConfirmationEvent event);

    State onUpdatedPermittedAreasInEditOriginAddress(State state,
                                                     UpdatedPermittedAreasInEditOriginAddressEvent event);

    State onClickMapMarker(State state,
                           ClickMapMarkerEvent event);

    State onOriginAddressResponse(State state,
                                  OriginAddressResponseEvent event);

    /**
     * The only method here whose state parameter is named currentState. Parameter names are not
     * part of the signature, so implementations may name it either way.
     */
    State onCameraInZoneChanged(State currentState,
                                CameraInZoneChangedEvent event);

    State onClickIdleEnableLocationServicesDialogNegative(State state,
                                                          ClickIdleEnableLocationServicesDialogNegativeEvent event);

    State onDestinationSuggestionsWithDetails(State state,
                                              DestinationSuggestionsWithDetailsEvent event);

    State onClickMapMarkerAnimationCanceled(State state,
                                            ClickMapMarkerAnimationCanceledEvent event);

    /**
     * Adding and removing a passenger are separate idle-package events; onClickIdleRemovePassenger
     * takes the removal.
     */
    State onClickIdleAddPassenger(State state,
                                  ClickIdleAddPassengerEvent event);

    State onUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion(State state,
                                                                      UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent event);

    /**
     * Map movement is reported by three map-package events, each with its own method: Started
     * here, Finished at onMapMoveFinished and Canceled at onMapMoveCanceled.
     * MapMoveToDropoffSuggestionFinishedEvent is a separate idle-package class.
     */
    State onMapMoveStarted(State state,
                           MapMoveStartedEvent event);

    State onPlusOneTypesLoadingInTheBackground(State state,
                                               PlusOneTypesLoadingInTheBackgroundEvent event);

    State onClickDestinationAddressBubbleView(State state,
                                              ClickDestinationAddressBubbleViewEvent event);

    State onClickSetOrigin(State state,
                           ClickSetOriginEvent event);

    State onClickSetDestination(State state,
                                ClickSetDestinationEvent event);

    /**
     * Takes IdlePlusOneTypesErrorEvent, a different class from the PlusOneTypesErrorEvent taken by
     * PrescheduleErrorEventHandler.onPlusOneTypesError. The two errors are therefore handled
     * through different interfaces.
     */
    State onIdlePlusOneTypesError(State state,
                                  IdlePlusOneTypesErrorEvent event);

    State onClickDestinationWhitelistSelected(State state,
                                              ClickDestinationWhitelistSelectedEvent event);

    State onAddOriginToFavoriteAddressPlaceDetailsResponse(State state,
                                                           AddOriginToFavoriteAddressPlaceDetailsResponseEvent event);

    /**
     * Pressing the current-location button has its own event, separate from the GPS-off case
     * handled by onClickIdleLocationButtonWithGpsTurnedOff.
     */
    State onClickIdleCurrentLocationButton(State state,
                                           ClickIdleCurrentLocationButtonEvent event);

    State onClickOriginAddressView(State state,
                                   ClickOriginAddressViewEvent event);

    State onMapMoveToDropoffSuggestionFinished(State state,
                                               MapMoveToDropoffSuggestionFinishedEvent event);

    /**
     * Destination counterpart of onManualSelectionOriginResponse, taking its own idle-package
     * response class.
     */
    State onManualSelectionDestinationResponse(State state,
                                               ManualSelectionDestinationResponseEvent event);

    State onShowOriginManualSelectionBeforeProposal(State state,
                                                    ShowOriginManualSelectionBeforeProposalEvent event);

    State onManualSelectionOriginResponse(State state,
                                          ManualSelectionOriginResponseEvent event);

    State onMapMoveCanceled(State state,
                            MapMoveCanceledEvent event);

    /**
     * For the destination, reset, clear and set each take their own idle-package event, through
     * this method, onClickClearDestinationAddressInput and onClickSetDestination.
     */
    State onResetDestination(State state,
                             ResetDestinationEvent event);

    State onClickSwapOriginAndDestination(State state,
                                          ClickSwapOriginAndDestinationEvent event);

    State onClickManualSelectionDestinationListDialogCloseButton(State state,
                                                                 ClickManualSelectionDestinationListDialogCloseButtonEvent event);


    /**
     * Takes DeeplinkReceivedEvent, the only event here from the proposal package itself rather
     * than proposal.preschedule.
     */
    State onDeeplinkReceived(State state, DeeplinkReceivedEvent event);

    State onClickIdleLocationButtonWithGpsTurnedOff(State state,
                                                    ClickIdleLocationButtonWithGpsTurnedOffEvent event);

    /**
     * Takes one of the two activity-package events; the other goes to onClickActivityBackButton.
     */
    State onKeyboardVisibilityChange(State state, KeyboardVisibilityChangeEvent event);

    State onDestinationAddressInputEdited(State state,
                                          DestinationAddressInputEditedEvent event);

    State onClickDismissPoiSelectionAnimationCanceled(State state,
                                                      ClickDismissPoiSelectionAnimationCanceledEvent event);

    /**
     * The manual-selection variant of this click is onDropoffSuggestionManualSelectionClick. The
     * map move to a dropoff suggestion has its own Finished event at
     * onMapMoveToDropoffSuggestionFinished.
     */
    State onDropoffSuggestionClick(State state,
                                   DropoffSuggestionClickEvent event);
}
