/*
 * Fills the footer row of the multi-leg list with up to three fixed price groups built from a list
 * of trip prices, plus a disclaimer text. It also inherits the requested title view from the
 * header holder. The adapter calls bindPrices and setDisclaimer each time it binds a footer.
 * Because the view is recycled, this holder's styling and visibility choices overwrite whatever
 * the previous bind left, except when no prices are given.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import hannover.rider.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.directions.TripPrice
import via.rider.util.StyledTextUtils

class FooterViewHolder(view: View) : MultiLegAdapter.HeaderViewHolder(view) {
    private val firstPriceGroup: ViewGroup = view.findViewById(ViewIds.clFirstPrice)
    private val secondPriceGroup: ViewGroup = view.findViewById(ViewIds.clSecondPrice)
    private val thirdPriceGroup: ViewGroup = view.findViewById(ViewIds.clThirdPrice)

    private val disclaimerView: TextView = view.findViewById<CustomTextView>(ViewIds.tvDisclaimer)

    fun setDisclaimer(text: String?) =
            StyledTextUtils.setText(disclaimerView, text)

    /**
     * Maps price i to group i by position. A price that lacks either a label or an amount hides
     * its group instead of showing partial text. On null or empty input nothing is touched, so the
     * groups keep whatever state the layout or an earlier bind left them in.
     */
    fun bindPrices(prices: List<TripPrice>?) {
        val groups = listOf(firstPriceGroup, secondPriceGroup, thirdPriceGroup)

        if (!prices.isNullOrEmpty()) {
            prices.forEachIndexed { index, tripPrice ->
                val group = groups[index]
                if (tripPrice.label.isNullOrEmpty() || tripPrice.price.isNullOrEmpty()) {
                    group.visibility = View.GONE
                } else {
                    group.visibility = View.VISIBLE

                    val titleView = group.findViewById<TextView>(R.id.tvPriceTitle)
                    val subtitleView = group.findViewById<CustomTextView>(R.id.tvPriceSubtitle)
                    val descriptionView = group.findViewById<CustomTextView>(R.id.tvPriceDescription)

                    titleView.text = tripPrice.label
                    subtitleView.text = tripPrice.price

                    // the first price is the total and is shown in bold
                    if (index == 0) {
                        // The text appearance is applied before setFont, so the typeface chosen
                        // here is the one set last.
                        TextViewCompat.setTextAppearance(subtitleView, R.style.multi_leg_list_total_price_text_style)
                        subtitleView.setFont(subtitleView.context.getString(R.string.typeface_bold))
                    } else {
                        TextViewCompat.setTextAppearance(subtitleView, R.style.multi_leg_list_price_text_style)
                        subtitleView.setFont(subtitleView.context.getString(R.string.typeface_regular))
                    }

                    StyledTextUtils.setText(descriptionView, tripPrice.description)
                }
            }
            // Hides the groups past the end of the list. For example, two prices leave the third
            // group gone.
            groups.drop(prices.size).forEach { it.visibility = View.GONE }
        }
    }
}
