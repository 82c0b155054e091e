package via.smvvm.dimensions;

/**
 * The screen edge a view takes space from.
 */
public enum DimensionType {
    TOP,
    BOTTOM
}
