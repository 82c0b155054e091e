/*
 * Listener with paired start and end notifications that carry no data.
 */
package via.rider.callbacks2;

public interface DrawListener {

    void onStart ();

    void onEnd ();
}
