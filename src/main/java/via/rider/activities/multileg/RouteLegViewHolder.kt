/*
 * Holds the views of one ordinary leg row, plus helpers that MultiLegAdapter calls while binding
 * it. Most views are exposed so the adapter can set texts, colours and visibilities directly.
 * Times, price and the current-leg arrow go through methods here. updateBottomMargin reads the
 * resulting visibilities, so it belongs after every other bind step.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hannover.rider.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.directions.TimeAndZone
import via.rider.util.DateUtils2
import java.util.Date
import via.rider.util.StyledTextUtils

    class RouteLegViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val arrowView: ImageView = view.findViewById(ViewIds.ivRouteLegIndicatorArrow)
        val iconView: ImageView = view.findViewById(ViewIds.ivRouteLegIcon)
        val instructionsView: CustomTextView = view.findViewById(ViewIds.tvInstructions)
        val legTitleView: CustomTextView = view.findViewById(ViewIds.tvRouteLegTitle)
        val secInstructionsView: CustomTextView = view.findViewById(ViewIds.tvLegSecInstructions)
        val legIdView: CustomTextView = view.findViewById(ViewIds.tvRouteLegId)
        val serviceNameView: CustomTextView = view.findViewById(ViewIds.tvServiceName)
        val lineBoundDestinationView: CustomTextView = view.findViewById(ViewIds.tvRouteLegLineBoundDestination)
        /**
         * Private, so it is only reached through setPrice and the margin check.
         */
        private val priceView: CustomTextView = view.findViewById(ViewIds.tvRouteLegPrice)

        private val pickupTimeTitleView: CustomTextView = view.findViewById(ViewIds.tvRouteLegPickupTimeTitle)
        private val pickupTimeView: CustomTextView = view.findViewById(ViewIds.tvRouteLegPickupTime)
        private val dropoffTimeTitleView: CustomTextView = view.findViewById(ViewIds.tvRouteLegDropoffTimeTitle)
        private val dropoffTimeView: CustomTextView = view.findViewById(ViewIds.tvRouteLegDropoffTime)

        val verticalLineView: MultilegVerticalLineView = view.findViewById(ViewIds.multilegVerticalLineView)
        val verticalLineIconView: ImageView = view.findViewById(ViewIds.multilegVerticalLineIcon)

        val lineAndDestinationView: View = view.findViewById<LinearLayout>(ViewIds.llLineAndDestination)
        val lineTitleBadge: MultilegRouteLineBadgeView = view.findViewById(ViewIds.tvRouteLegLineTitle)
        val lineImageView: ImageView = view.findViewById(ViewIds.tvRouteLegLineImage)


        val bottomDividerView: ViewGroup = view.findViewById<LinearLayout>(ViewIds.llBottomDivider)
        val gapView: View = view.findViewById(ViewIds.gapView)
        private val bottomContainerView: View = view.findViewById<LinearLayout>(ViewIds.llBottomContainer)
        val walkingLegIdView: TextView = view.findViewById<CustomTextView>(ViewIds.tvRouteWalkingLegId)

        /**
         * Gives the bottom container a top margin only when something sits above it, that is, when
         * the price, the line-and-destination row or the service name is visible; otherwise the
         * margin is 0. Left, right and bottom margins are kept. The params are assigned back so
         * the view lays out again.
         */
        fun updateBottomMargin() {
            val params = bottomContainerView.layoutParams as ViewGroup.MarginLayoutParams
            val topMargin = if (priceView.visibility == View.VISIBLE
                    || lineAndDestinationView.visibility == View.VISIBLE
                    || serviceNameView.visibility == View.VISIBLE) {
                bottomContainerView.resources.getDimensionPixelSize(R.dimen.multi_leg_list_item_bottom_container_top_margin)
            } else {
                0
            }
            params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin)
            bottomContainerView.layoutParams = params
        }

        /**
         * A missing time or timestamp hides the time view, and the title is written either way.
         * The timestamp is in seconds, so 90 becomes 90000 milliseconds for Date, formatted in the
         * leg's own timezone.
         */
        fun setPickupTime(dateAndTimezone: TimeAndZone?, pickup: String?): Unit {
            if (dateAndTimezone?.timestamp == null)
                pickupTimeView.visibility = View.GONE
            else
                StyledTextUtils.setText(pickupTimeView, DateUtils2.formatTime(Date(dateAndTimezone.timestamp * 1000), dateAndTimezone.timezone))

            StyledTextUtils.setText(pickupTimeTitleView, pickup)
        }

        /**
         * Same rules as setPickupTime, applied to the drop-off time and title.
         */
        fun setDropoffTime(dateAndTimezone: TimeAndZone?, dropoff: String?): Unit {
            if (dateAndTimezone?.timestamp == null)
                dropoffTimeView.visibility = View.GONE
            else
                StyledTextUtils.setText(dropoffTimeView, DateUtils2.formatTime(Date(dateAndTimezone.timestamp * 1000), dateAndTimezone.timezone))

            StyledTextUtils.setText(dropoffTimeTitleView, dropoff)
        }

        /**
         * Null is treated as not current, so the arrow is hidden.
         */
        fun setCurrentVisibility(show: Boolean?) {
            arrowView.visibility = if (show == true)
                View.VISIBLE
            else
                View.GONE
        }

        fun setPrice(text: String?) =
                StyledTextUtils.setText(priceView, text)
}
