package via.rider.util;

/**
 * Utility class for implementation of no-op or no operation.
 * Static void methods with empty implementation.
 * Don't add utility method with return type to this class.
 *
 */
public class NoOpUtils {

    /**
     * Gives an explicit call where a statement is needed but nothing should happen.
     */
    public static void doNothing() {}

}
