package via.rider.statemachine.states;

import via.rider.infra.frontend.error.APIError;

/**
 * Entered when a request fails with an authentication error; the payload is that error. The
 * activity then drops the credentials and leads the rider to log in again.
 */
public class AuthErrorState extends BaseRiderTripState<APIError> {

    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }
}
