package via.rider.frontend.error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The error codes the server sends in the "error" field that NetworkErrorParser turns into their
 * own APIError subclasses. Each constant is named exactly as the code goes over the wire.
 */
public enum FrontendError {
    AuthError,
    OriginInvalid,
    DestinationInvalid,
    WrongRideDirection,
    OriginNearDestination,
    ContactDataInvalid,
    RideRequestRefused,
    UnsupportedAppVersion,
    NoServiceNow,
    ServiceInactiveError,
    RiderMissingCPFError,
    TouristMissingCPFError,
    NoSuchProposal,
    ProposalAcceptanceRefused,
    StaleProposal,
    NoSuchRide,
    RideStatusError,
    InvalidPromoCode,
    NumberOfCreditCardsExceededError,
    IncorrectIdentificationDetailsError,
    AirportServiceInactive,
    CantProposalSmallVanWithCommuterBenefitsError,
    CouldNotUpdateToCommuterBenefitsCard,
    TippingError,
    AccountExistsError,
    NameInvalidError,
    MustHaveSubscriptionToAutoRenewError,
    LoginByBlockedUser,
    CannotPerformActionWithVirtualPM,
    InvalidPersonaEmail,
    InvalidPersona,
    TooManyPersonas,
    PhoneVerificationUserError,
    PhoneVerificationGeneralError,
    CannotDeleteCreditCardError,
    CouldNotGetRiderCurrentRideRoute,
    NoAlternativeCreditCardError,
    CardDoesNotBelongToRiderError,
    SuspiciousEmail,
    CreditCardInvalid,
    PaymentError,
    CannotRemoveLastCreditCardError,
    PreScheduleProposalFailed,
    DoubleBookingError,
    CannotUpdateCreditCardError,
    CouldNotUpdateDefaultToGooglePayError,
    AccountInactiveError,
    OriginDestinationInSameAirport,
    OriginDestinationInDifferentAirports,
    EmailVerificationError,
    CannotEditWavStatusError,
    SubscriptionRequiredError,
    PaymentMethodNotSupportedError,
    PrescheduledRideBadTimeConfigurationError,
    InvalidTime,
    PrescheduledRideError,
    PrescheduledRideOverbookingError,
    PrescheduledRideTimeslotError,
    PrescheduledRideStatusError,
    CannotAcquireLockError,
    TException,
    VoucherCodeError;

    private static final List<String> VALUES;

    static {
        List<String> values = new ArrayList<>();
        for (FrontendError frontendError : values()) {
            values.add(frontendError.name());
        }
        VALUES = Collections.unmodifiableList(values);
    }

    /**
     * The names of all constants, so a code can be checked before valueOf, which throws on an
     * unknown name.
     */
    public static List<String> getValues() {
        return VALUES;
    }
}
