/*
 * Exposes view ids from the app's generated R class as fields of one Kotlin object. Because of
 * @JvmField, each val is compiled to a plain static field on ViewIds, so Java code reads
 * ViewIds.tvTitle directly without going through INSTANCE or a getter. Each field copies its R.id
 * int once, when the object is first loaded. The object holds no views and keeps no other state.
 */
package via.rider

import hannover.rider.R

/**
 * The view ids the Kotlin screens look up with findViewById, under the names they use.
 */
object ViewIds {
    /**
     * The upper-case fields rename their id by moving the R name's type prefix to the end or
     * dropping it: DISMISS_BTN holds R.id.btnDismiss, ERROR_CONTAINER_LL holds
     * R.id.llErrorContainer, and CONTENT_GROUP holds R.id.contentGroup. This block is kept in name
     * order.
     */
    @JvmField val CONTENT_GROUP = R.id.contentGroup
    @JvmField val DISMISS_BTN = R.id.btnDismiss
    @JvmField val ERROR_CONTAINER_LL = R.id.llErrorContainer
    @JvmField val GO_BACK_BTN = R.id.btnGoBack
    @JvmField val MAIN_CONTAINER_RL = R.id.rlMainContainer
    @JvmField val MULTILEG_STAGE_CONTAINER = R.id.multilegStageContainer
    @JvmField val MULTILEG_TOP_PORTION_CONTAINER = R.id.multilegTopPortionContainer
    @JvmField val PAGE_TITLE_TOP_LEVEL = R.id.pageTitleTopLevel
    @JvmField val PAGE_TITLE_TOP_LEVEL_TIME = R.id.pageTitleTopLevelTime
    /**
     * PROGRESS_LAYOUT (R.id.progressLayout) and progressBar (R.id.progressBar) further down are
     * different ids, so looking up one of them never finds the view that carries the other.
     */
    @JvmField val PROGRESS_LAYOUT = R.id.progressLayout
    @JvmField val PROPOSAL_PROGRESS = R.id.proposalProgress
    @JvmField val PROPOSAL_TIMER_FL = R.id.flProposalTimer
    @JvmField val REQUESTED_RIDE_CHANGE_LAYOUT = R.id.requestedRideChangeLayout
    @JvmField val RETRY_BUTTON_BTN = R.id.btnRetry
    @JvmField val ROUTES_RECYCLER_VIEW = R.id.routesRecyclerView
    @JvmField val SCHEDULED_TITLE_TOP_LEVEL = R.id.scheduledTitleTopLevel
    @JvmField val SCHEDULED_TITLE_TOP_LEVEL_TIME = R.id.scheduledTitleTopLevelTime
    /**
     * From here on, each field keeps its R.id name unchanged, so ViewIds.ivBack and R.id.ivBack
     * are the same int. This block is also kept in name order.
     */
    @JvmField val addRemovePassengersView = R.id.addRemovePassengersView
    @JvmField val clFirstPrice = R.id.clFirstPrice
    @JvmField val clSecondPrice = R.id.clSecondPrice
    @JvmField val clThirdPrice = R.id.clThirdPrice
    @JvmField val etSearchAddress = R.id.etSearchAddress
    @JvmField val gapView = R.id.gapView
    @JvmField val ivBack = R.id.ivBack
    @JvmField val ivBottomSheetStateArrowButton = R.id.ivBottomSheetStateArrowButton
    @JvmField val ivRouteLegIcon = R.id.ivRouteLegIcon
    @JvmField val ivRouteLegIndicatorArrow = R.id.ivRouteLegIndicatorArrow
    @JvmField val llBottomContainer = R.id.llBottomContainer
    @JvmField val llBottomDivider = R.id.llBottomDivider
    @JvmField val llCollapsedTop = R.id.llCollapsedTop
    @JvmField val llCollapsedTopSpace = R.id.llCollapsedTopSpace
    @JvmField val llExpandedTop = R.id.llExpandedTop
    @JvmField val llLineAndDestination = R.id.llLineAndDestination
    @JvmField val llPickupDropoffMain = R.id.llPickupDropoffMain
    @JvmField val llSetOnMap = R.id.llSetOnMap
    @JvmField val multilegVerticalLineIcon = R.id.multilegVerticalLineIcon
    @JvmField val multilegVerticalLineView = R.id.multilegVerticalLineView
    @JvmField val originConfirmButton = R.id.originConfirmButton
    @JvmField val progressBar = R.id.progressBar
    @JvmField val rlDescribeDestination = R.id.rlDescribeDestination
    @JvmField val rlDescribeOrigin = R.id.rlDescribeOrigin
    @JvmField val rlReadOnlyDestinationAddress = R.id.rlReadOnlyDestinationAddress
    @JvmField val rlReadOnlyOriginAddress = R.id.rlReadOnlyOriginAddress
    @JvmField val rlRoot = R.id.rlRoot
    @JvmField val rvAddressSuggestions = R.id.rvAddressSuggestions
    @JvmField val tvBottomLineDivider = R.id.tvBottomLineDivider
    @JvmField val tvDisclaimer = R.id.tvDisclaimer
    @JvmField val tvHeaderTitle = R.id.tvHeaderTitle
    @JvmField val tvHeaderTitleName = R.id.tvHeaderTitleName
    @JvmField val tvInstructions = R.id.tvInstructions
    @JvmField val tvLegSecInstructions = R.id.tvLegSecInstructions
    @JvmField val tvRequestedTitle = R.id.tvRequestedTitle
    /**
     * The route-leg fields pair a value id with a title id, for example tvRouteLegDropoffTime with
     * tvRouteLegDropoffTimeTitle, and the pickup-time fields follow the same pattern. The two ids
     * in each pair are distinct.
     */
    @JvmField val tvRouteLegDropoffTime = R.id.tvRouteLegDropoffTime
    @JvmField val tvRouteLegDropoffTimeTitle = R.id.tvRouteLegDropoffTimeTitle
    @JvmField val tvRouteLegId = R.id.tvRouteLegId
    @JvmField val tvRouteLegLineBoundDestination = R.id.tvRouteLegLineBoundDestination
    @JvmField val tvRouteLegLineImage = R.id.tvRouteLegLineImage
    @JvmField val tvRouteLegLineTitle = R.id.tvRouteLegLineTitle
    @JvmField val tvRouteLegPickupTime = R.id.tvRouteLegPickupTime
    @JvmField val tvRouteLegPickupTimeTitle = R.id.tvRouteLegPickupTimeTitle
    @JvmField val tvRouteLegPrice = R.id.tvRouteLegPrice
    @JvmField val tvRouteLegTitle = R.id.tvRouteLegTitle
    @JvmField val tvRouteWalkingLegId = R.id.tvRouteWalkingLegId
    @JvmField val tvServiceName = R.id.tvServiceName
    @JvmField val tvTitle = R.id.tvTitle
    /**
     * An id is only an int, so findViewById returns null when the hierarchy being searched has no
     * view with that id.
     */
    @JvmField val tvTracker = R.id.tvTracker
}
