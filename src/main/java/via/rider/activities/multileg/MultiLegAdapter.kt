/*
 * Drives the multi-leg route list. updateRoute stores the legs, trip prices and disclaimer, and
 * the RecyclerView then asks for view types and holders and binds each row. Every leg item is a
 * header, a footer or an ordinary leg. Headers and footers show the requested title, and the
 * footer also receives the stored prices and disclaimer. Ordinary legs are painted into a
 * RouteLegViewHolder from the leg's multiLeg data: icon, texts, times, transit line badge or icon,
 * vertical line colour and walking style.
 */
package via.rider.activities.multileg

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import hannover.rider.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.fragments.ImageTintRequest
import via.rider.frontend.entity.directions.RouteLeg
import via.rider.frontend.entity.directions.RouteLegItem
import via.rider.frontend.entity.directions.TripPrice
import via.rider.frontend.entity.ride.RideStatus
import via.rider.util.StyledTextUtils

class MultiLegAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for all rows, header and footer included. Adapter positions index straight into
     * it.
     */
    private val routeLegs = ArrayList<RouteLegItem>()
    private fun getRouteLeg(position: Int) = routeLegs[position]

    /**
     * Kept between updates so that each footer bind can read them.
     */
    private var prices: List<TripPrice>? = null
    private var disclaimer: String? = null

    /**
     * Prices and disclaimer are replaced on every call, even with null, but a null route keeps the
     * previous legs. notifyDataSetChanged then rebinds every row, since no finer change set is
     * computed.
     */
    fun updateRoute(route: List<RouteLegItem>?, rideStatus: RideStatus?,
                    prices: List<TripPrice>?, disclaimer: String?) {

        this.prices = prices
        this.disclaimer = disclaimer

        route?.let {
            routeLegs.clear()
            routeLegs.addAll(it)
        }

        for (leg in routeLegs) {
            val multiLeg = leg.multiLeg
            val isVia = multiLeg?.type == MultiLegType.VIA.type
            if (isVia) {
                break
            }
        }

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return routeLegs.size
    }

    /**
     * Header wins over footer when a leg is flagged as both. Any other leg is a normal item.
     */
    override fun getItemViewType(position: Int): Int {
        val routeLeg = getRouteLeg(position)
        return when {
            routeLeg.isHeader -> TYPE_HEADER
            routeLeg.isFooter -> TYPE_FOOTER
            else -> TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val routeLeg = routeLegs[position]
        when(getItemViewType(position)) {
            TYPE_HEADER -> {
                val headerViewHolder = holder as HeaderViewHolder
                headerViewHolder.requestedTitleView.text = routeLeg.requestedTitle
            }
            TYPE_ITEM -> {
                // Items without multiLeg data return early unbound, so a recycled holder keeps its
                // earlier content.
                val multiLeg = routeLeg.multiLeg ?: return
                if (holder is RouteLegViewHolder) {
                    val isVia = multiLeg.type == MultiLegType.VIA.type

                    val icon = getLegImageId(multiLeg.type)
                    icon?.let { holder.iconView.setImageResource(it) }
                    StyledTextUtils.setText(holder.instructionsView, multiLeg.legInstructions)
                    StyledTextUtils.setText(holder.legTitleView, multiLeg.destinationTitle)


                    // pickup and leg descriptions are joined with a separator when both are present
                    val pickupDescription = multiLeg.pickupDescription
                    val legDescription = multiLeg.legDescription
                    val legId: CharSequence? = when {
                        !pickupDescription.isNullOrEmpty() -> if (legDescription.isNullOrEmpty()) {
                            pickupDescription
                        } else {
                            "$pickupDescription | $legDescription"
                        }
                        !legDescription.isNullOrEmpty() -> legDescription
                        else -> null
                    }

                    StyledTextUtils.setText(holder.legIdView, legId)
                    StyledTextUtils.setText(holder.lineBoundDestinationView, multiLeg.finalDestination)
                    StyledTextUtils.setText(holder.secInstructionsView, multiLeg.legSecInstructions)
                    // Times are bound here first. The walking branch below may rebind them.
                    holder.setPickupTime(multiLeg.pickupTime, multiLeg.pickupTitle)
                    holder.setDropoffTime(multiLeg.dropoffTime, multiLeg.dropoffTitle)
                    holder.setPrice(multiLeg.priceStr)

                    holder.setCurrentVisibility(multiLeg.isCurrent)

                    // A leg counts as transit when it has any of a line icon URL, a line name or a
                    // final destination. Only transit legs show the line-and-destination row and
                    // get a line colour.
                    val isTransit = !multiLeg.lineIconUrl.isNullOrEmpty()
                                    || !multiLeg.lineName.isNullOrEmpty()
                                    || !multiLeg.finalDestination.isNullOrEmpty()
                    var colorInt: Int? = null
                    var hasColor = false
                    if (!isTransit) {
                        holder.lineAndDestinationView.visibility = View.GONE
                    } else {
                        holder.lineAndDestinationView.visibility = View.VISIBLE

                        val lineColorStr = multiLeg.lineColor
                        hasColor = !lineColorStr.isNullOrEmpty()
                        // Falls back to the primary colour when no line colour is given, while
                        // hasColor stays false so the icon is not tinted. A string that
                        // Color.parseColor cannot read makes it throw IllegalArgumentException.
                        colorInt = if (lineColorStr.isNullOrEmpty()) {
                            val context = holder.lineBoundDestinationView.context
                            ContextCompat.getColor(context, R.color.colorPrimary)
                        } else {
                            Color.parseColor(lineColorStr)
                        }

                        // The destination is only rewritten and coloured when present. Otherwise
                        // the view keeps what the earlier setText gave it.
                        if(!multiLeg.finalDestination.isNullOrEmpty()) {
                            holder.lineBoundDestinationView.text = multiLeg.finalDestination
                            holder.lineBoundDestinationView.setTextColor(colorInt)
                        }

                        // Without an icon URL, the line name is drawn as a badge tinted with the
                        // line colour. With neither a name nor an icon, both are hidden.
                        if (multiLeg.lineIconUrl.isNullOrEmpty()) {
                            holder.lineImageView.visibility = View.GONE

                            holder.lineTitleBadge.visibility = View.VISIBLE
                            if (multiLeg.lineName.isNullOrEmpty()) {
                                holder.lineTitleBadge.visibility = View.GONE
                            } else {
                                holder.lineTitleBadge.visibility = View.VISIBLE
                                holder.lineTitleBadge.text = multiLeg.lineName
                                holder.lineTitleBadge.backgroundTint = colorInt
                            }

                        } else {
                            holder.lineImageView.visibility = View.VISIBLE
                            holder.lineTitleBadge.visibility = View.GONE
                            // Only an explicit line colour tints the downloaded icon. With the
                            // primary-colour fallback the icon is loaded untinted.
                            if (hasColor) { // apply tint
                                loadLineIcon(multiLeg).into(ImageTintRequest(holder.lineImageView, colorInt, hasColor))
                            } else {
                                loadLineIcon(multiLeg).into(holder.lineImageView)
                            }
                        }
                    }

                    holder.verticalLineView.visibility = View.VISIBLE
                    // Line colour priority: a service name forces the accent colour; otherwise
                    // transit legs use colorInt. Legs that are neither fall back to the holder's
                    // default line colour.
                    val hasServiceData = !multiLeg.serviceName.isNullOrEmpty()
                    val useColor = if (hasServiceData) {
                        ContextCompat.getColor(holder.verticalLineView.context, R.color.colorAccent)
                    } else if (isTransit) {
                        colorInt
                    } else {
                        null
                    }
                    if (useColor != null) {
                        holder.verticalLineView.setLineColor(useColor)
                        holder.verticalLineIconView.setColorFilter(useColor, PorterDuff.Mode.MULTIPLY)
                    } else {
                        holder.verticalLineView.setDefaultLineColor(holder)
                    }
                    holder.verticalLineView.mode = MultilegVerticalLineView.LineMode.Default

                    // Walking legs draw a dashed line without the node icon or bottom divider and
                    // show the gap instead. The other branch restores all four, which matters
                    // because holders are reused across leg types.
                    if (multiLeg.type == MultiLegType.WALKING.type) {
                        holder.verticalLineView.mode = MultilegVerticalLineView.LineMode.Dashed
                        holder.verticalLineIconView.visibility = View.GONE
                        holder.bottomDividerView.visibility = View.GONE
                        holder.gapView.visibility = View.VISIBLE

                        val hasInstructions = !multiLeg.legInstructions.isNullOrEmpty()
                        val hasSubInstructions = !multiLeg.legSecInstructions.isNullOrEmpty()
                        // For a walk that has only a main instruction plus a titled, timed
                        // drop-off, the layout changes. The drop-off title moves into the pickup
                        // title slot and the pickup time is hidden. The drop-off time is then
                        // shown without its own title.
                        if (hasInstructions && !hasSubInstructions && !multiLeg.dropoffTitle.isNullOrEmpty() && multiLeg.dropoffTime?.timestamp != null) {
                            holder.setPickupTime(null, multiLeg.dropoffTitle)
                            holder.setDropoffTime(multiLeg.dropoffTime, null)
                        }

                        // Walking legs also show the combined description in their own text view.
                        // Non-walking legs clear that view.
                        StyledTextUtils.setText(holder.walkingLegIdView, legId)

                    } else {
                        holder.verticalLineView.mode = MultilegVerticalLineView.LineMode.Default
                        holder.verticalLineIconView.visibility = View.VISIBLE
                        holder.bottomDividerView.visibility = View.VISIBLE
                        holder.gapView.visibility = View.GONE
                        StyledTextUtils.setText(holder.walkingLegIdView, null)
                    }

                    StyledTextUtils.setText(holder.serviceNameView, multiLeg.serviceName)

                    // Must run after everything above, because it reads the visibilities of the
                    // price, line-and-destination and service-name views set earlier in this bind.
                    holder.updateBottomMargin()
                }
            }
            TYPE_FOOTER -> {
                // The footer gets the adapter's stored prices and disclaimer rather than data from
                // the leg itself.
                val footerViewHolder = holder as FooterViewHolder
                footerViewHolder.requestedTitleView.text = routeLeg.requestedTitle
                footerViewHolder.bindPrices(prices)
                footerViewHolder.setDisclaimer(disclaimer)
            }
        }
    }

    /**
     * Any view type other than header or footer inflates the normal leg layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        TYPE_HEADER -> {
            val headerView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_multileg_route_header, parent, false)
            HeaderViewHolder(headerView)
        }
        TYPE_FOOTER -> {
            val footerView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_multileg_route_footer, parent, false)
            FooterViewHolder(footerView)
        }
        else -> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_multileg_route, parent, false)
            RouteLegViewHolder(itemView)
        }
    }

    /**
     * Unknown or null types get the default journey drawable.
     */
    private fun getLegImageId(type: String?): Int? {
        return when(type) {
            MultiLegType.BUS.type -> MultiLegType.BUS.imageId
            MultiLegType.TRAIN.type -> MultiLegType.TRAIN.imageId
            MultiLegType.COMMUTER_TRAIN.type -> MultiLegType.COMMUTER_TRAIN.imageId
            MultiLegType.HIGH_SPEED_TRAIN.type -> MultiLegType.HIGH_SPEED_TRAIN.imageId
            MultiLegType.LONG_DISTANCE_TRAIN.type -> MultiLegType.LONG_DISTANCE_TRAIN.imageId
            MultiLegType.TRAM.type -> MultiLegType.TRAM.imageId
            MultiLegType.SUBWAY.type -> MultiLegType.SUBWAY.imageId
            MultiLegType.WALKING.type -> MultiLegType.WALKING.imageId
            MultiLegType.VIA.type -> MultiLegType.VIA.imageId

            else -> R.drawable.ic_default_journey
        }
    }

    /**
     * Uses the application context, so the request is not tied to any screen's lifecycle. The
     * RESULT disk cache keeps the decoded output, and transforms and animations are turned off.
     * The caller completes the request with into().
     */
    private fun loadLineIcon(multiLeg: RouteLeg): DrawableTypeRequest<String> {
        val requestBuilder = Glide.with(ViaRiderApplication.getInstance()).load(multiLeg.lineIconUrl)
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT)
        requestBuilder.dontTransform()
        requestBuilder.dontAnimate()

        return requestBuilder
    }

    /**
     * Open so that FooterViewHolder can extend it and share the requested title view. Outside code
     * may read that view but not replace it.
     */
    open class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var requestedTitleView: CustomTextView = view.findViewById(ViewIds.tvRequestedTitle)
            private set
    }

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_ITEM = 2
        private const val TYPE_FOOTER = 3
    }

}
