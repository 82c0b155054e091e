/*
 * Binds each agreement to an item_agreement row. Ticks on the checkbox and taps on the text go to
 * the listener. The adapter never writes item.isChecked itself; it only reads it when a row is
 * bound. A tick that the listener does not store on the item (as
 * AgreementsViewModel.setAgreementChecked does) is therefore lost when the row is bound again.
 */
package via.rider.model.viewModel.agreements

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import hannover.rider.R
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

/**
 * One row per agreement: a check box the rider ticks and the agreement text, which opens the
 * agreement when tapped. An agreement's own checkbox colour (set to mark a missing one) wins over
 * the default colour.
 */
class AgreementsAdapter(
    private val agreements: List<AgreementDetailsUiData>,
    @ColorInt private val checkboxColor: Int,
    private val listener: AgreementsAdapterListener
) : RecyclerView.Adapter<AgreementsAdapter.AgreementViewHolder>() {

    interface AgreementsAdapterListener {
        fun onAgreementToggled(agreementDetailsUiData: AgreementDetailsUiData, selected: Boolean)

        fun onAgreementClicked(agreementDetailsUiData: AgreementDetailsUiData)
    }

    class AgreementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout without these ids fail when the row is created, not later when it
         * is bound.
         */
        val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.cbAgreement)!!
        val text: TextView = view.findViewById<TextView>(R.id.tvAgreementText)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgreementViewHolder =
        AgreementViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_agreement, parent, false))

    override fun getItemCount(): Int = agreements.size

    override fun onBindViewHolder(holder: AgreementViewHolder, position: Int) {
        val item = agreements[position]
        val details = item.agreementDetails
        val description = details?.agreementDescriptionList.orEmpty().mapNotNull { it.value }.joinToString(" ")
        holder.text.text = if (description.isNotBlank()) description else details?.title
        holder.text.setOnClickListener { listener.onAgreementClicked(item) }

        // The old listener is cleared first; otherwise setting isChecked on a recycled row would
        // report the bound value as a tick on the item that row showed before.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = item.isChecked
        // Black means the item has no colour of its own: an item whose checkbox colour is
        // Color.BLACK gets the adapter's default colour, and any other value is used as it is.
        val color = if (item.checkboxColor != android.graphics.Color.BLACK) item.checkboxColor else checkboxColor
        CompoundButtonCompat.setButtonTintList(holder.checkBox, ColorStateList.valueOf(color))
        // Attached after the checked state is set, so only the rider's own ticks reach the
        // listener.
        holder.checkBox.setOnCheckedChangeListener { _, checked -> listener.onAgreementToggled(item, checked) }
    }
}
