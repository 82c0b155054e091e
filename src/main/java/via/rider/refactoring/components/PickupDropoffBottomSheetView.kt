/*
 * Drives a pickup and dropoff address bottom sheet by blending two layouts, a compact collapsed
 * one and a full expanded one, as the sheet is dragged. The init block measures the expanded-only
 * rows once and stores their heights and margins in fields. onSlide then passes the drag offset to
 * updateViewsForOffset, which scales those heights, margins and alphas. onStateChanged reapplies
 * visibilities from AddressesViewModel, expands or collapses the AddressListController and
 * dispatches a PickupDropoffBottomStateChangedEvent to AppStateMachine. getBottomSheetPeekHeight
 * caches a peek height built from the suggestion count, and swap states get a translate-and-rotate
 * animation.
 */
package via.rider.refactoring.components

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import hannover.rider.R

import java.util.Calendar

import mvvm.base.BaseSheetView
import mvvm.base.animation.SwapAnimationResult

import via.rider.ViewIds
import via.rider.callbacks.SheetCallback
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.map.OriginConfirmButtonView
import via.rider.components.passengers.AddRemovePassengersView
import via.rider.databinding.PickupDropoffBottomLayoutBinding
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.CalculationUtils
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.refactoring.adapters.AddressSuggestionsAdapterNew
import via.rider.statemachine.AppStateMachine
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent
import via.rider.statemachine.states.idle.suggestions.SwapDestinationToOriginState
import via.rider.statemachine.states.idle.suggestions.SwapOriginToDestinationState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.app.provider.AppRepositories
import via.rider.util.AddressListController
import via.rider.util.ScrollCallback
import via.rider.util.StyledTextUtils
import via.rider.viewmodel.AddressesViewModel
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.utils.ActionCallback

class PickupDropoffBottomSheetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSheetView<PickupDropoffBottomLayoutBinding, AddressesViewModel>(context, attrs, defStyleAttr),
    SheetCallback {

    //================================================================================
    // Fields
    //================================================================================

    override fun getLayoutResourceId(): Int = R.layout.pickup_dropoff_bottom_layout

    /**
     * Suggestion count behind the cached peekHeight; 0 means no height has been cached yet, so the
     * next expanded call stores its result without comparing.
     */
    private var lastItemCount = 0
    /**
     * Last peek height returned by getBottomSheetPeekHeight, which hands it back unchanged while
     * the sheet is not expanded.
     */
    private var peekHeight = 0
    /**
     * Height of the rows above the suggestion list, computed once and kept while it is nonzero.
     */
    private var listTopHeight = 0

    // adapters
    private var suggestionsAdapter: AddressSuggestionsAdapterNew? = null

    /**
     * Set to true in state 1 just before hiding the keyboard, so further state 1 events skip
     * hiding until state 3 or 4 resets it to false.
     */
    private var keyboardVisible = false
    /**
     * Position in getGreetingList used for the midday header; it advances only when
     * refreshHeaderTitle asks for the next greeting.
     */
    private var greetingIndex = 0

    /**
     * Receives a new peek height from getBottomSheetPeekHeight when the suggestion count and the
     * height grow or shrink together.
     */
    private var viewHeightChangeObserver: Observer<Int>? = null

    /* Animation values */
    private var verticalSpacing = 0
    /**
     * Full height measured in init; changeSlidingUpHeight scales it by the slide offset, so it
     * must be measured before the first slide.
     */
    private var describeDestinationHeight = 0
    /**
     * Top margin read from the layout in init; at offset 0 the margin shrinks to 0 and at offset 1
     * it is fully restored.
     */
    private var destinationTopMargin = 0
    private var destinationBottomMargin = 0
    private var originDescribeHeight = 0
    private var setOnMapHeight = 0
    private lateinit var addressListController: AddressListController

    /**
     * The logger is shared by all instances and only writes debug traces of the measured and
     * animated values.
     */
    companion object {
        private val LOGGER = ViaLogger.getLogger(PickupDropoffBottomSheetView::class.java)
    }

    /**
     * Each pair holds the greeting text and whether the user's first name is shown beside it; the
     * list is built again on every call.
     */
    private fun getGreetingList(): List<Pair<String, Boolean>> {
        return listOf(
            Pair(context.getString(R.string.hi_there), false),
            Pair(context.getString(R.string.howdy), false),
            Pair(context.getString(R.string.hi), true),
            Pair(context.getString(R.string.hello), true)
        )
    }


    /**
     * Runs before any view model is bound, so everything here relies only on the inflated layout,
     * sheetWidth and sheetMaxHeight.
     */
    init {
        setExpandedTopMargin(true)
        setHeaderTitleText(false)
        // This measure call on the collapsed top row discards its result.
        var dummy: View? = findViewById<LinearLayout>(ViewIds.llCollapsedTop)
        measureHeight(dummy!!)

        verticalSpacing = context.resources.getDimensionPixelSize(R.dimen.margin_16)
        dummy = findViewById<RelativeLayout>(ViewIds.rlDescribeDestination)
        describeDestinationHeight = measureHeight(dummy!!)
        var addressContainer = findViewById<RelativeLayout>(ViewIds.rlDescribeDestination)
        // A missing or non-margin LayoutParams gives 0, so the slide animation then changes only
        // the height.
        destinationTopMargin = (addressContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        addressContainer = findViewById(ViewIds.rlDescribeDestination)
        destinationBottomMargin = (addressContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        dummy = findViewById<RelativeLayout>(ViewIds.rlDescribeOrigin)
        originDescribeHeight = measureHeight(dummy!!)
        dummy = findViewById<LinearLayout>(ViewIds.llSetOnMap)
        setOnMapHeight = measureHeight(dummy!!)
        // With no item animator, suggestion changes are drawn at once instead of animating beside
        // the sheet's own height changes.
        findViewById<RecyclerView>(ViewIds.rvAddressSuggestions).itemAnimator = null
        val suggestionsContainer = findViewById<LinearLayout>(ViewIds.llPickupDropoffMain)
        // The controller receives the main container, the list and sheetMaxHeight, and stopScroll
        // lets it halt a fling in progress.
        addressListController = AddressListController(
            suggestionsContainer!!,
            findViewById(ViewIds.rvAddressSuggestions),
            sheetMaxHeight,
            object : ScrollCallback {
                override fun stopScroll() {
                    findViewById<RecyclerView>(ViewIds.rvAddressSuggestions).stopScroll()
                }

                override fun startScroll() {
                }
            })
        // Clickable and focusable, so touches on the sheet's empty areas stay on the sheet, and
        // the custom delegate supplies its accessibility info.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        ViewCompat.setAccessibilityDelegate(this, PickupDropoffAccessibilityDelegate())
    }

    /**
     * Origin is measured again so the offset matches its current content. Example: an origin 72 px
     * tall starts 72 px low while destination starts 72 px high, both slide to 0 and the swap
     * arrow turns 180 degrees in 200 ms.
     */
    private fun getSwapAnimator(): Animator {
        binding.rlOrigin.measure(
            View.MeasureSpec.makeMeasureSpec(
                sheetWidth,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(sheetMaxHeight, View.MeasureSpec.AT_MOST)
        )
        val swapToTranslationAnimator = ObjectAnimator.ofFloat(
            binding.rlOrigin,
            "translationY",
            binding.rlOrigin.measuredHeight.toFloat(),
            0f
        )
        val swapFromTranslationAnimator = ObjectAnimator.ofFloat(
            binding.rlDestination,
            "translationY",
            (-binding.rlOrigin.measuredHeight).toFloat(),
            0f
        )
        val swapRotateAnimator = ObjectAnimator.ofFloat(binding.ivSwapAddresses, "rotation", 0f, 180f)
        val set = AnimatorSet()
        set.duration = 200
        set.playTogether(swapFromTranslationAnimator, swapToTranslationAnimator, swapRotateAnimator)
        return set
    }

    private val userFirstName: String?
        get() =
            ObjectUtils.resolveOrNull<String>(via.rider.refactoring.components.UserFirstNameResolver.getInstance())


    //================================================================================
    // private methods : view and data Setup
    //================================================================================

    private fun setExpandedTopMargin(addStatusBarHeight: Boolean) {
        // Defaults to 0, so passing false puts the expanded header flush with the top.
        var statusBarHeight = 0
        if (addStatusBarHeight) {
            // 24 dp is a fallback, replaced by the platform's status_bar_height dimension whenever
            // getIdentifier finds it (id greater than 0).
            statusBarHeight = CalculationUtils.dpToPx(context, 24f).toInt()
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }
        }
        val topBar = findViewById<LinearLayout>(ViewIds.llExpandedTop)
        // Requires the header's parent to give margin layout params; any other type throws
        // ClassCastException.
        val params = topBar!!.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(params.leftMargin, statusBarHeight, params.rightMargin, params.bottomMargin)
        topBar.layoutParams = params
        LOGGER.debug("calculateTopMargin")
    }


    /**
     * Shrinks a view as the sheet opens, and twice as fast in alpha. Example: offset 0.25 and
     * originalHeight 48 give alpha 0.5 and height 36; offset 1 gives height 0.
     */
    private fun updateCollapsedHeight(positionOffset: Float, originalHeight: Int, collapsingView: View) {
        collapsingView.alpha = 1f - 2*positionOffset

        val offsetHeight = ((1f - positionOffset) * originalHeight).toInt()
        LOGGER.debug("offsetHeight:  ${offsetHeight} alpha: ${collapsingView.alpha}")
        val layoutParams = collapsingView.layoutParams
        layoutParams.height = offsetHeight
        collapsingView.layoutParams = layoutParams
    }


    /**
     * Grows a view from nothing at offset 0 to its measured size at offset 1. Example: maxHeight
     * 120 and top margin 16 at offset 0.5 give height 60, margin 8 and alpha 0.5. A null margin
     * leaves that margin as it is.
     */
    private fun changeSlidingUpHeight(
        viewToAnimate: View,
        positionOffset: Float,
        maxHeight: Int,
        maxMarginTop: Int?,
        maxMarginBottom: Int?
    ) {
        viewToAnimate.alpha = positionOffset
        val offsetHeight = (maxHeight * positionOffset).toInt()
        // Requires MarginLayoutParams, as for every view passed in by updateViewsForOffset.
        val layoutParams = viewToAnimate.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.height = offsetHeight
        if (maxMarginTop != null) {
            val offsetTopMargin = (maxMarginTop * positionOffset).toInt()
            layoutParams.setMargins(layoutParams.leftMargin, offsetTopMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
        }
        if (maxMarginBottom != null) {
            val offsetBottomMargin = (maxMarginBottom * positionOffset).toInt()
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, offsetBottomMargin)
        }

        viewToAnimate.layoutParams = layoutParams
        LOGGER.debug("changeSlidingUpHeight offsetHeight:  ${offsetHeight} alpha: ${viewToAnimate.alpha} layoutParams ${layoutParams} ${viewToAnimate}")
    }



    /**
     * Requires the context to be an Activity. Near full expansion, API 23 and higher get dark
     * status bar icons over a full-screen layout, while older versions get a grey bar instead.
     */
    private fun applyStatusBarStyle(fullScreen: Boolean) {
        if (fullScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = (context as Activity).window
                val decorView: View = window.decorView
                val option: Int =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorView.systemUiVisibility = option

            } else {
                setStatusBarColor(R.color.color_grey70)
            }
        } else {
            // Any other offset drops the light-icon flag and restores the regular status bar
            // color.
            val window = (context as Activity).window
            val decorView: View = window.decorView
            val option: Int = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            setStatusBarColor(R.color.status_bar_color)
        }
    }

    //================================================================================
    // private methods : view and data Setup
    //================================================================================
    @ColorInt
    private fun getColorCompat(@ColorRes id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    /**
     * A null model leaves every view as it was. Each section's visibility is copied from one view
     * model property, and the collapsed top row is hidden while the sheet is half expanded.
     */
    private fun setBindingVisibilities(set: AddressesViewModel?) {
        LOGGER.debug("setBindingVisibilities")
        if (set != null) {
            binding.rlReadOnlyOriginAddress.visibility = set.readOnlyOriginAddressVisibility
            binding.rlReadOnlyDestinationAddress.visibility = set.originFieldsVisibility
            binding.rlDescribeOrigin.visibility = set.describeOriginAddressVisibility
            binding.rlDescribeDestination.visibility = set.describeDestinationAddressVisibility
            binding.rlAddress.visibility = set.addressSuggestionsListVisibility
            binding.pbProgressBarAddresses.visibility = set.originEditVisibility
            binding.llSetOnMap.visibility = set.destinationSuggestionsVisibility
            binding.originConfirmButton.visibility = set.originConfirmButtonVisibility
            val addPassengersVisibility: Int = set.getAddPassengerVisibility()
            binding.tvBottomLineDivider.visibility = addPassengersVisibility
            binding.addRemovePassengersView.visibility = addPassengersVisibility
            binding.llExpandedTop.visibility = set.getPlusOneTypesVisibility()

            binding.llCollapsedTop.visibility = if (set.isBottomSheetHalfExpanded) GONE else VISIBLE
            binding.originOOZSpace.visibility = set.originHintVisibility
            binding.tvHeaderOOZNote.visibility = set.originSetVisibility
        }
    }

    /**
     * Chooses the header text from the hour of day: 5 to 11 morning, 12 to 15 a rotating greeting,
     * 16 to 18 afternoon, 19 to 21 evening, and any other hour night. The name view is hidden
     * first and shown again only by a greeting that asks for it.
     */
    private fun setHeaderTitleText(shouldSetNextGreetingValue: Boolean) {
        findViewById<CustomTextView>(ViewIds.tvHeaderTitleName).visibility = GONE

        val now: Calendar = Calendar.getInstance()
        val hour: Int = now.get(Calendar.HOUR_OF_DAY)
        if (5 <= hour && 11 >= hour) {
            findViewById<CustomTextView>(ViewIds.tvHeaderTitle)!!.text =
                context.getString(R.string.good_morning)
        } else if (12 <= hour && 15 >= hour) {
            // The current greeting is shown before the index moves, so with 4 greetings, index 3
            // shows the last one and then wraps to 0.
            val (first, second) = getGreetingList()!![greetingIndex]!!

            findViewById<CustomTextView>(ViewIds.tvHeaderTitle).text = first
            if (shouldSetNextGreetingValue) {
                if (getGreetingList()!!.size == greetingIndex + 1) {
                    greetingIndex = 0
                } else {
                    greetingIndex = greetingIndex + 1
                }
            }

            if (second) {
                StyledTextUtils.setText(findViewById<CustomTextView>(ViewIds.tvHeaderTitleName), userFirstName)
            }
        } else if (16 <= hour && 18 >= hour) {
            findViewById<CustomTextView>(ViewIds.tvHeaderTitle)!!.text =
                context.getString(R.string.good_afternoon)
        } else if (19 <= hour && 21 >= hour) {
            findViewById<CustomTextView>(ViewIds.tvHeaderTitle)!!.text = context.getString(R.string.good_evening)
        } else {
            findViewById<CustomTextView>(ViewIds.tvHeaderTitle)!!.text = context.getString(R.string.good_night)
        }
    }

    /**
     * Measures at exactly the sheet width with height capped at sheetMaxHeight, so the result is
     * the height the view would take in the sheet, whether or not it has been laid out.
     */
    private fun measureHeight(vw: View): Int {
        vw.measure(
            MeasureSpec.makeMeasureSpec(
                sheetWidth,
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                sheetMaxHeight,
                MeasureSpec.AT_MOST
            )
        )
        return vw!!.measuredHeight
    }

    /**
     * Uses the height from the view's last measure pass, and counts INVISIBLE and GONE views as 0.
     */
    private fun visibleHeight(vw: View): Int {
        return if (vw.visibility == View.VISIBLE) vw.measuredHeight else 0
    }


    /**
     * The small medium-weight title appears only when the user is neither looking for an address
     * nor in the half-expanded sheet; otherwise the large bold style is used.
     */
    private fun updateTypeface() {
        if (!viewModel.isLookingForAddress && !viewModel.isBottomSheetHalfExpanded) {
            TextViewCompat.setTextAppearance(binding.tvTitle, R.style.TextAndroidSubtitle1)
            binding.tvTitle.setFont(context.getString(R.string.typeface_medium))
        } else {
            TextViewCompat.setTextAppearance(binding.tvTitle, R.style.TextAndroidH3)
            binding.tvTitle.setFont(context.getString(R.string.typeface_bold))
        }
    }

    /**
     * Offset 0 is the collapsed look and 1 the expanded one. Expanded-only views follow the
     * offset, while collapsed-only views follow 1 minus the offset. Example: at 0.5 the expansion
     * rows are at half height and alpha, and the read-only addresses are at alpha 0.5.
     */
    private fun updateViewsForOffset(positionOffset: Float) {
        LOGGER.debug("slideOffset $positionOffset")
        var alpha = positionOffset

        //DO Header Views
        findViewById<LinearLayout>(ViewIds.llExpandedTop).alpha = alpha

        //DO Address Views
        findViewById<RelativeLayout>(ViewIds.rlDescribeOrigin).alpha = alpha
        findViewById<RelativeLayout>(ViewIds.rlDescribeDestination).alpha = alpha
        changeSlidingUpHeight(
            findViewById<RelativeLayout>(ViewIds.rlDescribeDestination),
            positionOffset,
            describeDestinationHeight,
            destinationTopMargin,
            destinationBottomMargin
        )
        changeSlidingUpHeight(
            findViewById<RelativeLayout>(ViewIds.rlDescribeOrigin),
            positionOffset,
            originDescribeHeight,
            0,
            0
        )
        // The spacer under the collapsed prompt starts at one 16 dp margin and closes as the sheet
        // opens.
        val maxSpacingForPrompt = verticalSpacing
        val resizeBottomSpace = findViewById<View>(ViewIds.llCollapsedTopSpace)
        updateCollapsedHeight(positionOffset, maxSpacingForPrompt, resizeBottomSpace)

        // DO Map Views
        findViewById<LinearLayout>(ViewIds.llCollapsedTop).alpha = 1 - (2 * positionOffset)
        changeSlidingUpHeight(
            findViewById<LinearLayout>(ViewIds.llSetOnMap),
            positionOffset,
            setOnMapHeight,
            0,
            0
        )
        alpha = 1f - positionOffset
        findViewById<RelativeLayout>(ViewIds.rlReadOnlyOriginAddress).alpha = alpha
        findViewById<RelativeLayout>(ViewIds.rlReadOnlyDestinationAddress).alpha = alpha
        findViewById<OriginConfirmButtonView>(ViewIds.originConfirmButton).alpha = alpha
        findViewById<FrameLayout>(ViewIds.ivBottomSheetStateArrowButton).alpha = alpha
        findViewById<View>(ViewIds.tvBottomLineDivider).alpha = alpha
        findViewById<AddRemovePassengersView>(ViewIds.addRemovePassengersView).alpha = alpha
        // The full-screen status bar style starts at 96 percent open, which is only near the top.
        applyStatusBarStyle(positionOffset >= 0.96)
        // Suggestion rows fade in with the sheet through the adapter, which exists only after
        // bindViewModel.
        suggestionsAdapter?.setAlpha(positionOffset)
    }


    //================================================================================
    // SheetCallback methods
    //================================================================================
    override fun createStateTransitionAnimation(previousState: State<*>?, newState: State<*>?): SwapAnimationResult? {
        // && binds tighter than ||, so any move into SwapOriginToDestinationState animates, but
        // SwapDestinationToOriginState animates only when coming from an
        // EditIdleAddressStateInterface state.
        if (newState is SwapOriginToDestinationState ||
            newState is SwapDestinationToOriginState && previousState is EditIdleAddressStateInterface<*>
        ) {
            // The callback runs onSwapFinished when the animation result reports completion; any
            // other state change gets null and no animation.
            return SwapAnimationResult(getSwapAnimator(), null, object : ActionCallback<Any?>{

                override fun call(value: Any?) {
                    viewModel.onSwapFinished()
                }

            })
        }
        return null
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {

        // The base class handles the slide first, then the views are blended for the same offset.
        super.onSlide(bottomSheet, slideOffset)
        updateViewsForOffset(slideOffset)
    }


    /**
     * Visibilities are refreshed from the current model before the state-specific work, for every
     * state value including those not handled below.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        val model = viewModel
        setBindingVisibilities(model)
        // The state arrow is hidden only in state 3, and every other state shows it.
        binding.ivBottomSheetStateArrowButton.visibility = if (newState == 3) GONE else VISIBLE
        when (newState) {
            // Expands the suggestion list and reports the new state to the state machine.
            3 -> {
                addressListController.expand()
                AppStateMachine.getInstance().dispatch(
                    Event.Builder(PickupDropoffBottomStateChangedEvent::class.java)
                        .setPayload(newState)
                )
                keyboardVisible = false
            }
            // Collapses the list and hides the search field's keyboard before reporting, then
            // refreshes the list once the collapse is done.
            4 -> {
                keyboardVisible = false
                addressListController.collapse()

                KeyboardUtils.hideKeyboard(context, findViewById<CustomEditText>(ViewIds.etSearchAddress))
                AppStateMachine.getInstance().dispatch(
                    Event.Builder(PickupDropoffBottomStateChangedEvent::class.java)
                        .setPayload(newState)
                )
                addressListController.refresh()
            }
            // Reports the state first, then clears focus from both address fields so neither keeps
            // the keyboard while the sheet moves.
            1 -> {
                AppStateMachine.getInstance().dispatch(
                    Event.Builder(PickupDropoffBottomStateChangedEvent::class.java)
                        .setPayload(newState)
                )
                binding.etOriginAddress.clearFocus()
                binding.etDestinationAddress.clearFocus()
                if (!keyboardVisible) {
                    keyboardVisible = true
                    KeyboardUtils.hideKeyboard(context, bottomSheet)
                }
            }
        }
    }

    /**
     * Returns the cached peek height unless the sheet is expanded. With the suggestion list on,
     * the height is one measured row times the suggestion count plus the rows above. Example: rows
     * of 56 px, 3 suggestions and 200 px above give 368.
     */
    fun getBottomSheetPeekHeight(): Int {
        if (viewModel.isBottomSheetExpanded) {
            if (AppRepositories.getInstance().bookingManager.isAddressSuggestionsListEnabled()) {
                addressListController.refresh()

                // A row is inflated with no parent only so it can be measured; it is never
                // attached.
                val viewItem =
                    LayoutInflater.from(context).inflate(
                        R.layout.layout_suggestions_item_new,
                        null,
                        false
                    )
                val childHeight = measureHeight(viewItem!!)
                val listItemSize = viewModel.destinationAddressSuggestions().size

                val listHeight = childHeight * listItemSize
                // Computed only while 0, so changes in visibility afterwards do not affect it. The
                // divider and passenger rows count only when the passenger control is shown.
                if (listTopHeight == 0) {
                    var marginHeight = 0
                    val dividerHeight: Int = visibleHeight(findViewById<View>(ViewIds.tvBottomLineDivider))
                    val passengerHeight: Int = visibleHeight(findViewById<AddRemovePassengersView>(ViewIds.addRemovePassengersView))
                    listTopHeight = measureHeight(findViewById<LinearLayout>(ViewIds.llCollapsedTop)) +
                            measureHeight(findViewById<RelativeLayout>(ViewIds.rlReadOnlyDestinationAddress))
                    if (viewModel.getAddPassengerVisibility() == View.VISIBLE) {
                        marginHeight = dividerHeight + passengerHeight
                    }
                    listTopHeight = listTopHeight + marginHeight
                }
                val newPeekHeight = listHeight + listTopHeight
                LOGGER.debug(
                    "adding list height in DO first collapsed listHeight: $listHeight ${listItemSize} items" +
                            " newPeekHeight $newPeekHeight bottomSheetPeekHeight $peekHeight ${viewModel.getAddPassengerVisibility() == View.VISIBLE} ${viewModel.getCurrentState().javaClass}"
                )

                val previousItemCount = lastItemCount
                // In the set-destination state with 1 to 3 suggestions after an earlier count, the
                // cache changes only when count and height move together. Example: going from 2 to
                // 3 items with a taller height updates the cache and notifies the observer, but a
                // shorter height does not.
                if (viewModel.isSetDestinationState && listItemSize > 0 && listItemSize <= 3 && previousItemCount > 0) {
                    if (listItemSize > previousItemCount && newPeekHeight > peekHeight || listItemSize < previousItemCount && newPeekHeight < peekHeight) {
                        if (viewHeightChangeObserver != null) viewHeightChangeObserver!!.onChanged(newPeekHeight)
                        peekHeight = newPeekHeight
                        lastItemCount = listItemSize
                    }
                } else if (lastItemCount == 0) {
                    peekHeight = newPeekHeight
                    lastItemCount = listItemSize
                }

            } else {
                // With the suggestion list off, the whole main container's measured height becomes
                // the peek height.
                peekHeight = measureHeight(findViewById<LinearLayout>(ViewIds.llPickupDropoffMain))
            }
        }
        return peekHeight
    }

    //================================================================================
    // Public Methods
    //================================================================================
    fun resetSheet() {
        updateViewsForOffset(0f)
        binding.ivBottomSheetStateArrowButton.visibility = View.VISIBLE
    }

    /**
     * Only one observer is kept, and a new one replaces the previous one.
     */
    fun setOnViewHeightChangeObserver(observer: Observer<Int>) {
        viewHeightChangeObserver = observer
    }

    /**
     * Visibilities and the title style follow each new model. With the suggestion list on and the
     * sheet expanded, the list is collapsed and then refreshed.
     */
    override fun onViewModelChanged(addressesViewModel: AddressesViewModel?) {
        super.onViewModelChanged(viewModel)
        setBindingVisibilities(addressesViewModel)
        updateTypeface()

        if (AppRepositories.getInstance().bookingManager.isAddressSuggestionsListEnabled()
            && viewModel.isBottomSheetExpanded
        ) {
            addressListController.collapse()
            addressListController.refresh()
        }

    }

    /**
     * Moves the midday greeting to its next entry, unlike the call from init.
     */
    fun refreshHeaderTitle() {
        setHeaderTitleText(true)
    }

    /**
     * Requires the context to be an Activity. The window is changed only when the resolved color
     * differs from the current one.
     */
    fun setStatusBarColor(@ColorRes colorId: Int) {
        val window: Window = (getContext() as Activity).getWindow()
        val newColor: Int = getColorCompat(colorId)
        if (window.getStatusBarColor() != newColor) {
            window.setStatusBarColor(newColor)
        }
    }

    override fun bindViewModel(viewModel: MutableLiveData<AddressesViewModel>) {
        val binding = this.binding
        // The binding follows the view model's LiveData (the suggestions, the texts) only with a lifecycle owner.
        binding.lifecycleOwner = ViewTreeLifecycleOwner.get(this) ?: (context as? LifecycleOwner)
        // The adapter is created once per view and attached only if the list has none yet, so
        // binding again reuses it.
        binding.setViewModel(viewModel)
        if (suggestionsAdapter == null) {
            suggestionsAdapter = AddressSuggestionsAdapterNew(
                getContext(),
                viewModel,
                sheetWidth,
                sheetMaxHeight
            )
        }
        if (binding.rvAddressSuggestions.getAdapter() == null) {
            binding.rvAddressSuggestions.setAdapter(suggestionsAdapter)
        }
        // Starts the newly bound sheet in its collapsed look.
        updateViewsForOffset(0f)
    }

    /**
     * The LiveData must already hold a model; a null value throws, because the destination binding
     * reads its edit-address state from it.
     */
    override fun setViewModel(viewModel: MutableLiveData<AddressesViewModel>) {
        super.setViewModel(viewModel)
        val binding = this.binding
        binding.setDestinationViewModel(viewModel.getValue()!!.getEditAddressStateLiveData())
    }
}
