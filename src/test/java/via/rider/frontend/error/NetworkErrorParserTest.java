/*
 * Feeds JSON error bodies through NetworkErrorParser and checks which APIError class comes back,
 * along with the fields it carries. An error code the parser does not know, a missing code, or an
 * unreadable body each yield a plain APIError. Known codes yield their own subclasses.
 */
package via.rider.frontend.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import org.junit.Test;

import via.rider.infra.frontend.error.APIError;

/** The server's error answers become the APIError subclasses the screens test for. */
public class NetworkErrorParserTest {

    /**
     * Wraps the body in a Retrofit 400 response with a JSON media type; the parser's first
     * argument is null here.
     */
    private static APIError parse(String json) {
        return NetworkErrorParser.parseNetworkError(null,
                Response.error(400, ResponseBody.create(MediaType.parse("application/json"), json)));
    }

    @Test
    public void answerWithoutCodeKeepsMessageAndRequestId() {
        APIError error = parse("{\"message\":\"Try later\",\"uuid\":\"r-1\"}");
        // assertSame on the class, unlike instanceof, fails if any subclass is returned.
        assertSame(APIError.class, error.getClass());
        assertEquals("Try later", error.getMessage());
        assertEquals("r-1", error.getRequestId());
    }

    @Test
    public void unknownCodeStaysPlainWithItsCode() {
        APIError error = parse("{\"error\":\"SomethingNew\",\"message\":\"m\",\"uuid\":\"r-2\"}");
        assertSame(APIError.class, error.getClass());
        // An unrecognised code is still kept as the error's frontend error.
        assertEquals("SomethingNew", error.getFrontendError());
    }

    @Test
    public void knownCodesMapToTheirClassesAndOnlySomeKeepTheAnnouncement() {
        // Both bodies below get the same announcement, so any difference in getAnnouncement comes
        // from the error class alone.
        String announcement = ",\"announcement\":{\"title\":\"Pay\"}";
        APIError payment = parse("{\"error\":\"PaymentError\",\"message\":\"declined\",\"uuid\":\"r-3\"" + announcement + "}");
        assertTrue(payment instanceof PaymentError);
        assertEquals("declined", payment.getMessage());
        assertEquals("PaymentError", payment.getFrontendError());
        assertEquals("Pay", payment.getAnnouncement().getTitle());

        APIError noRide = parse("{\"error\":\"NoSuchRide\",\"message\":\"gone\"" + announcement + "}");
        assertTrue(noRide instanceof NoSuchRide);
        // NoSuchRide drops the announcement even though its body has one.
        assertNull(noRide.getAnnouncement());
    }

    @Test
    public void wholeBodyErrorsReadTheirOwnFields() {
        // illegal_phone is not one of the common fields; the subclass reads it from the whole
        // body.
        APIError error = parse("{\"error\":\"PhoneVerificationUserError\",\"message\":\"bad phone\",\"illegal_phone\":true}");
        assertTrue(error instanceof PhoneVerificationUserError);
        assertTrue(((PhoneVerificationUserError) error).isIllegalPhone());
    }

    @Test
    public void unreadableAnswerGivesBareError() {
        // A non-JSON body produces a plain APIError with no frontend error, not an exception.
        APIError error = parse("<html>502</html>");
        assertSame(APIError.class, error.getClass());
        assertNull(error.getFrontendError());
    }
}
