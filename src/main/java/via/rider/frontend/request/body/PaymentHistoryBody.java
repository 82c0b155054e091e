/*
 * Holds a paging request, made of a cursor and a page size, with the identity, city and client
 * details given to AuthClientBody.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class PaymentHistoryBody extends AuthClientBody {
    /**
     * The cursor is a double and the page size an int, both primitive, so absent keys read as 0
     * under Jackson's default settings. Nothing here bounds the page size.
     */
    private final double mCursor;
    private final int mPageSize;

    @JsonCreator
    public PaymentHistoryBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                              @JsonProperty("client_details") ClientInfo clientDetails,
                              @JsonProperty("cursor") double cursor,
                              @JsonProperty("page_size") int pageSize,
                              @JsonProperty("city_id") Long cityId) {
        super(whosAsking, cityId, clientDetails);
        mCursor = cursor;
        mPageSize = pageSize;
    }

    @JsonProperty("cursor")
    public double getCursor() {
        return mCursor;
    }

    @JsonProperty("page_size")
    public int getPageSize() {
        return mPageSize;
    }
}
