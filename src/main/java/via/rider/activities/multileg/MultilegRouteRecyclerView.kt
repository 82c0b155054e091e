package via.rider.activities.multileg

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import via.rider.frontend.entity.directions.RouteLegItem
import via.rider.frontend.entity.directions.TripPrice
import via.rider.frontend.entity.ride.RideStatus

/**
 * The vertical list of a multi-leg route, backed by its own [MultiLegAdapter].
 */
class MultilegRouteRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val legsAdapter = MultiLegAdapter()

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = legsAdapter
    }

    /** Shows the legs (header and footer rows included) with the trip prices and disclaimer. */
    fun bindLegs(legs: List<RouteLegItem>?, rideStatus: RideStatus?, prices: List<TripPrice>?, disclaimer: String?) {
        legsAdapter.updateRoute(legs, rideStatus, prices, disclaimer)
    }
}
