package via.rider.statemachine.states;

/**
 * Entered when a request fails with an authentication error. The payload is the error as the
 * AuthErrorEvent carried it (an API error or a status code); the activity then drops the
 * credentials and leads the rider to log in again.
 */
public class AuthErrorState extends BaseRiderTripState<Object> {

    @Override
    public Class getPayloadClassType() {
        return Object.class;
    }
}
