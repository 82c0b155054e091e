package via.smvvm.dimensions

/**
 * A view that takes space from the screen's edges, which the map has to leave free (padding).
 * Null or an empty list means none.
 */
interface DimensionsProvider {
    val dimensions: List<DimensionValue>?
}
