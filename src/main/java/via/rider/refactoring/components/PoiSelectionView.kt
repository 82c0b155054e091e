/*
 * Shows the point of interest chosen as origin or destination in a bottom sheet, and measures the
 * sheet's main container to give a peek height. bindPoiEntity takes the entity from the view
 * model's current idle state and fills the title and description. It also fills the optional
 * identifier and link, then notifies the registered height observer so the owner can read
 * bottomSheetPeekHeight again. Tapping the link posts a start_activity view action for a web view
 * instead of starting the activity directly.
 */
package via.rider.refactoring.components

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import hannover.rider.R

import mvvm.base.BaseSheetView
import mvvm.core.ViewAction

import via.rider.activities.GenericWebViewActivity
import via.rider.databinding.PoiSelectionBinding
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.viewaction.StartActivityAction
import via.rider.util.UrlUtils
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.dimensions.DimensionResolver
import via.smvvm.dimensions.DimensionValue

class PoiSelectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0) : BaseSheetView<PoiSelectionBinding, AddressesViewModel>(context, attrs, defStyle) {
    private var viewHeightObserver: Observer<Void?>? = null

    /**
     * Measured on every read, so it reflects the text that bindPoiEntity bound last.
     */
    val bottomSheetPeekHeight: Int
        get() {
            val container: View = binding.poiSelectionMain
            return measureHeight(container)
        }

    override val dimensions: List<DimensionValue>?
        get() = DimensionResolver.resolve(this)

    override fun bindViewModel(viewModel: MutableLiveData<AddressesViewModel>) {
        binding.viewModel = viewModel
    }

    override fun getLayoutResourceId() = R.layout.poi_selection_layout

    /**
     * Width is fixed to sheetWidth and the height is capped by sheetMaxHeight.
     */
    private fun measureHeight(view: View): Int {
        view.measure(MeasureSpec.makeMeasureSpec(sheetWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(sheetMaxHeight, MeasureSpec.AT_MOST))
        return view.measuredHeight
    }

    /**
     * The current state must be an IdleState whose payload holds the entity for the matching side,
     * or the cast or the !! throws. SetOriginState selects the origin entity, and any other idle
     * state selects the destination.
     */
    fun bindPoiEntity() {
        val idleState = viewModel.currentState as IdleState<*>
        val payload = idleState.statePayload
        val poiEntity = (if (viewModel.currentState is SetOriginState<*>)
            payload.getOriginPoiEntity()
        else
            payload.getDestinationPoiEntity())!!
        binding.tvTitle.text = poiEntity.getTitle()
        binding.tvDescription.text = poiEntity.getDescription()
        if (!TextUtils.isEmpty(poiEntity.getDetailedIdentifier())) {
            // An identifier made only of whitespace or control characters is hidden, just like an
            // empty one.
            if (!TextUtils.isEmpty(poiEntity.getDetailedIdentifier().trim { it <= ' ' })) {
                binding.tvPoiId.text = poiEntity.getDetailedIdentifier()
                binding.tvPoiId.visibility = VISIBLE
            } else {
                binding.tvPoiId.visibility = GONE
            }
        } else {
            binding.tvPoiId.visibility = GONE
        }
        val linkUrl = poiEntity.getLinkUrl()
        val linkTitle = poiEntity.getLinkTitle()
        if (!TextUtils.isEmpty(linkUrl)) {
            var linkContent = resources.getString(R.string.go_to)
            // With no link title the label is the go_to string followed by the URL. A title
            // replaces the URL only in the label, and the URL is still what opens.
            linkContent = if (TextUtils.isEmpty(linkTitle)) {
                "$linkContent $linkUrl"
            } else {
                "$linkContent $linkTitle"
            }
            binding.tvPoiLink.text = linkContent
            binding.tvPoiLink.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // The URL is checked only at tap time; an invalid one keeps the label shown
                    // and only logs an error.
                    if (UrlUtils.isValidUrl(linkUrl)) {
                        viewModel.postViewAction(ViewAction(
                            "start_activity",
                            StartActivityAction(object :
                                Intent(context, GenericWebViewActivity::class.java) {
                                init {
                                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD",
                                        linkUrl)
                                    // Falls back to the app name when the link has no title.
                                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE",
                                        if (TextUtils.isEmpty(linkTitle)) context.getString(
                                            R.string.app_name) else linkTitle)
                                }
                            },
                                19)))
                    } else {
                        logger.error("Couldn't open link, url is invalid: $linkUrl")
                    }
                }
            })
            binding.tvPoiLink.visibility = VISIBLE
        } else {
            binding.tvPoiLink.visibility = GONE
        }
        // Runs after all visibilities are set, so the observer measures the final content; null is
        // passed because there is no payload.
        if (viewHeightObserver != null) {
            viewHeightObserver!!.onChanged(null)
        }
    }

    /**
     * Only one observer is kept, and a later call replaces the earlier one.
     */
    fun setOnViewHeightChangeObserver(viewHeightObserver: Observer<Void?>) {
        this.viewHeightObserver = viewHeightObserver
    }

    companion object {
        private val logger = ViaLogger.getLogger(PoiSelectionView::class.java)
    }
}
