/*
 * Retrofit turns this interface into a working client at runtime. Each method returns a Call that
 * sends nothing until it is executed or enqueued, and a Call can run only once, so a retry needs
 * clone(). Many calls share a body type: several take only AuthClientBody, which carries just the
 * caller's identity, and some response types serve more than one call. A call that needs other
 * input has its own body class.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import via.rider.frontend.request.body.AcceptProposalBody;
import via.rider.frontend.request.body.AddCreditCardBody;
import via.rider.frontend.request.body.AddPersonaBody;
import via.rider.frontend.request.body.AddRideFeedbackBody;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.request.body.AutoRefillBody;
import via.rider.frontend.request.body.AutoRenewBody;
import via.rider.frontend.request.body.BoardRideBody;
import via.rider.frontend.request.body.CancelPrescheduledRecurringSeriesRideBody;
import via.rider.frontend.request.body.CancelRideBody;
import via.rider.frontend.request.body.CancelRideProposalBody;
import via.rider.frontend.request.body.CancellationDetailsBody;
import via.rider.frontend.request.body.ChangePasswordBody;
import via.rider.frontend.request.body.CheckNewAccountValidBody;
import via.rider.frontend.request.body.CheckNewPhoneValidBody;
import via.rider.frontend.request.body.CheckVerificationBody;
import via.rider.frontend.request.body.ChoosePersonaBody;
import via.rider.frontend.request.body.CityBody;
import via.rider.frontend.request.body.ConfigurationBody;
import via.rider.frontend.request.body.CreateAccountBody;
import via.rider.frontend.request.body.DeletePersonaBody;
import via.rider.frontend.request.body.EditCreditCardBody;
import via.rider.frontend.request.body.EventRequestBody;
import via.rider.frontend.request.body.ExecuteSupportActionBody;
import via.rider.frontend.request.body.ExtendedSubscriptionBody;
import via.rider.frontend.request.body.ExternalLoginValidateBody;
import via.rider.frontend.request.body.FeatureTogglesBody;
import via.rider.frontend.request.body.ForgotPasswordBody;
import via.rider.frontend.request.body.GetPrescheduledTimeslotsMethodsReq;
import via.rider.frontend.request.body.GetPrescheduledTimeslotsReq;
import via.rider.frontend.request.body.GetProposalsBody;
import via.rider.frontend.request.body.HeartBeatBody;
import via.rider.frontend.request.body.LoginBody;
import via.rider.frontend.request.body.MakePurchaseBody;
import via.rider.frontend.request.body.ManualSelectionWhitelistsBody;
import via.rider.frontend.request.body.MultilegProposalBody;
import via.rider.frontend.request.body.PassengerCountEstimateBody;
import via.rider.frontend.request.body.PassengerCountUpdateBody;
import via.rider.frontend.request.body.PassengersTypesBody;
import via.rider.frontend.request.body.PaymentClientDataRequestBody;
import via.rider.frontend.request.body.PaymentHistoryBody;
import via.rider.frontend.request.body.PersonalMeterBody;
import via.rider.frontend.request.body.PoiRequestBody;
import via.rider.frontend.request.body.PostRideDataBody;
import via.rider.frontend.request.body.PrescheduledProposalBody;
import via.rider.frontend.request.body.PriceBreakdownBody;
import via.rider.frontend.request.body.PublicTransportTimetableBody;
import via.rider.frontend.request.body.RecurringRideBody;
import via.rider.frontend.request.body.RemoveCreditCardBody;
import via.rider.frontend.request.body.RideFeedbackDetailsBody;
import via.rider.frontend.request.body.RideHistoryDetailsBody;
import via.rider.frontend.request.body.RouteBody;
import via.rider.frontend.request.body.ServiceAreaReq;
import via.rider.frontend.request.body.ShareConfigurationsBody;
import via.rider.frontend.request.body.SsoLoginUrlBody;
import via.rider.frontend.request.body.SupportActionDetailsBody;
import via.rider.frontend.request.body.SupportActionsListBody;
import via.rider.frontend.request.body.TippingBody;
import via.rider.frontend.request.body.TravelReasonBody;
import via.rider.frontend.request.body.TripSupportActionsBody;
import via.rider.frontend.request.body.UpdatePersonaBody;
import via.rider.frontend.request.body.UpdateProfileBody;
import via.rider.frontend.request.body.UsePromoCodeBody;
import via.rider.frontend.request.body.ValidatePrescheduledRideBody;
import via.rider.frontend.request.body.VerificationBody;
import via.rider.frontend.request.body.WebVerificationBody;
import via.rider.frontend.request.body.concessions.GetConcessionsBody;
import via.rider.frontend.request.body.concessions.SetConcessionBody;
import via.rider.frontend.request.tickets.body.GetTicketsBody;
import via.rider.frontend.request.tickets.body.PurchaseTicketsBody;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.DefaultCreditCardResponse;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.GetCityResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.GetExtendedSubscriptionDetailsResponse;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetRouteResponse;
import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.response.LogoutResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.MultilegProposalResponse;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.frontend.response.PassengerCountChangeEstimateResponse;
import via.rider.frontend.response.PassengerCountChangeUpdateResponse;
import via.rider.frontend.response.PaymentHistoryResponse;
import via.rider.frontend.response.PaymentSessionResponse;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.frontend.response.SendAppEventResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.frontend.response.SetAutoRenewResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.TravelReasonResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.frontend.response.concessions.GetConcessionsResponse;
import via.rider.frontend.response.concessions.SetConcessionResponse;
import via.rider.frontend.response.tickets.GetTicketsResponse;
import via.rider.frontend.response.tickets.PurchaseTicketsResponse;

/**
 * The ride server's calls. Each one POSTs its JSON body to a path of the same name under the base
 * URL that NetworkModule was built with, and the JSON answer is read into the response type.
 */
public interface ViaApi {

    /**
     * Like every method here, the path has no leading slash, so Retrofit resolves it against the
     * base URL's own path instead of the host root.
     */
    @POST("acceptProposal")
    Call<AcceptProposalResponse> acceptProposal(@Body AcceptProposalBody body);

    /**
     * Shares AddEditCreditCardResponse with editCreditCard, so both answers can go through one
     * handling path.
     */
    @POST("addCreditCard")
    Call<AddEditCreditCardResponse> addCreditCard(@Body AddCreditCardBody body);

    /**
     * Each persona call (add, choose, update, delete) has its own body and response types.
     */
    @POST("addPersonaRequest")
    Call<AddPersonaResponse> addPersonaRequest(@Body AddPersonaBody body);

    @POST("addRideFeedback")
    Call<AddRideFeedbackResponse> addRideFeedback(@Body AddRideFeedbackBody body);

    /**
     * BoardRideBody is used only here.
     */
    @POST("boardRide")
    Call<BoardRideResponse> boardRide(@Body BoardRideBody body);

    /**
     * Takes the same PrescheduledProposalBody type as a proposal, and shares
     * PrescheduledRecurringRideResponse with editRecurringPreScheduledRide.
     */
    @POST("bookRecurringPreScheduledRide")
    Call<PrescheduledRecurringRideResponse> bookRecurringPreScheduledRide(@Body PrescheduledProposalBody body);

    /**
     * Cancels through its own body type, separate from CancelRideBody.
     */
    @POST("cancelRecurringPreScheduledRide")
    Call<CancelPrescheduledRecurringSeriesRideResponse> cancelRecurringPreScheduledRide(@Body CancelPrescheduledRecurringSeriesRideBody body);

    /**
     * cancelRide and cancelRideProposal are separate paths with separate body and response types.
     */
    @POST("cancelRide")
    Call<CancelRideResponse> cancelRide(@Body CancelRideBody body);

    @POST("cancelRideProposal")
    Call<CancelRideProposalResponse> cancelRideProposal(@Body CancelRideProposalBody body);

    /**
     * ChangePasswordBody and ForgotPasswordBody are different types, one per path.
     */
    @POST("changePassword")
    Call<ChangePasswordResponse> changePassword(@Body ChangePasswordBody body);

    /**
     * Answers with CheckNewAccountValidResponse, while checkNewPhoneValid below uses
     * NewPhoneValidResponse.
     */
    @POST("checkNewAccountValid")
    Call<CheckNewAccountValidResponse> checkNewAccountValid(@Body CheckNewAccountValidBody body);

    /**
     * The response type's name differs from the path's name.
     */
    @POST("checkNewPhoneValid")
    Call<NewPhoneValidResponse> checkNewPhoneValid(@Body CheckNewPhoneValidBody body);

    /**
     * Shares VerificationResponse with startVerification, so both steps read the same answer
     * shape.
     */
    @POST("checkVerification")
    Call<VerificationResponse> checkVerification(@Body CheckVerificationBody body);

    @POST("choosePersonaRequest")
    Call<ChoosePersonaResponse> choosePersonaRequest(@Body ChoosePersonaBody body);

    /**
     * CreateAccountBody is used only here.
     */
    @POST("createAccount")
    Call<CreateAccountResponse> createAccount(@Body CreateAccountBody body);

    /**
     * The body is PaymentClientDataRequestBody and the answer is PaymentSessionResponse; neither
     * name matches the path.
     */
    @POST("createPaymentSession")
    Call<PaymentSessionResponse> createPaymentSession(@Body PaymentClientDataRequestBody body);

    @POST("deletePersonaRequest")
    Call<DeletePersonaResponse> deletePersonaRequest(@Body DeletePersonaBody body);

    /**
     * Needs no input beyond the caller's identity.
     */
    @POST("driverCall")
    Call<DriverCallResponse> driverCall(@Body AuthClientBody body);

    /**
     * Shares AddEditCreditCardResponse with addCreditCard.
     */
    @POST("editCreditCard")
    Call<AddEditCreditCardResponse> editCreditCard(@Body EditCreditCardBody body);

    /**
     * Takes RecurringRideBody, unlike bookRecurringPreScheduledRide, yet answers with the same
     * PrescheduledRecurringRideResponse.
     */
    @POST("editRecurringPreScheduledRide")
    Call<PrescheduledRecurringRideResponse> editRecurringPreScheduledRide(@Body RecurringRideBody body);

    /**
     * Passenger count changes have two calls, this one and updatePassengerCountChange, each with
     * its own body and response type.
     */
    @POST("estimatePassengerCountChange")
    Call<PassengerCountChangeEstimateResponse> estimatePassengerCountChange(@Body PassengerCountEstimateBody body);

    /**
     * Pairs with getSupportActionDetails and getSupportActionsList, each with its own body type.
     */
    @POST("executeSupportAction")
    Call<ExecuteSupportActionResponse> executeSupportAction(@Body ExecuteSupportActionBody body);

    /**
     * The path is singular while the body and response types are plural.
     */
    @POST("featureToggle")
    Call<FeatureTogglesResponse> featureToggle(@Body FeatureTogglesBody body);

    @POST("forgotPassword")
    Call<ForgotPasswordResponse> forgotPassword(@Body ForgotPasswordBody body);

    /**
     * Only the caller's identity is sent.
     */
    @POST("getAccount")
    Call<GetAccountResponse> getAccount(@Body AuthClientBody body);

    /**
     * Only the caller's identity is sent.
     */
    @POST("getAvailablePaymentMethods")
    Call<GetAvailablePaymentMethodsResponse> getAvailablePaymentMethods(@Body AuthClientBody body);

    @POST("getCancellationDetails")
    Call<GetCancellationDetailsResponse> getCancellationDetails(@Body CancellationDetailsBody body);

    /**
     * CityBody is used only here.
     */
    @POST("getCity")
    Call<GetCityResponse> getCity(@Body CityBody body);

    /**
     * Only the caller's identity is sent.
     */
    @POST("getCommuterBenefits")
    Call<GetCommuterBenefitsResponse> getCommuterBenefits(@Body AuthClientBody body);

    /**
     * Concession types come from the concessions sub-packages, as do those of setConcession.
     */
    @POST("getConcessions")
    Call<GetConcessionsResponse> getConcessions(@Body GetConcessionsBody body);

    /**
     * Takes ConfigurationBody, while getRiderConfigurations below needs only AuthClientBody.
     */
    @POST("getConfiguration")
    Call<GetConfigurationResponse> getConfiguration(@Body ConfigurationBody body);

    /**
     * Only the caller's identity is sent.
     */
    @POST("getEnjoyTheRideScreenStrings")
    Call<GetEnjoyTheRideScreenStringsResponse> getEnjoyTheRideScreenStrings(@Body AuthClientBody body);

    /**
     * The response type is the one SubscriptionDetailsFragment.setDetails takes.
     */
    @POST("getExtendedSubscriptionDetails")
    Call<GetExtendedSubscriptionDetailsResponse> getExtendedSubscriptionDetails(@Body ExtendedSubscriptionBody body);

    /**
     * The path starts with "get" but takes its own validate body.
     */
    @POST("getExternalLoginValidate")
    Call<ExternalLoginValidateResponse> getExternalLoginValidate(@Body ExternalLoginValidateBody body);

    @POST("getManualSelectionWhitelists")
    Call<ManualSelectionWhitelistsResponse> getManualSelectionWhitelists(@Body ManualSelectionWhitelistsBody body);

    /**
     * Only the caller's identity is sent.
     */
    @POST("getMaskedPhone")
    Call<MaskedPhoneResponse> getMaskedPhone(@Body AuthClientBody body);

    /**
     * The path says route while the body and response types say proposal.
     */
    @POST("getMultilegRoute")
    Call<MultilegProposalResponse> getMultilegRoute(@Body MultilegProposalBody body);

    @POST("getPassengersTypes")
    Call<GetPassengersTypesResponse> getPassengersTypes(@Body PassengersTypesBody body);

    /**
     * PaymentHistoryBody is used only here.
     */
    @POST("getPaymentHistory")
    Call<PaymentHistoryResponse> getPaymentHistory(@Body PaymentHistoryBody body);

    @POST("getPersonalMeterInfo")
    Call<PersonalMeterInfoResponse> getPersonalMeterInfo(@Body PersonalMeterBody body);

    /**
     * The body is PoiRequestBody and the answer is GetPoiResponse.
     */
    @POST("getPoiList")
    Call<GetPoiResponse> getPoiList(@Body PoiRequestBody body);

    /**
     * Only the caller's identity is sent.
     */
    @POST("getPopup")
    Call<GetPopupResponse> getPopup(@Body AuthClientBody body);

    /**
     * PostRideDataBody is used only here.
     */
    @POST("getPostRideData")
    Call<PostRideDataResponse> getPostRideData(@Body PostRideDataBody body);

    /**
     * Uses the same TippingBody and TippingResponse types as getTipping; only the path differs.
     */
    @POST("getPostRideTipping")
    Call<TippingResponse> getPostRideTipping(@Body TippingBody body);

    /**
     * These timeslot types end in Req rather than Body.
     */
    @POST("getPrescheduledTimeslots")
    Call<PrescheduledTimeslotsResponse> getPrescheduledTimeslots(@Body GetPrescheduledTimeslotsReq body);

    @POST("getPrescheduledTimeslotsMethods")
    Call<PrescheduledTimeslotsMethodsResponse> getPrescheduledTimeslotsMethods(@Body GetPrescheduledTimeslotsMethodsReq body);

    /**
     * PriceBreakdownBody is used only here.
     */
    @POST("getPriceBreakdown")
    Call<PriceBreakdownResponse> getPriceBreakdown(@Body PriceBreakdownBody body);

    /**
     * The body is GetProposalsBody and the answer is ProposalResponse.
     */
    @POST("getProposals")
    Call<ProposalResponse> getProposals(@Body GetProposalsBody body);

    @POST("getPublicTransportTimetable")
    Call<PublicTransportTimetableResponse> getPublicTransportTimetable(@Body PublicTransportTimetableBody body);

    /**
     * Needs only the caller's identity, and the answer is the series response type.
     */
    @POST("getRecurringPreScheduledRide")
    Call<PrescheduledRecurringSeriesRidesResponse> getRecurringPreScheduledRide(@Body AuthClientBody body);

    @POST("getRideFeedbackDetails")
    Call<RideFeedbackDetailsResponse> getRideFeedbackDetails(@Body RideFeedbackDetailsBody body);

    /**
     * RideHistoryDetailsBody is used only here.
     */
    @POST("getRideHistoryDetails")
    Call<RideHistoryDetailsResponse> getRideHistoryDetails(@Body RideHistoryDetailsBody body);

    /**
     * Only the caller's identity is sent.
     */
    @POST("getRiderConfigurations")
    Call<GetRiderConfigurationResponse> getRiderConfigurations(@Body AuthClientBody body);

    @POST("getRoute")
    Call<GetRouteResponse> getRoute(@Body RouteBody body);

    /**
     * SsoLoginUrlBody is used only here.
     */
    @POST("getSSOLoginUrl")
    Call<GetSSOLoginUrlResponse> getSSOLoginUrl(@Body SsoLoginUrlBody body);

    /**
     * ServiceAreaReq is the body type's name.
     */
    @POST("getServiceArea")
    Call<ServiceAreaResponse> getServiceArea(@Body ServiceAreaReq body);

    @POST("getShareConfigurations")
    Call<GetShareConfigurationsResponse> getShareConfigurations(@Body ShareConfigurationsBody body);

    @POST("getSupportActionDetails")
    Call<GetSupportActionDetailsResponse> getSupportActionDetails(@Body SupportActionDetailsBody body);

    /**
     * SupportActionsListBody is used only here.
     */
    @POST("getSupportActionsList")
    Call<GetSupportActionsListResponse> getSupportActionsList(@Body SupportActionsListBody body);

    /**
     * Ticket types come from the tickets sub-packages, as do those of purchaseTickets.
     */
    @POST("getTickets")
    Call<GetTicketsResponse> getTickets(@Body GetTicketsBody body);

    /**
     * Shares TippingBody and TippingResponse with getPostRideTipping.
     */
    @POST("getTipping")
    Call<TippingResponse> getTipping(@Body TippingBody body);

    @POST("getTravelReasons")
    Call<TravelReasonResponse> getTravelReasons(@Body TravelReasonBody body);

    /**
     * Separate from getSupportActionsList, with its own body and response types.
     */
    @POST("getTripSupportActionsList")
    Call<TripSupportActionsResponse> getTripSupportActionsList(@Body TripSupportActionsBody body);

    /**
     * WebVerificationBody is used only here.
     */
    @POST("getWebVerificationDetails")
    Call<WebVerificationResponse> getWebVerificationDetails(@Body WebVerificationBody body);

    /**
     * timeout (milliseconds) goes out as the "timeout" header, which TimeoutHeaderInterceptor reads
     * and strips before the request leaves.
     */
    @POST("heartBeat")
    Call<HeartBeatResponse> heartBeat(@Header("timeout") long timeout, @Body HeartBeatBody body);

    /**
     * Only the caller's identity is sent.
     */
    @POST("logOut")
    Call<LogoutResponse> logOut(@Body AuthClientBody body);

    /**
     * LoginBody is used only here.
     */
    @POST("login")
    Call<LoginResponse> login(@Body LoginBody body);

    /**
     * MakePurchaseBody is used only here.
     */
    @POST("makePurchase")
    Call<MakePurchaseResponse> makePurchase(@Body MakePurchaseBody body);

    @POST("purchaseTickets")
    Call<PurchaseTicketsResponse> purchaseTickets(@Body PurchaseTicketsBody body);

    /**
     * Answers with DefaultCreditCardResponse, not the add or edit response type.
     */
    @POST("removeCreditCard")
    Call<DefaultCreditCardResponse> removeCreditCard(@Body RemoveCreditCardBody body);

    /**
     * Only the caller's identity is sent.
     */
    @POST("resendEmailVerification")
    Call<ResendEmailVerificationResponse> resendEmailVerification(@Body AuthClientBody body);

    /**
     * The body is EventRequestBody and the answer is SendAppEventResponse.
     */
    @POST("sendAppEvent")
    Call<SendAppEventResponse> sendAppEvent(@Body EventRequestBody body);

    /**
     * setAutoRefill and setAutoRenewSubscription each have their own body and response types.
     */
    @POST("setAutoRefill")
    Call<SetAutoRefillResponse> setAutoRefill(@Body AutoRefillBody body);

    @POST("setAutoRenewSubscription")
    Call<SetAutoRenewResponse> setAutoRenewSubscription(@Body AutoRenewBody body);

    @POST("setConcession")
    Call<SetConcessionResponse> setConcession(@Body SetConcessionBody body);

    /**
     * Shares VerificationResponse with checkVerification.
     */
    @POST("startVerification")
    Call<VerificationResponse> startVerification(@Body VerificationBody body);

    @POST("updatePassengerCountChange")
    Call<PassengerCountChangeUpdateResponse> updatePassengerCountChange(@Body PassengerCountUpdateBody body);

    /**
     * UpdatePersonaBody is used only here.
     */
    @POST("updatePersonaRequest")
    Call<UpdatePersonaResponse> updatePersonaRequest(@Body UpdatePersonaBody body);

    /**
     * UpdateProfileBody is used only here.
     */
    @POST("updateProfile")
    Call<UpdateProfileResponse> updateProfile(@Body UpdateProfileBody body);

    /**
     * UsePromoCodeBody is used only here.
     */
    @POST("usePromoCode")
    Call<UsePromoCodeResponse> usePromoCode(@Body UsePromoCodeBody body);

    /**
     * Takes ValidatePrescheduledRideBody, a different type from the booking and editing bodies.
     */
    @POST("validateRecurringPreScheduledRide")
    Call<ValidatePrescheduledRideResponse> validateRecurringPreScheduledRide(@Body ValidatePrescheduledRideBody body);
}
