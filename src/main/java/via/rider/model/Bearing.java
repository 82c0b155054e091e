package via.rider.model;

/**
 * A compass direction by name, with its bearing in degrees (clockwise from north).
 */
public enum Bearing {
    NORTH(0),
    NORTH_EAST(45),
    EAST(90),
    SOUTH_EAST(135),
    SOUTH(180),
    SOUTH_WEST(225),
    WEST(270),
    NORTH_WEST(315);

    private final double value;

    Bearing(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    /**
     * Whether {@code name} is the name of one of the bearings, so that {@link #valueOf} accepts it.
     */
    public static boolean contains(String name) {
        for (Bearing bearing : values()) {
            if (bearing.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
