/*
 * Shows the legs of a multi-leg route proposal or of an inter-modal trip already in progress, and
 * returns the rider's choice to the caller through result extras. onCreate puts the screen in the
 * loading state, reads the intent extras and asks MultilegViewModel to observe the proposal. The
 * proposal observer then binds headers according to ride status, fills the recycler with header,
 * leg and footer rows, wires the bottom button from the call to action and logs the impression
 * once. For multi-provider proposals it also starts an expiry progress animation. While the ride
 * is ACCEPTED or BOARDED and the screen is resumed, a repeating heartbeat watches for status
 * changes; it either closes the screen or reloads the legs.
 */
package via.rider.activities.multileg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import java.util.Locale

import kotlin.math.roundToLong

import hannover.rider.R
import via.rider.ViewIds
import via.rider.activities.BaseRiderActivity
import via.rider.activities.tickets.WebTicketsActivity
import via.rider.activities.tickets.WebTicketsStage
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.trip.TripItineraryScreenImpressionAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportBuyTicketAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportRouteImpressionAnalyticsLog
import via.rider.components.CustomButton
import via.rider.components.CustomTextView
import via.rider.tracking.AnalyticsTracker
import via.rider.frontend.entity.directions.CallToAction
import via.rider.frontend.entity.directions.MultiLegHeader
import via.rider.frontend.entity.directions.RouteLegItem
import via.rider.frontend.entity.directions.TimeAndZone
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.entity.intermodal.InterModalLegHeaders
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.request.WebVerificationRequest
import via.rider.frontend.response.HeartBeatResponse
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.util.DateUtils2
import java.util.Date
import via.rider.util.DialogUtils
import via.rider.util.StyledTextUtils

class MultilegRouteActivity : BaseRiderActivity() {
    /**
     * Guards logRouteImpression so both analytics logs fire once per activity instance, even when
     * the proposal observer runs again after a silent refetch or a retry.
     */
    private var impressionLogged: Boolean = false

    private lateinit var viewModel: MultilegViewModel
    private var heartBeatHandler: Handler? = null
    /**
     * Heartbeat interval in milliseconds, taken from the intent and possibly null. The first run
     * falls back to DEFAULT_BEAT_HEART_DELAY, and the boarding transition sets it to 10000.
     */
    private var heartBeatDelay: Int? = null
    private var interModalData: InterModalData? = null
    /**
     * Total proposal lifetime in seconds. startProposalTimer runs only when this is above zero.
     */
    private var timerDuration: Double? = null
    /**
     * Seconds left when the screen was opened. If it is absent, startProposalTimer fills it with
     * the rounded full duration.
     */
    private var timerRemainsSeconds: Long? = null
    /**
     * Stamped in readIntentExtras; startProposalTimer subtracts the time since then from the
     * remaining seconds.
     */
    private var startTimeMillis: Long = 0
    /**
     * Kept so a later timer start or onDestroy can detach its listeners and cancel it before its
     * end callback runs.
     */
    private var proposalAnimator: ValueAnimator? = null

    /**
     * Proposal identifiers read from the intent and passed to the ride-status filter, the
     * analytics logs and the web ticket flow.
     */
    private var proposalUuid: String? = null
    private var proposalId: Long? = null
    private var proposalType: String? = null
    private var requestId: String? = null

    // Button action reported with the itinerary impression
    private var actionType: String? = null


    /**
     * Each run sends one heartbeat and then posts itself again after heartBeatDelay, so the loop
     * keeps going until stopHeartBeat clears the handler or the activity is finishing.
     */
    private val heartBeatRunnable = object : Runnable {
        override fun run() {
            logger.debug("heartBeat.run()")
            if (!isFinishing) {
                requestHeartBeat()
                // A new Handler replaces the stored one on every run, so stopHeartBeat can only
                // clear callbacks posted on the most recent one.
                heartBeatHandler = Handler()
                if (heartBeatDelay == null) {
                    heartBeatDelay = DEFAULT_BEAT_HEART_DELAY
                }
                heartBeatHandler?.postDelayed(this, heartBeatDelay!!.toLong())
            }
        }
    }
    /**
     * Set by startHeartBeat and cleared by stopHeartBeat, so onResume cannot start a second loop
     * beside a running one.
     */
    private var heartBeatsRunning: Boolean = false

    /**
     * Sends one heartbeat for the current proposalId with this activity as lifecycle owner. The
     * response goes to a freshly created heartbeat observer.
     */
    private fun requestHeartBeat() {
        viewModel.sendHeartBeat(
            credentialsOrLogin,
            cityId,
            proposalId,
            this,
            createHeartBeatObserver()
        )
    }

    enum class State {
        LOADING, LOADED, ERROR
    }

    /**
     * Only ACCEPTED and BOARDED trips poll. A plain proposal with no interModalData, or with any
     * other status, never starts the heartbeat.
     */
    private fun resumeHeartBeatIfActive() {
        interModalData?.rideStatus?.let {
            if (it == RideStatus.ACCEPTED || it == RideStatus.BOARDED) {
                startHeartBeat()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resumeHeartBeatIfActive()

    }

    /**
     * Paired with onResume, so heartbeats run only while the screen is in the foreground.
     */
    override fun onStop() {
        super.onStop()
        stopHeartBeat()
    }

    override fun onDestroy() {
        // Listeners are removed before cancel because cancelling an animator also fires
        // onAnimationEnd, which would otherwise show the expiry dialog on a destroyed activity.
        proposalAnimator?.removeAllListeners()
        proposalAnimator?.cancel()
        proposalAnimator = null
        super.onDestroy()
    }

    companion object {

        val logger = ViaLogger.getLogger(MultilegRouteActivity::class.java)
        /**
         * Milliseconds, as passed to postDelayed.
         */
        private const val DEFAULT_BEAT_HEART_DELAY = 30000

        /**
         * Builds the launch intent. Every key here must match the one readIntentExtras reads back;
         * a renamed key silently yields null or 0 on the other side.
         */
        @JvmStatic
        fun newIntent(
            context: Context,
            uuid: String?,
            interModalData: InterModalData?,
            proposalType: String?,
            proposalId: Long?,
            timerDuration: Double?,
            timerRemainsSeconds: Long?,
            heartBeatDelay: Int?,
            requestId: String?
        ): Intent {
            val intent = Intent(context, MultilegRouteActivity::class.java)
            intent.putExtra("inter_modal_data", interModalData)
            intent.putExtra("proposal_uuid", uuid)
            intent.putExtra("proposal_id", proposalId)
            intent.putExtra("proposal_type", proposalType)
            intent.putExtra("PROPOSAL_TIMER_DURATION", timerDuration)
            intent.putExtra("PROPOSAL_TIMER_REMAINS_SECONDS", timerRemainsSeconds)
            intent.putExtra("HEART_BEAT_DELAY", heartBeatDelay)
            intent.putExtra("request_id", requestId)
            return intent
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initViews and initViewModel look up views by id.
        setContentView(R.layout.activity_multileg_route)
        initViews()
        initViewModel()
    }

    private fun initViews() {
        // Content stays hidden until the first proposal response switches the state.
        setViewState(State.LOADING)
        val recyclerView = findViewById<MultilegRouteRecyclerView>(ViewIds.ROUTES_RECYCLER_VIEW)
        // With no item animator, rebinding the legs after a silent refetch replaces the rows
        // without change animations.
        recyclerView.itemAnimator = null
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(MultilegViewModel::class.java)
        findViewById<View>(ViewIds.GO_BACK_BTN).setOnClickListener {  onBackPressed() }

        // Must run after the view model is assigned, because it calls setRideStatusFilter. It must
        // also run before fetchProposalData, which passes the ride status read here.
        readIntentExtras()

        // The first load is not silent, so the progress overlay and the error dialog are both
        // attached.
        fetchProposalData(silent = false)
    }

    /**
     * The stop is needed because startHeartBeat does nothing while the running flag is set.
     * Without it, a new heartBeatDelay would wait for the old post to fire.
     */
    private fun restartHeartBeat() {
        logger.debug("restartHeartBeat()")
        stopHeartBeat()
        startHeartBeat()
    }

    private fun isBuyTicketType(type: String?): Boolean {
        return type == "BUY_TICKET"
    }

    private fun isMultiProviders(): Boolean {
        return "multi_providers" == proposalType
    }

    /**
     * Full display width in pixels, used as the basis for the progress bar's starting width.
     */
    private fun getScreenWidth(): Int {
        val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }

    /**
     * Shrinks the progress view's width linearly from the screen width minus twice the side margin
     * down to 0 over the given duration. currentPlayTime skips ahead by the part already elapsed:
     * with duration 120000 and offset 35000, the bar starts about 29% shrunk. Any earlier animator
     * is detached and cancelled first, so only the newest one can report expiry to the observer.
     */
    private fun animateProposalProgress(duration: Long, currentTimeFraction: Long, b: Observer<Boolean>) {

        logger.debug("onProposalTimerStarted: show progress currentTimeFraction: $currentTimeFraction")
        proposalAnimator?.removeAllListeners()
        proposalAnimator?.cancel()
        val anim: ValueAnimator = ValueAnimator.ofInt(
            -(-(getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.margin_left_ab_style) *2)),
            0
        ).apply {
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                val layoutParams: ViewGroup.LayoutParams = findViewById<View>(ViewIds.PROPOSAL_PROGRESS).layoutParams
                layoutParams.width = value
                findViewById<View>(ViewIds.PROPOSAL_PROGRESS).layoutParams = layoutParams
            }
            addListener(object : AnimatorListenerAdapter() {
                // A natural end reports true to the observer, which startProposalTimer turns into
                // the expiry dialog. The finishing check keeps a dialog from opening while the
                // activity closes.
                override fun onAnimationEnd(animator: Animator) {
                    // notify when animation ends
                    if (!isFinishing) {
                        b.onChanged(true)
                    }
                }

                override fun onAnimationStart(animator: Animator) {
                    // The timer strip is made visible only when the animation actually starts.
                    val proposalTimerLayout = findViewById<FrameLayout>(ViewIds.PROPOSAL_TIMER_FL)
                    proposalTimerLayout.visibility = View.VISIBLE
                }
            })
        }
        anim.duration = duration
        anim.currentPlayTime = currentTimeFraction
        proposalAnimator = anim
        anim.start()
    }

    private fun setupAcceptButton() {
        // Uses the same bottom button as every other call-to-action branch; only its click handler
        // and actionType differ.
        val acceptBtn = findViewById<CustomButton>(ViewIds.DISMISS_BTN)
        acceptBtn.setOnClickListener {
            val data = Intent()
            // The caller reads ACCEPT_PROPOSALS, together with ORIGIN, from the result extras.
            data.putExtra("ACCEPT_PROPOSALS", true)
            data.putExtra("ORIGIN", "legs_details")
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        actionType = "book"
    }

    /**
     * Callers pass the proposal uuid as eventType. The log is tracked with false as its first
     * argument, whereas TicketClickListener passes true; the screen then closes with
     * CLOSE_PROPOSALS.
     */
    private fun setupDismissButton(eventType:String?, legCount:Int, buttonText:String?) {
        val dismissBtn = findViewById<CustomButton>(ViewIds.DISMISS_BTN)
        dismissBtn.setOnClickListener {
            AnalyticsTracker.getInstance().trackAnalyticsLog(
                PublicTransportBuyTicketAnalyticsLog(
                    false,
                    eventType,
                    legCount,
                    buttonText
                )
            )
            finishWithResult("CLOSE_PROPOSALS")
        }
        actionType = "dismiss"
    }

    /**
     * Writes to the same top title slots that bindSecondaryHeaders uses. A header with a timestamp
     * shows the formatted time; otherwise it shows its plain text.
     */
    private fun bindEtaHeader(etadHeader: MultiLegHeader?) {
        etadHeader?.let {
            StyledTextUtils.setText(findViewById<CustomTextView>(ViewIds.PAGE_TITLE_TOP_LEVEL), it.label)
            if (it.getTime() != null) {
                bindTime(it.getTime(), findViewById<CustomTextView>(ViewIds.PAGE_TITLE_TOP_LEVEL_TIME))
            } else {
                StyledTextUtils.setText(findViewById<CustomTextView>(ViewIds.PAGE_TITLE_TOP_LEVEL_TIME), it.text)
            }
        }
    }

    /**
     * Reads the main header from the trip's own interModalData, supplied by the intent or by a
     * heartbeat, rather than from the proposal response.
     */
    private fun bindScheduledLegHeaders(interModalData: InterModalData) {
        val legHeaders: InterModalLegHeaders? = interModalData.legHeaders
        legHeaders?.let { headers ->
            val main = headers.main
            main?.let {
                StyledTextUtils.setText(findViewById<CustomTextView>(ViewIds.SCHEDULED_TITLE_TOP_LEVEL), it.label)
                if (it.getTime() != null) {
                    bindTime(it.getTime(), findViewById<CustomTextView>(ViewIds.SCHEDULED_TITLE_TOP_LEVEL_TIME))
                } else {
                    StyledTextUtils.setText(findViewById<CustomTextView>(ViewIds.SCHEDULED_TITLE_TOP_LEVEL_TIME), it.text)
                }
            }
        }
    }

    /**
     * Fills the scheduled title from the proposal response and falls back to the header text when
     * there is no time.
     */
    private fun bindScheduledHeader(scheduledHeader: MultiLegHeader?) {
        scheduledHeader?.let {
            StyledTextUtils.setText(findViewById<CustomTextView>(ViewIds.SCHEDULED_TITLE_TOP_LEVEL), it.label)
            if (it.getTime() != null) {
                bindTime(it.getTime(), findViewById<CustomTextView>(ViewIds.SCHEDULED_TITLE_TOP_LEVEL_TIME))
            } else {
                StyledTextUtils.setText(findViewById<CustomTextView>(ViewIds.SCHEDULED_TITLE_TOP_LEVEL_TIME), it.text)
            }
        }
    }

    /**
     * ACCEPTED trips put the secondary header in the top title. BOARDED trips use bindEtaHeader
     * there instead.
     */
    private fun bindSecondaryHeaders(interModalData: InterModalData) {
        val legHeaders: InterModalLegHeaders? = interModalData.legHeaders
        legHeaders?.let { headers ->
            val secondary = headers.secondary
            secondary?.let {
                StyledTextUtils.setText(findViewById<CustomTextView>(ViewIds.PAGE_TITLE_TOP_LEVEL), it.label)
                if (it.getTime() != null) {
                    bindTime(it.getTime(), findViewById<CustomTextView>(ViewIds.PAGE_TITLE_TOP_LEVEL_TIME))
                } else {
                    StyledTextUtils.setText(findViewById<CustomTextView>(ViewIds.PAGE_TITLE_TOP_LEVEL_TIME), it.text)
                }
            }
        }
    }

    /**
     * A missing time or timestamp hides the view; the formatting branch leaves visibility
     * unchanged. The timestamp is in seconds, so 90 becomes Date(90000) before formatting in the
     * header's own timezone.
     */
    private fun bindTime(time: TimeAndZone?, view: TextView) {
        if (time == null) {
            view.visibility = View.GONE
        } else if (time.timestamp == null) {
            view.visibility = View.GONE
        } else {
            view.text = DateUtils2.formatTime(Date(time.timestamp!! * 1000), time.timezone)
        }
    }

    /**
     * The when branches are checked in order: BUY_TICKET, then an external URL or package, then
     * multi-provider accept, else dismiss. A null callToAction also falls back to dismiss with no
     * button text. Each branch sets actionType, which logRouteImpression reads afterwards.
     */
    private fun bindCallToAction(callToAction: CallToAction?, numberOfLegs:Int, requestId: String?, proposalUuid: String?) {
        val requestedRideChangeLayout = findViewById<RelativeLayout>(ViewIds.REQUESTED_RIDE_CHANGE_LAYOUT)
        // For a trip in progress, this undoes the visibility that setViewState(LOADED) gave this
        // layout just before.
        if (interModalData != null) {
            requestedRideChangeLayout.visibility = View.GONE
        }
        callToAction?.let { callToAction ->
            if(!callToAction.buttonText.isNullOrEmpty()) {
                val buyTicketBtn =
                    findViewById<CustomButton>(ViewIds.DISMISS_BTN)
                buyTicketBtn.text= callToAction.buttonText
            }
            when {
                isBuyTicketType(callToAction.type) -> {
                    val buyTicketBtn = findViewById<CustomButton>(ViewIds.DISMISS_BTN)
                    buyTicketBtn.setOnClickListener {
                        startWebTickets(requestId, proposalUuid)
                    }
                    actionType = "buy_ticket"
                }
                // Reached only for types other than BUY_TICKET, and only when either a URL or a
                // package name is present.
                !callToAction.url.isNullOrEmpty() || !callToAction.packageName.isNullOrEmpty()-> {
                    val buyTicketBtn = findViewById<CustomButton>(ViewIds.DISMISS_BTN)
                    buyTicketBtn.setOnClickListener(
                        TicketClickListener(callToAction, this, requestId, proposalUuid, numberOfLegs))
                    actionType = "open_url"
                }
                isMultiProviders() -> {
                    setupAcceptButton()
                }
                else -> {
                    setupDismissButton(proposalUuid, numberOfLegs, callToAction.buttonText)
                }
            }
        }?: run {
            // With no call to action the button closes the screen, and the analytics log gets null
            // text.
            setupDismissButton(proposalUuid, numberOfLegs, null)
        }
    }

    /**
     * Shows the progress overlay and requests a purchase-stage web verification for the proposal.
     * Both listeners hide the overlay again. A response with a non-empty URL opens
     * WebTicketsActivity; a null response or an empty URL shows the generic server error dialog.
     */
    private fun startWebTickets(requestId: String?, proposalUuid: String?) {
        showProgress(true)
        WebVerificationRequest(
            clientInfo,
            cityId,
            WebTicketsStage.PURCHASE_TICKETS.stage,
            LocaleUtils.getLocale(this),
            proposalUuid,
            ErrorListener { error: APIError ->
                showProgress(false)
                logger.error("startWebTicketsActivity.onError$error")
                // A null click listener is passed to the error dialog, so dismissing it leaves the
                // rider on this screen.
                showErrorDialog(error, null)
            },
            ResponseListener<WebVerificationResponse> { response ->
                showProgress(false)
                if (response != null && !TextUtils.isEmpty(response.url)) {
                    launchActivity(
                        WebTicketsActivity.newIntent(
                            this,
                            response,
                            AccessFromScreenEnum.Booking,
                            requestId,
                            proposalId?.toString()
                        )
                    )
                } else {
                    DialogUtils.showMessageDialog(this, getString(R.string.error_server), null)
                }
            }
        ).send()
    }

    private fun showProgress(show: Boolean) {
        val progressLayout = findViewById<RelativeLayout>(ViewIds.PROGRESS_LAYOUT)
        // The overlay is shared by the view model's progress observer and the web ticket request.
        progressLayout.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun startHeartBeat() {
        logger.debug("startHeartBeat() heartbeatsRunning=$heartBeatsRunning")
        if (!heartBeatsRunning) {
            // run() sends the first heartbeat immediately, and each later one follows after
            // heartBeatDelay.
            heartBeatRunnable.run()
            heartBeatsRunning = true
        }
    }

    private fun stopHeartBeat() {
        logger.debug("stopHeartBeat")
        heartBeatsRunning = false
        // Null removes every pending callback and message on the stored handler.
        heartBeatHandler?.removeCallbacksAndMessages(null)
    }

    private fun startProposalTimer() {
        if (timerDuration != null && timerDuration!! > 0) {
            // The value is in milliseconds despite its name: 120.4 seconds rounds to 120 and
            // becomes 120000.
            val secondsToExpiry = timerDuration!!.roundToLong() * 1000
            if (timerRemainsSeconds == null) {
                timerRemainsSeconds = timerDuration!!.roundToLong()
            }
            val millis =
                (timerRemainsSeconds!! * 1000 - (System.currentTimeMillis() - startTimeMillis))
            logger.debug("timerDuration: $timerDuration, secondsToExpiry: $secondsToExpiry, timerRemainsSeconds: $timerRemainsSeconds")
            animateProposalProgress(
                secondsToExpiry.toLong(),
                secondsToExpiry.toLong() - millis,
                object : Observer<Boolean> {
                    // On expiry, Yes returns REQUEST_PROPOSALS_AGAIN to the caller and No returns
                    // RESET_TO_DROPOFF.
                    override fun onChanged(b: Boolean) {
                        DialogUtils.showDialog(
                            this@MultilegRouteActivity, null,
                            getString(R.string.proposal_expired), getString(R.string.yes),
                            DialogInterface.OnClickListener { dialog, which ->
                                finishWithResult("REQUEST_PROPOSALS_AGAIN")
                            },
                            getString(R.string.no),
                            DialogInterface.OnClickListener { dialog, which ->
                                finishWithResult("RESET_TO_DROPOFF")
                            },
                            false
                        )

                    }

                })

        }
    }

    /**
     * Copies the launch extras into fields, which does nothing when the intent or its extras are
     * null. proposal_type defaults to multi_leg_public_transportation. The ride-status filter is
     * set only for a non-empty uuid.
     */
    private fun readIntentExtras() {
        intent?.run {
            extras?.run {
                proposalUuid = getString("proposal_uuid", null)
                proposalUuid?.let {
                    if (!it.isEmpty()) {
                        viewModel.setRideStatusFilter(proposalUuid)
                    }
                }

                // This is null for a plain proposal, and that null sends every later branch down
                // the proposal path.
                this@MultilegRouteActivity.interModalData =
                    getSerializable("inter_modal_data") as InterModalData?

                proposalType = getString("proposal_type", "multi_leg_public_transportation")
                // Bundle numeric getters return 0 for a missing key. The remaining time and
                // heartbeat delay stay null when absent.
                proposalId = getLong("proposal_id")
                // A missing timer duration reads as 0.0, and then startProposalTimer skips the
                // animation.
                timerDuration = getDouble("PROPOSAL_TIMER_DURATION")
                timerRemainsSeconds = get("PROPOSAL_TIMER_REMAINS_SECONDS") as Long?
                heartBeatDelay = get("HEART_BEAT_DELAY") as Int?
                startTimeMillis = System.currentTimeMillis()
                requestId = getString("request_id")
            }
        }
    }

    /**
     * The caller tells outcomes apart by which key is present with the value true; the result code
     * is RESULT_OK in every case.
     */
    private fun finishWithResult(key:String) {
        val data = Intent()
        data.putExtra(key, true)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * LOADING hides everything and drops the top elevation, with the main container INVISIBLE so
     * it keeps its layout space. ERROR shows only the error block inside the main container.
     * LOADED shows the content group, list, change layout and bottom button. Both ERROR and LOADED
     * raise the top portion to the default elevation.
     */
    private fun setViewState(state:State) {
        when (state) {
            State.LOADING -> {
                findViewById<Group>(ViewIds.CONTENT_GROUP).setVisibility(View.INVISIBLE)
                findViewById<RelativeLayout>(ViewIds.MAIN_CONTAINER_RL).visibility = View.INVISIBLE
                findViewById<MultilegRouteRecyclerView>(ViewIds.ROUTES_RECYCLER_VIEW).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.REQUESTED_RIDE_CHANGE_LAYOUT).visibility = View.GONE
                findViewById<CustomButton>(ViewIds.DISMISS_BTN).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.ERROR_CONTAINER_LL).visibility = View.GONE

                ViewCompat.setElevation(findViewById(ViewIds.MULTILEG_TOP_PORTION_CONTAINER), 0f)
            }
            State.ERROR -> {
                findViewById<Group>(ViewIds.CONTENT_GROUP).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(ViewIds.MAIN_CONTAINER_RL).visibility = View.VISIBLE
                findViewById<MultilegRouteRecyclerView>(ViewIds.ROUTES_RECYCLER_VIEW).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.REQUESTED_RIDE_CHANGE_LAYOUT).visibility = View.GONE
                findViewById<CustomButton>(ViewIds.DISMISS_BTN).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.ERROR_CONTAINER_LL).visibility = View.VISIBLE

                ViewCompat.setElevation(
                    findViewById(ViewIds.MULTILEG_TOP_PORTION_CONTAINER),
                    this.resources.getDimensionPixelSize(R.dimen.view_default_elevation).toFloat()
                )
            }
            State.LOADED -> {
                findViewById<Group>(ViewIds.CONTENT_GROUP).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.MAIN_CONTAINER_RL).visibility = View.VISIBLE
                findViewById<MultilegRouteRecyclerView>(ViewIds.ROUTES_RECYCLER_VIEW).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.REQUESTED_RIDE_CHANGE_LAYOUT).visibility = View.VISIBLE
                findViewById<CustomButton>(ViewIds.DISMISS_BTN).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.ERROR_CONTAINER_LL).visibility = View.GONE

                ViewCompat.setElevation(
                    findViewById(ViewIds.MULTILEG_TOP_PORTION_CONTAINER),
                    this.resources.getDimensionPixelSize(R.dimen.view_default_elevation).toFloat()
                )
            }
        }
    }

    /**
     * Sends the route impression and the itinerary impression together, and skips both after the
     * first call. The access value is the lowercased ride status name, so BOARDED gives boarded;
     * with no trip data or no status it is proposal.
     */
    private fun logRouteImpression(legCount: Int, legTypes: ArrayList<String?>, proposalId: Long?, proposalUUID: String?, requestId: String?) {
        if (!impressionLogged) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(
                PublicTransportRouteImpressionAnalyticsLog(
                    legCount,
                    legTypes,
                    proposalId,
                    proposalUUID
                )
            )
           val accessFom = interModalData?.let {
                it.getRideStatus()?.name?.lowercase(Locale.getDefault())?:"proposal"
            }?: "proposal"

            AnalyticsTracker.getInstance().trackAnalyticsLog(
                TripItineraryScreenImpressionAnalyticsLog(
                    accessFom,
                    requestId,
                    legCount,
                    legTypes,
                    proposalId,
                    proposalUUID,
                    proposalType,
                    actionType
                )
            )
        }
        // The flag is also set on the error path, where legCount is 0, so a later successful retry
        // logs nothing.
        impressionLogged = true
    }

    /**
     * Silent mode omits the progress and error observers, so the refresh after boarding shows
     * neither spinner nor error dialog. The proposal observer is attached in both modes, and the
     * current ride status name goes along with the request.
     */
    private fun fetchProposalData(silent: Boolean = false) {
        val progressObserver: Observer<Boolean>?
        val errorObserver: Observer<Exception>?

        if (!silent) {
            progressObserver = createProgressObserver()
            errorObserver = createErrorObserver()
        } else {
            progressObserver = null
            errorObserver = null
        }

        viewModel.observeProposal(
            credentialsOrLogin,
            cityId,
            clientInfo,
            this,
            progressObserver,
            createProposalObserver(),
            errorObserver,
            interModalData?.rideStatus?.name
        )
    }

    private fun createProgressObserver(): Observer<Boolean> {
        val progressObserver = Observer<Boolean> { shouldShow -> showProgress(shouldShow) }
        return progressObserver
    }

    private fun createErrorObserver(): Observer<Exception> {
        val errorObserver = Observer<Exception> {  exception ->
            logger.error("Failed to get multi leg response", exception)
            // Dismissing the error dialog leaves the screen through onBackPressed.
            showErrorDialog(exception, DialogInterface.OnClickListener { _, _ -> onBackPressed() })
        }
        return errorObserver
    }

    private fun createProposalObserver(): Observer<MultilegProposalResponse> {
        // Binds the headers by ride status first. ACCEPTED uses the trip's main and secondary
        // headers. BOARDED uses the trip's main header plus the response's ETA header. Any other
        // status uses the response's scheduled header and hides the stage container. A proposal
        // with no trip data binds the response's scheduled and ETA headers.
        val proposalObserver = Observer<MultilegProposalResponse> { data: MultilegProposalResponse ->


            interModalData?.let {
                when (it.rideStatus) {
                    RideStatus.ACCEPTED ->{
                        bindScheduledLegHeaders(it)
                        bindSecondaryHeaders(it)
                    }
                    RideStatus.BOARDED ->{
                        bindScheduledLegHeaders(it)
                        bindEtaHeader(data.getEtadHeader())
                    }
                    else -> {
                        bindScheduledHeader(data.getScheduledHeader())
                        val linearLayout = findViewById<LinearLayout>(ViewIds.MULTILEG_STAGE_CONTAINER)
                        linearLayout.visibility = View.GONE
                    }
                }

            }?: kotlin.run {
                bindScheduledHeader(data.getScheduledHeader())
                bindEtaHeader(data.etadHeader)
            }

            // Stays empty when there are no legs, so the impression then reports no leg types.
            var proposalData: List<RouteLegItem> = emptyList()
            var leg_types = ArrayList<String?>()
            val legsCount = data?.legs?.let {
                if (it.isNotEmpty()) {
                    // Mapped into a mutable list because a header row and a footer row are
                    // inserted around the legs next.
                    proposalData = it.map { RouteLegItem(it) }.toMutableList()
                    // Legs with a null type are dropped from the analytics list, so it can be
                    // shorter than the leg count.
                    leg_types = ArrayList<String?>(it.mapNotNull { it.type })
                    // Must come before bindCallToAction, which may hide the change layout that
                    // LOADED has just shown.
                    setViewState(State.LOADED)
                    // Counted before the header and footer are added, so three legs give 3 here
                    // but five rows in the recycler.
                    val numberOfLegs = proposalData.size
                    bindCallToAction(data.callToAction, numberOfLegs, requestId, proposalUuid)
                    val headerLeg = RouteLegItem().apply {
                        header = true
                        requestedTitle = data.requestedPickupTitle
                    }
                    (proposalData as MutableList).add(0, headerLeg)
                    val footerLeg = RouteLegItem().apply {
                        footer = true
                        requestedTitle = data.requestedDropoffTitle
                    }
                    (proposalData as MutableList).add(footerLeg)
                    val recyclerView =
                        findViewById<MultilegRouteRecyclerView>(ViewIds.ROUTES_RECYCLER_VIEW)
                    recyclerView.bindLegs(
                        proposalData,
                        interModalData?.rideStatus,
                        data.tripPrice, data.disclaimer
                    )
                    numberOfLegs
                } else {
                    // An empty leg list gets the same error handling as a null one; legsCount
                    // becomes 0.
                    setViewState(State.ERROR)
                    val retryBtn = findViewById<CustomTextView>(ViewIds.RETRY_BUTTON_BTN)
                    // Retry uses the default non-silent mode, so progress and error dialogs show
                    // again.
                    retryBtn.setOnClickListener { v: View? -> fetchProposalData() }
                    0
                }
            } ?: kotlin.run {
                    setViewState(State.ERROR)
                    val retryBtn = findViewById<CustomTextView>(ViewIds.RETRY_BUTTON_BTN)
                    retryBtn.setOnClickListener { v: View? -> fetchProposalData() }
                    0
            }

            // Runs after bindCallToAction, so actionType reflects the button just wired; on the
            // error path it keeps whatever value it had before.
            logRouteImpression(legsCount, leg_types, proposalId,  proposalUuid, requestId)
            // Runs on every proposal emission. animateProposalProgress cancels any earlier
            // animator, so only one expiry dialog can follow.
            if (isMultiProviders()) {
                startProposalTimer()
            }
        }
        return proposalObserver
    }

    private fun createHeartBeatObserver(): Observer<HeartBeatResponse> {
        // Acts only when a ride status was known before and has now changed. A null new status
        // means the ride is over, and the screen closes with RESULT_OK. A change to BOARDED adopts
        // the heartbeat's trip data, refetches silently and polls faster. Any other change is
        // ignored.
        return Observer { heartBeatResponse ->
            val prevRideStatus = interModalData?.rideStatus
            val multiLegDetails = heartBeatResponse.interModalData
            val currentRideDetails = heartBeatResponse.currentRideDetails
            val newRideStatus =
                if (currentRideDetails?.rideStatus != null) currentRideDetails.rideStatus else null

            if (prevRideStatus != null && prevRideStatus != newRideStatus) {
                if (newRideStatus == null) {
                    logger.info("Finished ride, close the activity")
                    setResult(RESULT_OK)
                    finish()
                } else if (newRideStatus == RideStatus.BOARDED) {
                    logger.info("Boarded the ride, update legs")
                    // The status is forced to BOARDED so the refetch binds boarded headers. If the
                    // heartbeat carries no trip data, interModalData becomes null, and later
                    // heartbeats then have no previous status to compare against.
                    multiLegDetails?.rideStatus = newRideStatus;
                    interModalData = multiLegDetails
                    // This must follow the assignment above, because fetchProposalData sends the
                    // ride status held in interModalData.
                    fetchProposalData(true)
                    heartBeatDelay = 10000
                    // The restart makes the new 10000 ms interval apply immediately instead of
                    // after the pending 30000 ms post.
                    restartHeartBeat()
                }
            }
        }
    }
}
