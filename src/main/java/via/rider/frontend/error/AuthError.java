/*
 * API error for authentication failures. The four-argument constructor also stores the encoded URL
 * path of the failing Retrofit call. The other constructors leave apiPath at its "" initializer.
 */
package via.rider.frontend.error;

import retrofit2.Call;

public class AuthError extends TException {

    private String apiPath = "";

    public AuthError(String message) {
        super(message);
    }

    public String getApiPath() {
        return apiPath;
    }

    public AuthError(String message, String error) {
        super(message, error);
    }

    public AuthError(String message, String error, String requestId, Call<?> call) {
        super(message, error, requestId);

        this.apiPath = call.request().url().encodedPath();
    }
}
