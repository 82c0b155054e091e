/*
 * Immutable pair of counts, extra passengers and extra items, fixed at construction and read
 * through getters.
 */
package via.rider.statemachine.payload;

/**
 * Counts of extra passengers and of extra items once the passenger types were loaded.
 */
public class PlusOneTypesEventPayload {
    private final int mPassengersCount;
    private final int mItemsCount;

    public PlusOneTypesEventPayload(int passengersCount, int itemsCount) {
        mPassengersCount = passengersCount;
        mItemsCount = itemsCount;
    }

    public int getPassengersCount() {
        return mPassengersCount;
    }

    public int getItemsCount() {
        return mItemsCount;
    }

    /**
     * Prints both counts, for example passengers 2 and items 1.
     */
    @Override
    public String toString() {
        return "PlusOneTypesEventPayload{" +
                "mPassengersCount=" + mPassengersCount +
                ", mItemsCount=" + mItemsCount +
                '}';
    }
}
