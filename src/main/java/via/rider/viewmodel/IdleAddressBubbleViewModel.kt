/*
 * Drives the address bubble shown over the map in idle states. Each getter derives text, colors,
 * icons or visibility from the state machine's current state when it is read, and bubble clicks
 * become origin or destination click events. Most getters depend on isOriginMode and
 * isSetStateInZone, so a state change that flips either one switches several outputs together.
 * onStateChanged also checks each new state's payload for an alert dialog and shows it once. It
 * wires the dialog's buttons back to state-machine events and activity actions.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import hannover.rider.R
import lib.viewmodel.ViewModelInterface
import alert.dialog.payload.AlertDialogPayload
import mvvm.core.ViewAction
import via.rider.callbacks.CorePayloadProvider
import via.rider.configurations.CustomIcon
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.repository.SeasonalConfigRepository
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent
import via.rider.statemachine.events.idle.ProposalDeeplinkResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent
import via.rider.statemachine.states.idle.ProposalDeeplinkErrorState
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.util.DrawableUtils
import via.rider.statemachine.viewaction.StartActivityAction
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

class IdleAddressBubbleViewModel(application: Application) :
    BaseViewModel<IdleState<*>>(application) {

    companion object {
        private val logger = ViaLogger.getLogger(IdleAddressBubbleViewModel::class.java)
    }

    /**
     * Holds the last alert payload that was shown, compared by identity (===). The same payload
     * object carried through several state changes opens only one dialog, while a new object with
     * equal content is still shown.
     */
    private var shownAlert: AlertDialogPayload? = null

    /**
     * The dialog an idle state's payload asks for (the location and exit prompts, an error), shown by the map
     * (SHOW_ALERT_DIALOG_ACTION) once, when put in the payload; its buttons send the events the idle handlers answer.
     */
    override fun onStateChanged(newState: State<*>, previousState: State<*>, stateChangeType: SpecificStateChangeListener.StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)
        // Nothing happens unless the new state's payload provides a core payload that holds an
        // alert.
        val alert = (newState.payload as? CorePayloadProvider)?.corePayload?.alertDialogPayload ?: return
        // Skips the alert if it is the one already shown. It also skips the alert if the previous
        // state was not an idle state and already carried this same payload object. Because &&
        // binds tighter than ||, the second skip needs both of those parts.
        if (alert === shownAlert || previousState !is IdleState<*> && alert === (previousState.payload as? CorePayloadProvider)?.corePayload?.alertDialogPayload) return
        shownAlert = alert
        // Picks the event classes for the two buttons from the message. The location and exit
        // prompts each get a positive and negative pair. Any other message gets only a positive
        // event, and only when the new state is ProposalDeeplinkErrorState. For example, a generic
        // error in some other idle state gets no events at all.
        val (positive, negative) = when (alert.messageResId) {
            R.string.please_enable_location -> ClickIdleEnableLocationServicesDialogPositiveEvent::class.java to ClickIdleEnableLocationServicesDialogNegativeEvent::class.java
            R.string.wish_to_exit -> ClickExitAppDialogPositiveEvent::class.java to ClickExitAppDialogNegativeEvent::class.java
            else -> (if (newState is ProposalDeeplinkErrorState<*>) ProposalDeeplinkResetOriginErrorOkBtnEvent::class.java else null) to null
        }
        // The positive button sends its event first. For the location prompt it then opens the
        // system location settings with request code 0, and for the exit prompt it finishes the
        // activity. When the negative event is null, the dialog gets no negative listener.
        showAlertDialog(alert, null, { _, _ ->
            positive?.let { sendEvent(it) }
            if (positive == ClickIdleEnableLocationServicesDialogPositiveEvent::class.java) {
                postViewAction(ViewAction("start_activity", StartActivityAction(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)))
            } else if (positive == ClickExitAppDialogPositiveEvent::class.java) postViewAction(ViewAction<Any?>("finish_activity"))
        }, negative?.let { event -> DialogInterface.OnClickListener { _, _ -> sendEvent(event) } })
    }

    /**
     * Chooses origin or destination text by isOriginMode, which is re-evaluated on every access.
     */
    val addressText: String
        get() = if (isOriginMode) originAddressText else directDestinationAddressText

    private val directDestinationAddressText: String
        get() {
            // The supplier defers reading the payload's destination default address into
            // resolveOrElse, with the where-would-you-like-to-go prompt as the fallback. A state
            // that is not an IdleState gets the same prompt, and each result is logged at debug
            // level.
            return ifStateReturnOrElse(
                IdleState::class.java,
                object : ViewModelInterface.StateMapper<IdleState<*>, String> {
                    override fun map(state: IdleState<*>): String {

                        val destinationAddressSupplier = object : Supplier<String> {
                            override fun get(): String {
                                return state.payload.destinationAddress.defaultAddress
                            }
                        }

                        return ObjectUtils.resolveOrElse(
                            destinationAddressSupplier,
                            getApplication<Application>().resources.getString(R.string.where_would_you_like_to_go)
                        )
                    }
                },
                getApplication<Application>().resources.getString(R.string.where_would_you_like_to_go)
            ).also {
                logger.debug("getDestinationAddressText() $it")
            }
        }

    /**
     * Follows the same pattern as the destination text, with the pickup default address as the
     * resolveOrElse fallback. A state that is not an IdleState yields the literal "" instead.
     */
    private val originAddressText: String
        get() = ifStateReturnOrElse(
            IdleState::class.java,
            object : ViewModelInterface.StateMapper<IdleState<*>, String> {
                override fun map(state: IdleState<*>): String {

                    val originAddressSupplier = object : Supplier<String> {
                        override fun get(): String {
                            return state.payload.originAddress.defaultAddress
                        }
                    }

                    return ObjectUtils.resolveOrElse(
                        originAddressSupplier,
                        getApplication<Application>().resources.getString(R.string.pickup_default_address)
                    )
                }
            },
            ""
        )

    // True while the bubble shows the pickup (origin) side instead of the destination side.
    private val isOriginMode: Boolean
        get() {
            // Reads currentState once so that the null check and all the class checks see the same
            // state.
            val state = currentState
            // Origin mode holds in two cases. In the first, the booking manager is enabled and the
            // state's class is exactly SetDestinationState or SetDestinationMapMovingState
            // (subclasses of these two do not match), or it is an instance of the email-refresh or
            // WAV-toggle destination states. In the second, regardless of the booking manager, the
            // state is an instance of a class in the second list. For example, SetDestinationState
            // with booking disabled is not origin mode, while SetOriginState always is.
            return null != state && (repositoriesContainer.bookingManager.isEnabled
                    && (SetDestinationState::class.java == state.javaClass || SetDestinationMapMovingState::class.java == state.javaClass || ObjectUtils.isInstanceOfAny(
                state,
                RefreshEmailVerificationSetDestinationState::class.java,
                RequestingWavToggleInDestinationState::class.java,
            ))
                    || ObjectUtils.isInstanceOfAny(
                state,
                SetOriginState::class.java,
                SetDestinationMovingToOriginFavoriteMarkerState::class.java,
                SetDestinationAfterProposalState::class.java,
                SetDestinationMovingToOriginCurrentLocationState::class.java,
                IdleChangePlusOneTypesState::class.java,
                SetDestinationMovingToOriginPoiMarkerState::class.java,
            ))
        }

    /**
     * Uses grey100 text when a set state is in zone, and grey70 otherwise.
     */
    val addressTextColor: Int
        get() = if (isSetStateInZone) R.color.color_grey100 else R.color.color_grey70

    val regularTypefaceName: String
        get() = getApplication<Application>().resources.getString(R.string.typeface_regular)

    val locationLabel: String
        get() = if (isOriginMode) {
            getApplication<Application>().resources.getString(R.string.current_location)
        } else {
            getApplication<Application>().resources.getString(R.string.destination)
        }

    /**
     * Being out of zone takes priority over mode: any state failing isSetStateInZone gets grey100.
     * Only in-zone set states are tinted, primary for origin or accent for destination.
     */
    val indicatorColor: Int
        get() = if (!isSetStateInZone) {
            R.color.color_grey100
        } else if (isOriginMode) {
            R.color.colorPrimary
        } else {
            R.color.colorAccent
        }

    /**
     * Four icons come from two flags. For example, origin mode in zone gives ic_pu_right_up, and
     * destination mode out of zone gives ic_right_down.
     */
    @get:DrawableRes
    val arrowDrawableRes: Int
        get() = if (isOriginMode) {
            if (isSetStateInZone) {
                R.drawable.ic_pu_right_up
            } else {
                R.drawable.ic_right_up
            }
        } else {
            if (isSetStateInZone) {
                R.drawable.ic_do_right_down
            } else {
                R.drawable.ic_right_down
            }
        }

    val animatedVisibility: AnimatedVisibility
        get() {
            // The state lists are consulted only when bubbleVisibility is VISIBLE, that is, for
            // any IdleState. AnimatedVisibleMapper returns ANIMATE_VISIBLE whenever it is applied.
            // The set states in the first list, excluding the map-moving and edit-address states
            // in the second, decide between that and the ANIMATE_GONE fallback. Otherwise the
            // bubble is GONE without animation.
            return if (bubbleVisibility == View.VISIBLE) {
                ifStateOfAnyAndIsNotReturnOrElse(
                    listOf(
                        SetOriginState::class.java,
                        SetDestinationState::class.java,
                        SetOnMapOriginState::class.java,
                        SetOnMapDestinationState::class.java
                    ),
                    listOf(
                        SetDestinationMapMovingState::class.java,
                        SetOriginMapMovingState::class.java,
                        SetOnMapDestinationMapMovingState::class.java,
                        SetOnMapOriginMapMovingState::class.java,
                        EditOriginAddressState::class.java,
                        EditDestinationAddressState::class.java
                    ),
                    via.rider.viewmodel.AnimatedVisibleMapper,
                    AnimatedVisibility.ANIMATE_GONE
                ) as AnimatedVisibility
            } else AnimatedVisibility.GONE
        }

    val markerDrawable: Drawable
        get() = if (currentState != null) {
            if (isOriginMode) {
                DrawableUtils.createStateDrawable(
                    SeasonalConfigRepository.getInstance()
                        .getIcon(CustomIcon.ORIGIN_PIN)
                    , SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
                )
            } else {
                if (currentState is SetDestinationState) {
                    DrawableUtils.createStateDrawable(
                        SeasonalConfigRepository.getInstance()
                            .getIcon(CustomIcon.DESTINATION_PIN)
                        , SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
                    )
                } else {
                    SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
                }
            }
        } else {
            SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
        }

    /**
     * Gives VISIBLE for any IdleState through VisibleIntMapper and GONE otherwise. The helper's
     * generic result is cast to Number before toInt.
     */
    val bubbleVisibility: Int
        get() = (ifStateReturnOrElse(
            IdleState::class.java, VisibleIntMapper, View.GONE
        ) as Number).toInt()

    /**
     * True only for SetOriginState or SetDestinationState whose payload is in zone; every other
     * state gives false.
     */
    val isSetStateInZone: Boolean
        get() = ifStateOfAnyReturnOrElse(
            listOf(SetOriginState::class.java, SetDestinationState::class.java),
            SetOriginOrDestinationInZoneMapper,
            false
        ) as Boolean

    /**
     * Any state implementing MapMovingStateInterface counts as moving; a null state gives false.
     */
    val isMapMoving: Boolean
        get() = currentState is MapMovingStateInterface<*>

    /**
     * Gives the in-zone flag from any idle state's payload, and false outside idle states.
     */
    val isIdleInZone: Boolean
        get() = ifStateReturnOrElse(IdleState::class.java, IdleInZoneMapper, false)
                as Boolean

    /**
     * Dispatches the origin or destination bubble click event based on isOriginMode at click time.
     * The same mode that chose the label therefore also chooses the event.
     */
    fun onAddressBubbleClick(view: View?) {
        if (isOriginMode) {
            stateMachine.dispatch(
                Event.Builder(
                    ClickOriginAddressBubbleViewEvent::class.java
                )
            )
        } else {
            stateMachine.dispatch(
                Event.Builder(
                    ClickDestinationAddressBubbleViewEvent::class.java
                )
            )
        }
    }
}
