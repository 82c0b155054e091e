/*
 * Reports a start and end time pair as strings, and a count as a boxed Integer.
 */
package via.rider.callbacks;

public interface DataListener {
    void onPairUpdated(String startTime, String endTime);
    void onCountChanged(Integer count);
}
