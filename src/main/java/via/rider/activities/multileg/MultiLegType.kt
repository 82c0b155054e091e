package via.rider.activities.multileg

import androidx.annotation.DrawableRes
import hannover.rider.R

/**
 * The kinds of route legs a multi-leg proposal has, by the type string the server sends, with the
 * icon each leg row shows.
 */
enum class MultiLegType(val type: String, @DrawableRes val imageId: Int) {
    BUS("bus", R.drawable.ic_default_journey),
    TRAIN("train", R.drawable.ic_default_journey),
    COMMUTER_TRAIN("commuter_train", R.drawable.ic_default_journey),
    HIGH_SPEED_TRAIN("high_speed_train", R.drawable.ic_default_journey),
    LONG_DISTANCE_TRAIN("long_distance_train", R.drawable.ic_default_journey),
    TRAM("tram", R.drawable.ic_default_journey),
    SUBWAY("subway", R.drawable.ic_default_journey),
    WALKING("walking", R.drawable.ic_focus_map_walking_path_selector),
    VIA("via", R.drawable.ic_default_journey)
}
