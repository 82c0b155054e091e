/*
 * Loads a rider's concessions, toggles single concessions, and toggles the WAV-required profile
 * flag, publishing concession results through one MediatorLiveData. The load and update paths both
 * route successful responses into applyConcessionsResponse, which prepends or refreshes a
 * synthetic WAV entry built from wavInfo, logs a list impression and caches the response in
 * concessionResponseData. The WAV toggle instead changes the session's cached rider profile, sends
 * a profile update and then refetches the account to refresh wavInfo. source must be assigned
 * before any result arrives, and updateConcession reads the cached response, so a successful load
 * must come first.
 */
package via.rider.model.viewModel.concessions

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import hannover.rider.R
import via.rider.ViaRiderApplication
import via.rider.tracking.AnalyticsTracker
import via.rider.analytics.logs.concessions.ConcessionListImpressionAnalyticsLog
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsLog
import via.rider.analytics.logs.concessions.ConcessionToggleChangeResultAnalyticsLog
import via.rider.components.ticket.GetConcessionsRepository
import via.rider.components.ticket.SetConcessionRepository
import via.rider.frontend.entity.auth.AuthCredentials
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.entity.rider.concessions.ConcessionField
import via.rider.frontend.entity.rider.concessions.ConcessionSetting
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.request.UpdateProfileRequest
import via.rider.frontend.response.BaseConcessionsResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.util.concession.ConcessionUtils

class ConcessionsViewModel(application: Application) : AndroidViewModel(application) {

    private val concessionsRepository = GetConcessionsRepository()
    private val concessionUpdateRepository= SetConcessionRepository()

    /**
     * Single output for both the load and the update paths; each call attaches its repository
     * LiveData as a further source, so observers see results from every request made.
     */
    val concessionsLiveData: MediatorLiveData<Resource<BaseConcessionsResponse>> = MediatorLiveData()


    /**
     * When null, applyConcessionsResponse leaves the server list as it is and no WAV entry is
     * shown.
     */
    var wavInfo : WavInfo? = null
    /**
     * Last response passed through applyConcessionsResponse; updateConcession reads it with no
     * initialization check.
     */
    lateinit var concessionResponseData: BaseConcessionsResponse
    /**
     * Analytics label passed into every list-impression log; reading it while unassigned throws,
     * as it is lateinit.
     */
    lateinit var source:String

    /**
     * Requests the concession list and mirrors the repository's status into concessionsLiveData.
     */
    fun loadConcessions(credentials: AuthCredentials?,
                                  cityId : Long?,
                                  clientDetails: ClientInfo?,
                                    riderId: Long?
    ) {

        val concessionsApiRepository = concessionsRepository.getConcessions(
            credentials,
            cityId,
            clientDetails,
            riderId)

        concessionsLiveData.addSource(concessionsApiRepository) { resource: Resource<GetConcessionsResponse> ->
            when (resource.status) {
                // Publishes no data while loading, unlike updateConcession, which keeps the cached
                // list visible.
                Status.LOADING -> concessionsLiveData.value = Resource.loading(null)
                Status.ERROR -> resource.error?.also {
                    // Reads source, so it relies on having been set before this error arrives.
                    // concessionResponseData may still be unset if no load has succeeded yet.
                    val currentData = if (::concessionResponseData.isInitialized) concessionResponseData else null
                    concessionsLiveData.value = Resource.error(it, currentData)
                    AnalyticsTracker.getInstance().trackAnalyticsLog(ConcessionListImpressionAnalyticsLog(source,
                        "fail",
                        ConcessionUtils.joinEnabledNames(currentData?.concessionsSettings),
                        ConcessionUtils.joinDisabledNames(currentData?.concessionsSettings)))
                }
                Status.SUCCESS -> resource.data?.also {
                    // Mutates and caches the response first, so the published value already
                    // contains the WAV entry.
                    applyConcessionsResponse(it)
                    concessionsLiveData.value = Resource.success(concessionResponseData)
                }
                else -> {}
            }
        }
    }

    /**
     * Sends the toggle for concessionId with toggleState and inputFields; dynamicFields is used
     * only to build the analytics key lists.
     */
    fun updateConcession(credentials: AuthCredentials?,
                         cityId : Long?,
                         clientDetails: ClientInfo?,
                         riderId: Long?,
                         concessionId: Int,
                         toggleState: Boolean,
                         inputFields: ArrayList<Map<String, String>>?,
                         dynamicFields : List<ConcessionField>)
    {
        val concessionUpdate = concessionUpdateRepository.setConcession(credentials,
            cityId,
            clientDetails,
            riderId,
            concessionId,
            toggleState,
            inputFields
        )

        concessionsLiveData.addSource(concessionUpdate) { resource: Resource<SetConcessionResponse> ->
            when (resource.status) {
                // Keeps the current list on screen during the request, which requires
                // concessionResponseData to be initialized.
                Status.LOADING -> concessionsLiveData.value = Resource.loading(concessionResponseData)
                Status.ERROR -> resource.error?.also {
                    // The name is looked up in the cached list by id rather than by position,
                    // because the cached list may start with the prepended WAV entry.
                    AnalyticsTracker.getInstance().trackAnalyticsLog(
                        ConcessionToggleChangeResultAnalyticsLog(
                            concessionResponseData.concessionsSettings?.get(ConcessionUtils.indexOfId(concessionResponseData.concessionsSettings, concessionId))?.name,
                            ConcessionUtils.toOnOff(toggleState),
                            "fail",
                            ConcessionUtils.joinPositiveLengthKeys(dynamicFields),
                            ConcessionUtils.joinZeroLengthKeys(dynamicFields)
                        )
                    )
                    concessionsLiveData.value = Resource.error(it, concessionResponseData)
                }
                Status.SUCCESS -> resource.data?.also {
                    // Position of the toggled id in the fresh response; ids are strings, so each
                    // is converted with toInt before comparing.
                    val successIndex = resource.data?.run {
                        concessionsSettings?.indexOfFirst { setting -> setting.id.toInt() == concessionId }
                    }
                    // Logs the server-reported isEnabled of the concession, not the requested
                    // toggleState, so a rejected change shows up as the old state.
                    AnalyticsTracker.getInstance().trackAnalyticsLog(
                        ConcessionToggleChangeResultAnalyticsLog(
                            resource.data?.run { concessionsSettings?.get(successIndex!!)?.name },
                            ConcessionUtils.toOnOff(resource.data?.run { concessionsSettings?.get(ConcessionUtils.indexOfId(concessionsSettings, concessionId))?.isEnabled }),
                            "success",
                            ConcessionUtils.joinPositiveLengthKeys(dynamicFields),
                            ConcessionUtils.joinZeroLengthKeys(dynamicFields)
                        )
                    )
                    // The fresh response takes the same path as a load, so the WAV entry is
                    // prepended to it again.
                    applyConcessionsResponse(it)
                    concessionsLiveData.value = Resource.success(concessionResponseData)

                }
                else -> {}
            }
        }
    }


    /**
     * Optimistic update: the flag is written into the cached profile before sending, and is
     * restored only if the profile update fails.
     */
    fun toggleWavRequired(credentials: AuthCredentials?, clientId: Long?, clientDetails: ClientInfo?,
                          isEnabled: Boolean?, updateProfileResponseListener: ResponseListener<UpdateProfileResponse>, accountResponseListener: ResponseListener<GetAccountResponse>, accountErrorListener: ErrorListener) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(
            ConcessionToggleChangeAnalyticsLog(
                wavInfo?.wavTitle,
                ConcessionUtils.toOnOff(isEnabled),
                "concessions_list",
                null,
                null
            )
        )
        // update profile and refresh account details for updated wav state
        val sessionManager = ViaRiderApplication.getInstance().sessionManager
        // This is the session's shared profile object, so the new value is visible to the rest of
        // the app until reverted.
        val riderProfile = sessionManager.accountResponse!!.riderAccount.riderProfile
        val previousWavRequired = riderProfile.wavRequired
        riderProfile.wavRequired = isEnabled
        // Sends the same profile object, now carrying the new wavRequired value.
        val updateProfileRequest = UpdateProfileRequest(credentials, clientId, ViaRiderApplication.getInstance().sessionManager.accountResponse!!.riderAccount.riderProfile, clientDetails,
            object : ResponseListener<UpdateProfileResponse> {
                override fun onResponse(response: UpdateProfileResponse) {
                    updateProfileResponseListener.onResponse(response)
                    // The account is refetched so that wavInfo reflects what the server stored.
                    GetAccountRequest(
                        credentials, clientId, clientDetails, false,
                        createAccountListener(accountResponseListener), accountErrorListener
                    ).send()
                }
            },
        object : ErrorListener {
            override fun onErrorResponse(error: APIError) {
                // Restores the value read before the change, so the cached profile again matches
                // the server.
                riderProfile.wavRequired = previousWavRequired
                AnalyticsTracker.getInstance().trackAnalyticsLog(
                    ConcessionToggleChangeResultAnalyticsLog(
                        wavInfo?.wavTitle,
                        ConcessionUtils.toOnOff(wavInfo?.isWav ?: false),
                        "fail",
                        null,
                        null
                    )
                )
                // Profile-update failures are reported through the same listener as account-fetch
                // failures.
                accountErrorListener.onErrorResponse(error)
            }
        })
        updateProfileRequest.send()
    }

    /**
     * Wraps the caller's listener so that wavInfo is refreshed and the success result is logged
     * after each account response.
     */
    private fun createAccountListener(accountResponseListener: ResponseListener<GetAccountResponse>) =
        object : ResponseListener<GetAccountResponse> {
            override fun onResponse(response: GetAccountResponse?) {
                accountResponseListener.onResponse(response)
                // Only wavInfo changes here; the WAV entry in concessionsLiveData is refreshed on
                // the next applyConcessionsResponse, not now.
                updateWavInfo(response!!.wavInfo)
                AnalyticsTracker.getInstance().trackAnalyticsLog(
                    ConcessionToggleChangeResultAnalyticsLog(
                        wavInfo?.wavTitle,
                        ConcessionUtils.toOnOff(wavInfo?.isWav ?: false),
                        "success",
                        null,
                        null
                    )
                )
            }
        }


    fun updateWavInfo(wavInfo: WavInfo?) {
        this.wavInfo = wavInfo
    }

    /**
     * Changes the passed response in place, then caches it and logs an impression, whether or not
     * the WAV entry was added.
     */
    fun applyConcessionsResponse(concessionsInfo: BaseConcessionsResponse)
    {

        val wavSettings = concessionsInfo.concessionsSettings

        // If either value is null, the list is still logged and cached as received.
        if (wavInfo != null && wavSettings != null) {

            // prepend a WAV toggle entry unless the list already starts with one
            if(wavSettings.firstOrNull()?.id != NO_CONCESSION_ID) {
                val concessionSettings = ArrayList<ConcessionSetting>()

                val wavConcession = ConcessionSetting(
                    id = NO_CONCESSION_ID,
                    name = wavInfo?.wavTitle,
                    description = "",
                    isEnabled = wavInfo?.isWav ?: false,
                    isActive = true,
                    activeIcon = "",
                    inactiveIcon = "",
                    config = null,
                    fields = emptyList()
                )
                // Local drawables for the two states of the WAV toggle.
                wavConcession.enabledIcon = R.drawable.ic_wav_toggle_enabled_account
                wavConcession.disabledIcon = R.drawable.ic_wav_toggle_disabled_account
                concessionSettings.add(wavConcession)
                concessionSettings.addAll(wavSettings)
                concessionsInfo.concessionsSettings = concessionSettings
            }
            else {
                val wavConcession = wavSettings[0]
                wavConcession.isEnabled = wavInfo?.isWav ?: false
                concessionsInfo.concessionsSettings = wavSettings
            }
        }
        // The enabled and disabled name lists include the WAV entry when one was added.
        AnalyticsTracker.getInstance().trackAnalyticsLog(ConcessionListImpressionAnalyticsLog(source, "success",
            ConcessionUtils.joinEnabledNames(concessionsInfo.concessionsSettings),
            ConcessionUtils.joinDisabledNames(concessionsInfo.concessionsSettings)))

        this.concessionResponseData = concessionsInfo
    }

    companion object {
        /**
         * Sentinel id of the synthetic WAV entry; it is compared as a string with the first
         * setting's id.
         */
        private const val NO_CONCESSION_ID = "-1"
    }
}
