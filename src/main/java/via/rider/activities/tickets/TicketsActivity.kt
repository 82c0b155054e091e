/*
 * onCreate finds the views, attaches a pager adapter that reads the activity's ticket list, and
 * calls loadTickets. loadTickets shows progress and sends GetTicketsRequest. On success the list
 * is refilled and the pager rebuilds its pages; on error the pager is hidden behind the error
 * layout. A purchase dialog choice is matched to a ticket type by index, and a successful purchase
 * calls loadTickets again. Analytics events record the dialog, each purchase result and each load
 * result.
 */
package via.rider.activities.tickets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import hannover.rider.R
import via.rider.activities.ToolbarActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.tickets.PurchaseTicketDialogAnalyticsEvent
import via.rider.analytics.logs.tickets.PurchaseTicketResultAnalyticsEvent
import via.rider.analytics.logs.tickets.TicketActionClickAnalyticsEvent
import via.rider.analytics.logs.tickets.TicketLoadResultAnalyticsEvent
import via.rider.components.CustomTextView
import via.rider.fragments.tickets.TicketImageFragment
import via.rider.frontend.entity.rider.ticket.Ticket
import via.rider.frontend.request.tickets.GetTicketsRequest
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.tracking.AnalyticsTracker

/**
 * The transit tickets the rider holds (GetTicketsRequest), one page per ticket image; when the
 * list cannot be loaded, the error state shows instead. The purchase button's dialog buys a ticket
 * of the chosen type (PurchaseTicketsViewModel), after which the list is loaded again.
 */
class TicketsActivity : ToolbarActivity() {

    private lateinit var pager: ViewPager
    private lateinit var progressLayout: View
    private lateinit var errorLayout: View
    /**
     * Shared by the load callbacks and the pager adapter; the page count and each page's ticket
     * come from this list.
     */
    private val tickets = ArrayList<Ticket>()

    override fun getLayoutResId(): Int = R.layout.activity_tickets

    override fun getToolbarResId(): Int = R.id.toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager = findViewById(R.id.vpTickets)
        progressLayout = findViewById(R.id.progress_layout)
        errorLayout = findViewById(R.id.error_loading_layout)
        pager.adapter = TicketsPagerAdapter(supportFragmentManager)
        findViewById<View>(R.id.btnPurchaseTickets).setOnClickListener { showPurchaseDialog() }
        loadTickets()
    }

    private fun showPurchaseDialog() {
        AnalyticsTracker.getInstance().trackAnalyticsLog(TicketActionClickAnalyticsEvent("purchase"))
        // Both arrays are matched by index: the name at position which buys the type at the same
        // position, so the two arrays must keep the same order and length.
        val ticketTypes = resources.getStringArray(R.array.purchase_ticket_types)
        AlertDialog.Builder(this)
            .setTitle(R.string.purchase_ticket_dialog_title)
            .setItems(R.array.purchase_ticket_type_names) { _, which -> purchaseTicket(ticketTypes[which]) }
            .setNegativeButton(R.string.cancel, null)
            .show()
        // Logged once show() returns, that is when the dialog opens, not when a type is chosen.
        AnalyticsTracker.getInstance().trackAnalyticsLog(PurchaseTicketDialogAnalyticsEvent(AccessFromScreenEnum.SideMenu, "", ""))
    }

    /**
     * One ticket of the type, paid as the account pays (no payment nonce of its own).
     */
    private fun purchaseTicket(ticketType: String) {
        // The provider gives the same view model instance on each purchase from this activity; the
        // map asks for a quantity of one of the chosen type.
        ViewModelProvider(this).get(PurchaseTicketsViewModel::class.java).observePurchaseTickets(
            credentialsOrLogin, cityId, clientInfo, null, mapOf(ticketType to 1), this,
            Observer { inProgress -> progressLayout.visibility = if (inProgress) View.VISIBLE else View.GONE },
            Observer {
                AnalyticsTracker.getInstance().trackAnalyticsLog(
                    PurchaseTicketResultAnalyticsEvent(AccessFromScreenEnum.SideMenu, "true", null, "", ""))
                // Reloads so the pager shows the list the server holds after the purchase.
                loadTickets()
            },
            Observer { error ->
                AnalyticsTracker.getInstance().trackAnalyticsLog(
                    PurchaseTicketResultAnalyticsEvent(AccessFromScreenEnum.SideMenu, "false", error?.message, "", ""))
                showErrorDialog(error, null)
            })
    }

    private fun loadTickets() {
        // The error layout is hidden at the start of each load; the pager becomes visible again
        // only in onTicketsLoaded.
        progressLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        GetTicketsRequest(
            credentialsOrLogin,
            cityId,
            clientInfo,
            credentialsOrLogin?.id,
            ResponseListener { response -> onTicketsLoaded(response) },
            ErrorListener { error -> onTicketsError(error) }
        ).send()
    }

    private fun onTicketsLoaded(response: GetTicketsResponse?) {
        progressLayout.visibility = View.GONE
        // Brings the pager back after an earlier error had hidden it.
        pager.visibility = View.VISIBLE
        tickets.clear()
        // A null response or ticket list leaves the list empty and the pager without pages.
        response?.tickets?.let { tickets.addAll(it) }
        pager.adapter?.notifyDataSetChanged()
        // Logs "true" only when at least one ticket arrived, so a successful load with no tickets
        // logs "false".
        AnalyticsTracker.getInstance().trackAnalyticsLog(
            TicketLoadResultAnalyticsEvent(tickets.isNotEmpty().toString(), null, null)
        )
    }

    private fun onTicketsError(error: APIError) {
        progressLayout.visibility = View.GONE
        AnalyticsTracker.getInstance().trackAnalyticsLog(TicketLoadResultAnalyticsEvent("false", null, null))
        // The server's message is shown when present, and the fallback string otherwise.
        showError(error.message ?: getString(R.string.activity_tickets_error_loading_message))
    }

    private fun showError(message: String) {
        pager.visibility = View.GONE
        errorLayout.visibility = View.VISIBLE
        // The content description matches the visible message.
        errorLayout.contentDescription = message
        findViewById<CustomTextView>(R.id.errorViewMessage).text = message
    }

    private inner class TicketsPagerAdapter(fragmentManager: FragmentManager) :
        FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Each page receives its ticket and the fallback error text to use.
         */
        override fun getItem(position: Int): Fragment =
            TicketImageFragment(tickets[position], getString(R.string.activity_tickets_error_loading_message))

        override fun getCount(): Int = tickets.size

        /**
         * Pages are rebuilt when the list is reloaded.
         */
        override fun getItemPosition(item: Any): Int = POSITION_NONE
    }

    companion object {
        /**
         * Carries no extras; the screen loads its own data.
         */
        @JvmStatic
        fun newIntent(context: Context): Intent = Intent(context, TicketsActivity::class.java)
    }
}
