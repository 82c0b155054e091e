package lib.interfaces;

/**
 * Marks the states of the prescheduling flow.
 */
public interface PreschedulingStateInterface {
}
