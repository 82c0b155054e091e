/*
 * Backs the trip screen's toolbar: it turns the current state machine state into visibility flags,
 * icons and talkback text, and turns toolbar clicks into state machine events. Changes arrive on
 * three paths: onStateChanged, the account observer and the inbox-count subscriber; the last two
 * only ask the state machine to refresh this view model. Entering a WAV "requesting" state starts
 * a chain of calls: profile update, then account fetch, then feature toggles. That chain ends by
 * storing the results and sending a response or error event back. Persona changes run the same way
 * from the payment payload: PENDING starts a request, SUCCESS sets a one-shot flag, and the
 * network reply comes back as an event. Dialogs and navigation are never shown here; they are
 * posted as ViewActions under string keys that the view must handle.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.annotation.DrawableRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import hannover.rider.R
import mvvm.core.ViewAction
import lib.viewmodel.ViewModelInterface.StateMapper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import via.rider.activities.listeners.ProfileUpdateListener
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.app.fragment.QueuedDialog
import via.rider.app.provider.AppRepositories
import via.rider.eventbus.event.InboxCountChangeEvent
import via.rider.frontend.RiderFrontendConsts
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.FeatureTogglesRequest
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.infra.entity.announcement.AnnouncementButton
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.callbacks.PaymentViewPayloadProvider
import via.rider.managers.ConfigManager
import via.rider.repository.ProfilesRepository
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent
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
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.LegacyState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.util.ContextHelper
import via.rider.util.ProfileUtils
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * The state type is nullable, so getters that dereference currentState with !! throw if they are
 * read before any state exists.
 */
class ToolbarViewModel(application: Application) : BaseViewModel<BaseRiderTripState<*>?>(application) {
    // Set once a persona change succeeded; cleared by consumePersonaChangeSuccess()
    private var personaChangePending = false

    /** Told of each account response; removed in onCleared. */
    private val accountObserver = object : Observer<GetAccountResponse?> {
        // A null response is ignored, so clearing the session's account does not trigger a
        // refresh.
        override fun onChanged(getAccountResponse: GetAccountResponse?) {
            if (getAccountResponse != null) {
                refreshFromAccount()
            }
        }
    }

    /**
     * Registering with the event bus is what lets onInboxCountChange be called; onCleared
     * unregisters, and that call must stay there or this object leaks on the bus.
     */
    init {
        eventBus.register(this)
        // The observer is bound to ProcessLifecycleOwner, not to this view model, so onCleared
        // removes it.
        observeAccountResponse()
    }

    /**
     * A constant for views that are always shown, whatever the state.
     */
    val defaultVisibility: Int
        get() = View.VISIBLE
    /**
     * Read from ConfigManager on each access, so a kiosk mode change shows up at the next rebind
     * without any state change.
     */
    val featureVisibility: Int
        get() = if (ConfigManager.KioskModeConfig.isKioskModeEnabled()) View.VISIBLE else View.GONE

    /**
     * PrescheduleState is tested first, so it gets its own cancel event even if it also matches
     * ProposalState. A state matching neither type sends nothing, so the click is ignored outside
     * proposals.
     */
    fun onCancelClick(view: View) {
        if (currentState is PrescheduleState<*>) {
            sendEvent(ClickCancelPrescheduleProposalButtonEvent::class.java)
        } else if (currentState is ProposalState<*>) {
            sendEvent(ClickCancelProposalButtonEvent::class.java)
        }
    }

    /**
     * The back click is always forwarded; the state machine decides what back means in the current
     * state.
     */
    fun onBackClick(view: View) {
        sendEvent(ClickActivityBackButtonEvent::class.java)
    }

    /**
     * Only posts a keyed ViewAction; the activity must react to "activity_toggle_drawer_action"
     * for the drawer to move.
     */
    fun onDrawerToggleClick(view: View) {
        postViewAction(ViewAction<Any?>("activity_toggle_drawer_action"))
    }

    /**
     * Dispatches directly to the state machine rather than through sendEvent, and takes no View,
     * unlike the other click handlers.
     */
    fun onPaymentMethodClick() {
        stateMachine.dispatch(Event.Builder(PaymentMethodClickedEvent::class.java))
    }

    fun onProfileSwitcherClick() {
        stateMachine.dispatch(Event.Builder(ProfileSwitcherClickedEvent::class.java))
    }

    /**
     * The event only asks for the toggle; the confirmation dialog and the request follow from the
     * states handled in onStateChanged.
     */
    fun onWavButtonClick(view: View) {
        sendEvent(ClickToolbarWavButtonEvent::class.java)
    }

    /**
     * Hidden by the mapper in any LegacyState, with VISIBLE as the fallback for every other state.
     */
    val legacyVisibility: Int
        get() = ifStateReturnOrElse(
            LegacyState::class.java,
            HideForLegacyStateMapper,
            View.VISIBLE
        )

    /**
     * Shown in any ProposalState except the two "requesting accept" preschedule states, so the
     * view disappears while an accept is in flight; GONE outside proposals.
     */
    val prescheduleProposalVisibility: Int
        get() = ifStateOfAnyAndIsNotReturnOrElse(
            listOf(ProposalState::class.java),
            listOf(
                RequestingImmediateAcceptPrescheduleProposalState::class.java,
                RequestingAcceptPrescheduleProposalState::class.java
            ),
            ShowForAnyStateMapper,
            View.GONE
        )

    /**
     * First match wins, through three nested fallbacks: GONE in a proposal, then GONE in any
     * set-on-map state, then GONE in the four manual-selection states. Only a state matching none
     * of these gets VISIBLE.
     */
    val proposalVisibility: Int
        get() = ifStateReturnOrElse(
            ProposalState::class.java,
            HideForProposalStateMapper,
            ifInterfaceReturnOrElse(
                SetOnMapInterface::class.java,
                HideForSetOnMapMapper,
                ifStateOfAnyReturnOrElse(
                    listOf(
                        ShowManualSelectionOriginState::class.java,
                        ShowManualSelectionDestinationState::class.java,
                        RequestingManualSelectionOriginPolygonState::class.java,
                        RequestingManualSelectionDestinationPolygonState::class.java
                    ),
                    HideForIdleStateMapper,
                    View.VISIBLE
                )
            )
        )


    /**
     * These are the same two checks as the last two in proposalVisibility, with results swapped,
     * so the two views trade places; keep the four manual-selection states in both lists in step.
     */
    val setOnMapVisibility: Int
        get() = ifInterfaceReturnOrElse(
            SetOnMapInterface::class.java,
            ShowForSetOnMapMapper,
            ifStateOfAnyReturnOrElse(
                listOf(
                    ShowManualSelectionOriginState::class.java,
                    ShowManualSelectionDestinationState::class.java,
                    RequestingManualSelectionOriginPolygonState::class.java,
                    RequestingManualSelectionDestinationPolygonState::class.java
                ),
                ShowForIdleStateMapper,
                View.GONE
            )
        )

    /**
     * Builds the accessibility text for the WAV button.
     */
    val wavTalkbackText: String
        get() {
            // Stays empty when no WavInfo can be resolved, so talkback reads nothing rather than
            // stale text.
            var talkbackText = ""
            val wavInfo = resolveWavInfo()
            if (wavInfo != null) {
                // The string names the action the tap would take, so "turn off" is used when WAV
                // is already on. Both strings are formatted with wavTitle.
                talkbackText = getApplication<Application>().getString(
                    if (wavInfo.isWav) R.string.talkback_turn_off_wav else R.string.talkback_turn_on_wav,
                    wavInfo.wavTitle
                )
            }
            return talkbackText
        }
    /**
     * Visible only when three things hold at once: the state is idle, WavInfo resolves, and the
     * app configuration flag is true.
     */
    val wavToggleVisibility: Int
        get() {
            // Outside IdleState the fallback false applies, so the toggle is hidden during
            // proposals and rides.
            val shouldShow = ifStateReturnOrElse(IdleState::class.java, object : StateMapper<IdleState<*>, Boolean> {
                override fun map(state: IdleState<*>?): Boolean {
                    var visibility = false
                    if (resolveWavInfo() != null) {
                        // The configuration map is dereferenced with !!, and the lookup is wrapped
                        // in resolveOrElse with false as its fallback value.
                        visibility = ObjectUtils.resolveOrElse(object : Supplier<Boolean> {
                            override fun get(): Boolean {
                                return repositoriesContainer.riderConfigurationRepository.appConfigurationMap!!.shouldDisplayWavToggleInMap()
                            }
                        }, false)!!
                    }
                    return visibility
                }
            }, false)
            return if (shouldShow) View.VISIBLE else View.GONE
        }

    @get:DrawableRes
    val wavToggleIcon: Int
        get() {
            // Uses the same WavInfo lookup as the talkback text, so the icon and its spoken text
            // agree.
            val wavInfo = resolveWavInfo()
            // Missing WavInfo counts as WAV off and shows the disabled icon.
            return if (wavInfo != null && wavInfo.isWav) R.drawable.ic_wav_toggle_enabled else R.drawable.ic_wav_toggle_disabled
        }
    /**
     * Returns false in any of the four "requesting WAV toggle" states and true in every other
     * state, so its value is the opposite of its name.
     */
    val isWavToggleRequesting: Boolean
        get() = ifStateOfAnyReturnOrElse(
            listOf(
                RequestingWavToggleInOriginState::class.java,
                RequestingWavToggleInDestinationState::class.java,
                RequestingWavToggleInSetOnMapOriginState::class.java,
                RequestingWavToggleInSetOnMapDestinationState::class.java
            ),
            FalseForIdleStateMapper,
            true
        )

    /**
     * One-shot read of the flag that SUCCESS sets in handlePersonaChangeStatus. Example: after one
     * SUCCESS the first call returns true and clears the flag, and a second call returns false.
     */
    fun consumePersonaChangeSuccess(): Boolean {
        val consumed = personaChangePending
        if (consumed) {
            personaChangePending = false
        }
        return consumed
    }

    /**
     * Unlike isPersonaChangeSuccess style flags this reads the live payload, so it is true only
     * while the current state's payment payload says SENT.
     */
    val isPaymentPersonaChangeSent: Boolean
        get() {
            // currentState is dereferenced with !!, so reading this before any state is set
            // throws.
            val payload = currentState!!.payload
            if (payload is PaymentViewPayloadProvider) {
                val paymentViewPayload = payload.paymentViewPayload
                return paymentViewPayload != null && PaymentViewPayload.PersonaChangeStatus.SENT == paymentViewPayload.personaChangeStatus
            }
            return false
        }
    /**
     * Hidden only when both counts are zero or below. Example: 0 prescheduled rides and 2 inbox
     * messages gives VISIBLE. Updates come through onInboxCountChange triggering a refresh.
     */
    val badgeVisibility: Int
        get() = if (AppRepositories.getInstance().menuBadgeRepository.prescheduledRidesCount <= 0 && AppRepositories.getInstance().menuBadgeRepository.inboxMessagesCount <= 0) View.GONE else View.VISIBLE
    /**
     * A plain type test on the current state; a null state gives false.
     */
    val isProposalState: Boolean
        get() = currentState is ProposalState<*>

    /**
     * The number of proposals the current proposal state's response holds; 0 outside the proposal
     * states or before the response.
     */
    val proposalCount: Int
        get() = ifStateReturnOrElse(ProposalState::class.java, StateMapper<ProposalState<*>, Int> { state ->
            state?.payload?.proposalResponse?.proposals?.size ?: 0
        }, 0)

    // Request codes whose activity results refresh the toolbar
    override fun getRequestCodes(): List<Int> =
        listOf(3124, 12)

    /**
     * Both removals use ?., so a missing container or session manager skips removal, matching the
     * checks in observeAccountResponse.
     */
    override fun onCleared() {
        super.onCleared()
        // Must pair with the registration in init; without it the bus keeps delivering inbox
        // events to a cleared view model.
        eventBus.unregister(this)
        repositoriesContainer?.sessionManager?.removeObserver(accountObserver)
    }

    /**
     * The event's contents are ignored; any count change just triggers a refresh so
     * badgeVisibility is read again. Int.MIN_VALUE priority puts this after other main-thread
     * subscribers, so their count updates land first.
     */
    @Subscribe(priority = Int.MIN_VALUE, threadMode = ThreadMode.MAIN)
    fun onInboxCountChange(countEvent: InboxCountChangeEvent?) {
        refreshFromAccount()
    }

    /**
     * Checks are made on the state after super has run, via isInState, and the WAV branch and the
     * payload branch are independent, so one change can act on both.
     */
    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        // Entering the confirmation state posts a dialog; its buttons send the positive or
        // negative event, which moves the machine on.
        if (isInState(WavToggleConfirmationDialogState::class.java)) {
            val confirmationDialog = QueuedDialog.builder()
                .setCancelable(true)
                .setMessage(getApplication<Application>().getString(R.string.wav_toggle_confirmation_text))
                .setPositiveButtonText(getApplication<Application>().getString(R.string.ok))
                .setPositiveClickListener(object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        sendEvent(ClickPositiveWavConfirmationEvent::class.java)
                    }
                })
                .setNegativeButtonText(getApplication<Application>().getString(R.string.cancel))
                .setNegativeClickListener(object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        sendEvent(ClickNegativeWavConfirmationEvent::class.java)
                    }
                })
                .build()
            // Reuses the "show_api_error_action" key, so the view shows this confirmation through
            // its error-dialog path.
            postViewAction(ViewAction<Any?>("show_api_error_action", confirmationDialog))
        } else if (isInState(RequestingWavToggleInOriginState::class.java)
            || isInState(RequestingWavToggleInDestinationState::class.java)
            || isInState(RequestingWavToggleInSetOnMapOriginState::class.java)
            || isInState(RequestingWavToggleInSetOnMapDestinationState::class.java)
        ) {
            // Each entry into one of the four requesting states starts a network update, so a
            // transition that re-enters such a state sends another request.
            updateWavToggle()
        }
        // Payment actions come from the payload, not the state type, so any state whose payload
        // provides a PaymentViewPayload can open payments or change persona.
        val payload = newState.payload
        if (payload is PaymentViewPayloadProvider) {
            val paymentViewPayload = payload.paymentViewPayload
            if (paymentViewPayload != null) {
                // OPEN_PAYMENT passes along which screen asked, so the payment screen can know its
                // origin.
                if (PaymentViewPayload.PaymentViewAction.OPEN_PAYMENT == paymentViewPayload.paymentViewAction) {
                    val accessFromScreenEnum = paymentViewPayload.accessFromScreenEnum
                    postViewAction(
                        ViewAction<AccessFromScreenEnum>(
                            "activity_open_payment_methods",
                            accessFromScreenEnum
                        )
                    )
                } else if (PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES == paymentViewPayload.paymentViewAction) {
                    val accessFromScreenEnum = paymentViewPayload.accessFromScreenEnum
                    val personaChangeStatus = paymentViewPayload.personaChangeStatus
                    // The status, not this call, decides whether a request is made; see
                    // handlePersonaChangeStatus.
                    handlePersonaChangeStatus(accessFromScreenEnum, personaChangeStatus)
                }
            }
        }
    }

    /**
     * Both request codes listed in getRequestCodes lead to the same refresh. The result code and
     * data are ignored, and false is returned every time.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == 12) {
            refreshFromAccount()
        } else if (requestCode == 3124) {
            refreshFromAccount()
        }
        return false
    }

    /**
     * Requests a switch from the current persona to the next one. The reply comes back as
     * PersonaChangeResponseEvent, and a failure is routed through handleApiError.
     */
    private fun changePersona(accessFromScreenEnum: AccessFromScreenEnum?) {
        withCredentials { authCredentials ->
            val activePersona = ProfileUtils.getCurrentPersona()
            // With no next persona the lambda returns early and no request is sent.
            val chosenPersona = ProfileUtils.getNextPersona() ?: return@withCredentials
            val profilesRepository = ProfilesRepository()
            val profileSwitcherManageListener =
                ResponseListener<ChoosePersonaResponse> { choosePersonaResponse ->
                    postPersonaChangeResponse(
                        choosePersonaResponse
                    )
                }
            val errorListener =
                ErrorListener { error -> handleApiError(error) }
            val cityId =
                repositoriesContainer.cityRepository.city.cityId
            profilesRepository.changePersona(
                authCredentials!!,
                cityId,
                ContextHelper(getApplication<Application>()).clientInfo,
                activePersona,
                chosenPersona,
                accessFromScreenEnum,
                profileSwitcherManageListener,
                errorListener
            )
        }
        // Dispatched outside the withCredentials block, so it does not depend on whether a request
        // was made inside it.
        stateMachine.dispatch(Event.Builder(ChangePersonaRequestSent::class.java))
    }

    /**
     * Prefers the session manager's in-memory account response. Only if that is null does it read
     * the repository's copy, whose !! is wrapped in resolveOrNull with null as the fallback.
     */
    private fun resolveWavInfo(): WavInfo? {
        val accountResponse = repositoriesContainer.sessionManager.accountResponse
        return if (accountResponse == null) ObjectUtils.resolveOrNull(object : Supplier<WavInfo?> {
            override fun get(): WavInfo? {
                return repositoriesContainer
                    .sessionManager.accountResponseRepository.accountResponse!!
                    .wavInfo
            }
        }) else accountResponse.wavInfo
    }

    /**
     * PENDING starts the network request, and SUCCESS only raises the one-shot flag read by
     * consumePersonaChangeSuccess. SENT, any other status and null do nothing, so a state that
     * repeats PENDING sends another request.
     */
    private fun handlePersonaChangeStatus(
        accessFromScreen: AccessFromScreenEnum?,
        personaChangeStatus: PaymentViewPayload.PersonaChangeStatus?
    ) {
        when (personaChangeStatus) {
            PaymentViewPayload.PersonaChangeStatus.PENDING -> changePersona(accessFromScreen)
            PaymentViewPayload.PersonaChangeStatus.SUCCESS -> {
                personaChangePending = true
            }

            else -> {}
        }
    }

    /**
     * Observing with ProcessLifecycleOwner ties the observer to the whole process. With no
     * container or session manager nothing is observed, and account changes then never refresh the
     * toolbar.
     */
    private fun observeAccountResponse() {
        if (repositoriesContainer != null && repositoriesContainer.sessionManager != null) {
            repositoriesContainer.sessionManager.observe(
                ProcessLifecycleOwner.get(),
                accountObserver)
        }
    }

    /**
     * Re-reads the account-derived toolbar values (WAV toggle, badge, profile) by setting the
     * bound view model again.
     */
    private fun refreshFromAccount() {
        // With no state machine this does nothing.
        stateMachine?.refreshViewModel(this)
    }

    /**
     * Auth failures go through the shared AuthErrorEvent path. Every other error, including null,
     * becomes ChangePersonaErrorEvent with the error as payload, so the state machine can leave
     * the "sent" status.
     */
    private fun handleApiError(apiError: APIError?) {
        if (apiError is AuthError) {
            sendEvent(AuthErrorEvent::class.java, apiError)
        } else {
            stateMachine.dispatch(
                Event.Builder(
                    ChangePersonaErrorEvent::class.java
                ).setPayload(apiError)
            )
        }
    }

    /**
     * The response, even null, is handed to the state machine as the event payload, so the next
     * state can read it.
     */
    private fun postPersonaChangeResponse(choosePersonaResponse: ChoosePersonaResponse?) {
        stateMachine.dispatch(
            Event.Builder(
                PersonaChangeResponseEvent::class.java
            ).setPayload(choosePersonaResponse)
        )
    }

    /**
     * Flips WAV by writing the opposite of the current isWav into the profile. Example: isWav true
     * gives isWavRequired false. Both the account response and WavInfo are dereferenced with !!,
     * so this throws when either is missing.
     */
    private fun updateWavToggle() {
        val getAccountResponse =
            repositoriesContainer.sessionManager.accountResponse
        val riderProfile = getAccountResponse!!.riderAccount.riderProfile
        riderProfile.isWavRequired = !resolveWavInfo()!!.isWav
        // The profile object from the cached account response is changed before the request is
        // sent.
        ProfileUtils.updateProfile(credentials, repositoriesContainer.cityRepository.city.cityId, clientInfo, riderProfile, object : ProfileUpdateListener {
            override fun onSuccess(updateProfileResponse: UpdateProfileResponse) {
                LOGGER.debug("WAVToggle: state changed")
                // After the profile update succeeds, a fresh account response is fetched so the
                // toggle reflects the server's view.
                GetAccountRequest(
                    credentials,
                    repositoriesContainer.cityRepository.city.cityId,
                    clientInfo,
                    false,
                    object : ResponseListener<GetAccountResponse?> {
                        override fun onResponse(getAccountResponse: GetAccountResponse?) {
                            // Feature toggles are fetched next, and the new account response is
                            // stored only once this request answers, whether it succeeds or fails.
                            FeatureTogglesRequest(
                                credentials,
                                repositoriesContainer.cityRepository.city.cityId,
                                clientInfo,
                                RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
                                object : ResponseListener<FeatureTogglesResponse?> {
                                    override fun onResponse(featureTogglesResponse: FeatureTogglesResponse?) {
                                        // Stored before the response event is sent, so anything
                                        // that reads the session in the next state sees the new
                                        // WAV value.
                                        repositoriesContainer.sessionManager.accountResponse =
                                            getAccountResponse
                                        // Saved with !!, so a null toggles response throws here,
                                        // after the account has been stored.
                                        repositoriesContainer.featureToggleRepository.save(
                                            featureTogglesResponse!!
                                        )
                                        sendEvent(
                                            WavToggleUpdateResponseEvent::class.java,
                                            getAccountResponse
                                        )
                                        // Shows the profile update's server message with only an
                                        // OK button and no click listener; the state has already
                                        // moved on through the event above.
                                        val confirmationDialog = QueuedDialog.builder()
                                            .setCancelable(true)
                                            .setMessage(updateProfileResponse.message)
                                            .setPositiveButtonText(getApplication<Application>().getString(R.string.ok))
                                            .build()
                                        postViewAction(
                                            ViewAction<Any?>(
                                                "show_api_error_action",
                                                confirmationDialog
                                            )
                                        )
                                    }
                                },
                                object : ErrorListener {
                                    override fun onErrorResponse(error: APIError?) {
                                        // The account response is stored even on this error, so
                                        // the WAV change still shows although the toggles were not
                                        // refreshed.
                                        repositoriesContainer.sessionManager.accountResponse =
                                            getAccountResponse
                                        if (error is AuthError) {
                                            sendEvent(
                                                AuthErrorEvent::class.java, error
                                            )
                                        } else {
                                            sendEvent(
                                                WavToggleUpdateErrorEvent::class.java
                                            )
                                        }
                                    }
                                }
                            )
                                .setFailureInvestigation(
                                    RequestFailureInvestigation(
                                        javaClass,
                                        "requestFeatureToggles"
                                    )
                                )
                                .send()
                        }
                    },
                    object : ErrorListener {
                        override fun onErrorResponse(error: APIError?) {
                            // On an account fetch failure nothing is stored, so the cached account
                            // keeps its earlier WAV value while the profile on the server may
                            // already have changed.
                            if (error is AuthError) {
                                sendEvent(
                                    AuthErrorEvent::class.java, error
                                )
                            } else {
                                sendEvent(WavToggleUpdateErrorEvent::class.java)
                            }
                        }
                    }
                )
                    .setFailureInvestigation(
                        RequestFailureInvestigation(
                            javaClass,
                            "WavToggle: onCheckedChanged, success"
                        )
                    )
                    .send()
            }

            // Order: auth error, then an announcement with a body, then frontendError. If neither
            // has text, the error event is sent at once.
            override fun onError(error: APIError) {
                LOGGER.error("WAVToggle: can't change state", error)
                if (error is AuthError) {
                    sendEvent(AuthErrorEvent::class.java, error)
                } else {
                    val announcement = error.announcement
                    if (announcement != null) {
                        if (!TextUtils.isEmpty(announcement.body)) {

                            // The default label is OK. The loop does not break, so when several
                            // buttons have the DISMISS action the last one's label wins; for
                            // example "Close" then "Later" gives "Later".
                            var foundButtonDismiss: String? = getApplication<Application>().getString(R.string.ok)
                            val buttons: List<AnnouncementButton>? = announcement.buttons
                            if (buttons != null && buttons.isNotEmpty()) {
                                for (usedButton in buttons) {
                                    if (AnnouncementButtonAction.DISMISS == usedButton.action) {
                                        foundButtonDismiss = usedButton.label
                                    }
                                }
                            }
                            val confirmationDialog = QueuedDialog.builder()
                                .setCancelable(true)
                                .setMessage(announcement.body)
                                .setPositiveButtonText(foundButtonDismiss!!)
                                .setPositiveClickListener(object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        // The error event waits for the dialog's button, so the
                                        // state machine stays in the requesting state until the
                                        // rider dismisses it.
                                        sendEvent(
                                            WavToggleUpdateErrorEvent::class.java,
                                            error
                                        )
                                    }
                                })
                                .build()
                            postViewAction(
                                ViewAction<Any?>(
                                    "show_api_error_action",
                                    confirmationDialog
                                )
                            )
                            // Returning here skips the frontendError check, so only one dialog is
                            // posted per error.
                            return
                        }
                    }
                    // Reached when there is no announcement or its body is empty.
                    if (!TextUtils.isEmpty(error.frontendError)) {
                        val confirmationDialog = QueuedDialog.builder()
                            .setCancelable(true)
                            .setMessage(error.frontendError)
                            .setPositiveButtonText(getApplication<Application>().getString(R.string.ok))
                            .setPositiveClickListener(object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    sendEvent(
                                        WavToggleUpdateErrorEvent::class.java,
                                        error
                                    )
                                }
                            })
                            .build()
                        postViewAction(
                            ViewAction<Any?>(
                                "show_api_error_action",
                                confirmationDialog
                            )
                        )
                    } else {
                        // With no text to show, the error event is sent at once, carrying the
                        // error as payload.
                        sendEvent(WavToggleUpdateErrorEvent::class.java, error)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * A single logger shared by all instances, used only by the WAV toggle chain.
         */
        private val LOGGER = ViaLogger.getLogger(
            ToolbarViewModel::class.java
        )
    }
}
