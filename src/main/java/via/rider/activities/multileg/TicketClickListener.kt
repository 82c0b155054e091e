/*
 * Click handler for a call to action that carries a URL or package name. It tracks the buy-ticket
 * log with true as its first argument, then asks EmailUtils to open the external app or URL using
 * the application context.
 */
package via.rider.activities.multileg

import android.view.View

import via.rider.analytics.logs.trip.publictransport.PublicTransportBuyTicketAnalyticsLog
import via.rider.tracking.AnalyticsTracker
import via.rider.frontend.entity.directions.CallToAction
import via.rider.util.EmailUtils

internal class TicketClickListener(
    private val callToAction: CallToAction,
    private val activity: MultilegRouteActivity,
    requestId: String?,
    private val proposalUuid: String?,
    private val numberOfLegs: Int
) : View.OnClickListener{
    override fun onClick(v: View?) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(
            PublicTransportBuyTicketAnalyticsLog(
                true,
                proposalUuid,
                numberOfLegs,
                callToAction.buttonText
            )
        )
        EmailUtils.openExternalApp(activity.applicationContext, callToAction.packageName, callToAction.url)
    }
}
