/*
 * Returns two lists of PlusOneType entries, one for passengers and one for items, read from
 * separate keys. Both share the element type, so only the key on each constructor parameter and
 * getter keeps them apart; each list is stored and returned without copying.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.infra.frontend.response.BaseResponse;

public class GetPassengersTypesResponse extends BaseResponse {
    private final List<PlusOneType> mPlusOneTypePassengers;
    private final List<PlusOneType> mPlusOneTypeItems;

    @JsonCreator
    public GetPassengersTypesResponse(@JsonProperty("uuid") String uuid,
                                      @JsonProperty("plus_one_type_passengers") List<PlusOneType> plusOneTypePassengers,
                                      @JsonProperty("plus_one_type_items") List<PlusOneType> plusOneTypeItems) {
        super(uuid);
        mPlusOneTypePassengers = plusOneTypePassengers;
        mPlusOneTypeItems = plusOneTypeItems;
    }

    @JsonProperty("plus_one_type_passengers")
    public List<PlusOneType> getPlusOneTypePassengers() {
        return mPlusOneTypePassengers;
    }

    @JsonProperty("plus_one_type_items")
    public List<PlusOneType> getPlusOneTypeItems() {
        return mPlusOneTypeItems;
    }
}
