/*
 * Carries the same two JSON lists of PlusOneType as PlusOneInfo, for passengers and items, and
 * adds an isEmpty check that tells callers whether either list has any entry.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class PlusOneTypesInfo implements Serializable {
    private final List<PlusOneType> mPlusOneTypesPassengers;
    private final List<PlusOneType> mPlusOneTypesItems;

    @JsonCreator
    public PlusOneTypesInfo(@JsonProperty("plus_one_types_passengers") List<PlusOneType> plusOneTypesPassengers,
                            @JsonProperty("plus_one_types_items") List<PlusOneType> plusOneTypesItems) {
        mPlusOneTypesPassengers = plusOneTypesPassengers;
        mPlusOneTypesItems = plusOneTypesItems;
    }

    @JsonProperty("plus_one_types_passengers")
    public List<PlusOneType> getPlusOneTypesPassengers() {
        return mPlusOneTypesPassengers;
    }

    @JsonProperty("plus_one_types_items")
    public List<PlusOneType> getPlusOneTypesItems() {
        return mPlusOneTypesItems;
    }

    /**
     * True when neither a passenger type nor an item type is held.
     */
    @JsonIgnore
    public boolean isEmpty() {
        // A null list counts the same as an empty one. Passengers null with items [] gives true,
        // while passengers [] with one item gives false. @JsonIgnore keeps this check out of the
        // written JSON.
        return (mPlusOneTypesPassengers == null || mPlusOneTypesPassengers.isEmpty())
                && (mPlusOneTypesItems == null || mPlusOneTypesItems.isEmpty());
    }
}
