/*
 * Converts a failed Retrofit response into an APIError. The raw error body is read once as text
 * and parsed into ErrorResponseBody for its message, error code, uuid and announcement. The error
 * code then picks the class: no code gives a plain APIError, a code not listed in FrontendError
 * gives a plain APIError that keeps the announcement, and a listed code gives its matching
 * subclass. Three codes are instead parsed a second time from the same raw text into their own
 * classes. A fresh Jackson mapper is built for every parse, so no mapper state is shared between
 * calls.
 */
package via.rider.frontend.error;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

public final class NetworkErrorParser {
    /**
     * Builds a new mapper on each call. Unknown JSON keys are ignored, so extra server fields
     * don't break parsing. Enums are matched by name rather than toString(). An unknown enum value
     * raises an exception instead of becoming null, and parseNetworkError's catch turns that into
     * a bare APIError.
     */
    private static ObjectMapper getObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.disable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
        return objectMapper;
    }

    /**
     * Deserializes the raw body text into the given type. Jackson failures reach the caller as
     * IOException.
     */
    private static <T> T parseError(String rowError, Class<T> errorType) throws IOException {
        return getObjectMapper().readValue(rowError, errorType);
    }

    /**
     * Turns an error response into the most specific APIError subclass it can. This method never
     * throws. Any failure while reading or parsing gives a bare APIError, and so does a null
     * response or a null response.errorBody().
     */
    public static APIError parseNetworkError(Call<?> call, Response<?> response) {
        // The single catch also covers the subclass constructors. For example, a null call
        // reaching the AuthError case fails while reading its URL and ends as a bare APIError.
        try {
            if (response != null && response.errorBody() != null) {
                // string() consumes the OkHttp body, which can be read only once. The text is
                // therefore kept in rowError and reused by the second parse for RideRequestRefused
                // and both phone verification errors.
                String rowError = response.errorBody().string();
                // First pass reads only the shared fields. Unknown keys are ignored, so bodies of
                // every error shape get through this step.
                ErrorResponseBody errorResponseBody = parseError(rowError, ErrorResponseBody.class);
                // Any of these four may be null when its key is missing from the body. Only error
                // is checked against null; message and uuid are tested with TextUtils.isEmpty
                // before use.
                String message = errorResponseBody.getMessage();
                String error = errorResponseBody.getError();
                String requestId = errorResponseBody.getUuid();
                Announcement announcement = errorResponseBody.getAnnouncement();
                APIError apiError;

                // With no error code, the result depends only on whether message and uuid are
                // empty, and TextUtils treats null and "" alike. Example:
                // {"message":"Bad","uuid":"r1"} gives APIError("Bad", null, "r1"), while {} gives
                // new APIError(). A code that is present but empty is not null, so it goes on to
                // the FrontendError check instead.
                if (error == null) {
                    if (!TextUtils.isEmpty(message)) {
                        if (TextUtils.isEmpty(requestId)) {
                            apiError = new APIError(message);
                        } else {
                            apiError = new APIError(message, null, requestId);
                        }
                    } else {
                        if (TextUtils.isEmpty(requestId)) {
                            apiError = new APIError();
                        } else {
                            apiError = new APIError(null, null, requestId);
                        }
                    }
                } else if (!FrontendError.getValues().contains(error)) {
                    // A code the client doesn't list still keeps its text, message, uuid and
                    // announcement, so callers can show the server's announcement. The contains
                    // check guards valueOf below, which throws for a name that is not a constant.
                    apiError = new APIError(message, announcement, error, requestId);
                } else {
                    // valueOf needs the exact constant name: "AuthError" matches, "autherror" does
                    // not.
                    FrontendError frontendError = FrontendError.valueOf(error);
                    // Most cases pass message, code and uuid to the matching class. Some cases
                    // also pass the announcement, such as the CPF, credit card, payment and
                    // voucher errors. A few class names differ from their constants; for example,
                    // LoginByBlockedUser builds LoginByBlockedUserError.
                    switch (frontendError) {
                        case AuthError:
                            // Also records the request's encoded path, for example "/rider/login",
                            // which callers read through getApiPath().
                            apiError = new AuthError(message, error, requestId, call);
                            break;
                        case OriginInvalid:
                            apiError = new OriginInvalid(message, error, requestId);
                            break;
                        case DestinationInvalid:
                            apiError = new DestinationInvalid(message, error, requestId);
                            break;
                        case WrongRideDirection:
                            apiError = new WrongRideDirection(message, error, requestId);
                            break;
                        case OriginNearDestination:
                            apiError = new OriginNearDestination(message, error, requestId);
                            break;
                        case ContactDataInvalid:
                            apiError = new ContactDataInvalid(message, error, requestId);
                            break;
                        case RideRequestRefused:
                            // Parsed again from the full raw text rather than built from the
                            // shared fields, so any fields this class declares beyond
                            // ErrorResponseBody's are filled.
                            apiError = parseError(rowError, RideRequestRefused.class);
                            break;
                        case UnsupportedAppVersion:
                            apiError = new UnsupportedAppVersion(message, error, requestId);
                            break;
                        case NoServiceNow:
                            apiError = new NoServiceNow(message, error, requestId);
                            break;
                        case ServiceInactiveError:
                            apiError = new ServiceInactiveError(message, error, requestId);
                            break;
                        case RiderMissingCPFError:
                            apiError = new RiderMissingCPFError(message, announcement, error, requestId);
                            break;
                        case TouristMissingCPFError:
                            apiError = new TouristMissingCPFError(message, announcement, error, requestId);
                            break;
                        case NoSuchProposal:
                            apiError = new NoSuchProposal(message, error, requestId);
                            break;
                        case ProposalAcceptanceRefused:
                            apiError = new ProposalAcceptanceRefused(message, error, requestId);
                            break;
                        case StaleProposal:
                            apiError = new StaleProposal(message, error, requestId);
                            break;
                        case NoSuchRide:
                            apiError = new NoSuchRide(message, error, requestId);
                            break;
                        case RideStatusError:
                            apiError = new RideStatusError(message, error, requestId);
                            break;
                        case InvalidPromoCode:
                            apiError = new InvalidPromoCode(message, error, requestId);
                            break;
                        case NumberOfCreditCardsExceededError:
                            apiError = new NumberOfCreditCardsExceededError(message, error, requestId);
                            break;
                        case IncorrectIdentificationDetailsError:
                            apiError = new IncorrectIdentificationDetailsError(message, error, requestId);
                            break;
                        case AirportServiceInactive:
                            apiError = new AirportServiceInactive(message, error, requestId);
                            break;
                        case CantProposalSmallVanWithCommuterBenefitsError:
                            apiError = new CantProposalSmallVanWithCommuterBenefitsError(message, error, requestId);
                            break;
                        case CouldNotUpdateToCommuterBenefitsCard:
                            apiError = new CouldNotUpdateToCommuterBenefitsCard(message, error, requestId);
                            break;
                        case TippingError:
                            apiError = new TippingError(message, error, requestId);
                            break;
                        case AccountExistsError:
                            apiError = new AccountExistsError(message, error, requestId);
                            break;
                        case NameInvalidError:
                            apiError = new NameInvalidError(message, error, requestId);
                            break;
                        case MustHaveSubscriptionToAutoRenewError:
                            apiError = new MustHaveSubscriptionToAutoRenewError(message, error, requestId);
                            break;
                        case LoginByBlockedUser:
                            apiError = new LoginByBlockedUserError(message, error, requestId);
                            break;
                        case CannotPerformActionWithVirtualPM:
                            apiError = new CannotPerformActionWithVirtualPM(message, error, requestId);
                            break;
                        case InvalidPersonaEmail:
                            apiError = new InvalidPersonaEmail(message, error, requestId);
                            break;
                        case InvalidPersona:
                            apiError = new InvalidPersona(message, error, requestId);
                            break;
                        case TooManyPersonas:
                            apiError = new TooManyPersonas(message, error, requestId);
                            break;
                        case PhoneVerificationUserError:
                            // Like RideRequestRefused, read from the full raw text. A body that
                            // doesn't fit this class throws and ends in the catch as a bare
                            // APIError.
                            apiError = parseError(rowError, PhoneVerificationUserError.class);
                            break;
                        case PhoneVerificationGeneralError:
                            apiError = parseError(rowError, PhoneVerificationGeneralError.class);
                            break;
                        case CannotDeleteCreditCardError:
                            apiError = new CannotDeleteCreditCardError(message, error, requestId);
                            break;
                        case CouldNotGetRiderCurrentRideRoute:
                            apiError = new CouldNotGetRiderCurrentRideRouteError(message, error, requestId);
                            break;
                        case NoAlternativeCreditCardError:
                            apiError = new NoAlternativeCreditCardError(message, error, requestId);
                            break;
                        case CardDoesNotBelongToRiderError:
                            apiError = new CardDoesNotBelongToRiderError(message, error, requestId);
                            break;
                        case SuspiciousEmail:
                            apiError = new SuspiciousEmail(message, error, requestId);
                            break;
                        case CreditCardInvalid:
                            apiError = new CreditCardInvalid(message, announcement, error, requestId);
                            break;
                        case PaymentError:
                            apiError = new PaymentError(message, announcement, error, requestId);
                            break;
                        case CannotRemoveLastCreditCardError:
                            apiError = new CannotRemoveLastCreditCardError(message, error, requestId);
                            break;
                        case PreScheduleProposalFailed:
                            apiError = new PreScheduleProposalFailed(message, error, requestId);
                            break;
                        case DoubleBookingError:
                            apiError = new DoubleBookingError(message, error, requestId);
                            break;
                        case CannotUpdateCreditCardError:
                            apiError = new CannotUpdateCreditCardError(message, error, requestId);
                            break;
                        case CouldNotUpdateDefaultToGooglePayError:
                            apiError = new CouldNotUpdateDefaultToGooglePayError(message, error, requestId);
                            break;
                        case AccountInactiveError:
                            apiError = new AccountInactiveError(message, error, requestId);
                            break;
                        case OriginDestinationInSameAirport:
                            apiError = new OriginDestinationInSameAirport(message, error, requestId);
                            break;
                        case OriginDestinationInDifferentAirports:
                            apiError = new OriginDestinationInDifferentAirports(message, error, requestId);
                            break;
                        case EmailVerificationError:
                            apiError = new EmailVerificationError(message, announcement, error, requestId);
                            break;
                        case CannotEditWavStatusError:
                            apiError = new CannotEditWavStatusError(message, announcement, error, requestId);
                            break;
                        case SubscriptionRequiredError:
                            apiError = new SubscriptionRequiredError(message, announcement, error, requestId);
                            break;
                        case PaymentMethodNotSupportedError:
                            apiError = new PaymentMethodNotSupported(message, announcement, error, requestId);
                            break;
                        case PrescheduledRideBadTimeConfigurationError:
                            apiError = new PrescheduledRideBadTimeConfigurationError(message, announcement, error, requestId);
                            break;
                        case InvalidTime:
                            apiError = new InvalidTimeError(message, announcement, error, requestId);
                            break;
                        case PrescheduledRideError:
                            apiError = new PrescheduledRideError(message, error, requestId);
                            break;
                        case PrescheduledRideOverbookingError:
                            apiError = new PrescheduledRideOverbookingError(message, error, requestId);
                            break;
                        case PrescheduledRideTimeslotError:
                            apiError = new PrescheduledRideTimeslotError(message, error, requestId);
                            break;
                        case PrescheduledRideStatusError:
                            apiError = new PrescheduledRideStatusError(message, error, requestId);
                            break;
                        case CannotAcquireLockError:
                            apiError = new CannotAcquireLockError(message, error, requestId);
                            break;
                        // Built directly with message, code and uuid; AuthError extends this same
                        // class.
                        case TException:
                            apiError = new TException(message, error, requestId);
                            break;
                        case VoucherCodeError:
                            apiError = new VoucherCodeError(message, announcement, error, requestId);
                            break;
                        // Any FrontendError constant without its own case falls back to a plain
                        // APIError. It keeps message, code and uuid but drops the announcement.
                        default:
                            apiError = new APIError(message, error, requestId);
                            break;
                    }
                }

                return apiError;
            }

            return new APIError();
        } catch (Exception e) {
            // A failure drops every field, including those the first pass had already read. For
            // example, a RideRequestRefused body that fails its second parse loses its message and
            // uuid too.
            return new APIError();
        }
    }
}
