/*
 * Static helpers turn profile data and feature toggles into string values for analytics
 * properties. Payment methods become a list of enum ordinals written as text, the current persona
 * becomes a label, and the prescheduling toggles are read from the feature toggle repository and
 * written into a map supplied by the caller.
 */
package via.rider.analytics.helpers;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import via.rider.app.provider.AppRepositories;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.ProfileUtils;
import via.rider.infra.utils.ObjectUtils;

/**
 * Hosts profile-related information helper methods for analytics tagging.
 */
public class ProfileAnalyticsMapper {


	/**
	 * Provides the types of the payment methods
	 *
	 * @param paymentMethods List of the user payment methods
	 * @return payment method types string representation list
	 */
	public static List<String> paymentMethodTypes(@Nullable List<PaymentMethodInfo> paymentMethods) {
		// A null input gives an empty list rather than null, so callers can always iterate the
		// result.
		List<String> paymentMethodTypes = new ArrayList<>();
		if (paymentMethods != null) {
			for (PaymentMethodInfo methodInfo : paymentMethods) {
				// Each entry is the ordinal of the type as text, for example the third constant
				// gives "2"; when the supplier yields null, String.valueOf writes the text "null".
				paymentMethodTypes.add(
						String.valueOf(ObjectUtils.resolveOrNull(() -> methodInfo.getPaymentMethodType().ordinal())));
			}
		}
		return paymentMethodTypes;
	}

	public static String personaType() {
		PersonaInfo personaInfo = ProfileUtils.getCurrentPersona();
		// With no current persona the label is N/A, and any persona type other than PERSONAL is
		// reported as Business.
		if (personaInfo == null) {
			return "N/A";
		} else return personaInfo.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business";
	}

	/**
	 * Collects the different prescheduling - related properties and inserts them into a properties'
	 * map.
	 */
	public static void putPreschedulingProperties(Map<String, String> properties) {
		FeatureToggleRepository featureToggleRepo = AppRepositories.getInstance().getFeatureToggleRepository();
		boolean isPreschedulingV3Enabled = featureToggleRepo.isPreschedulingV3Enabled();
		boolean isBlockOnDemand = featureToggleRepo.shouldBlockOnDemandBooking();
		boolean canPrescheduleRides = featureToggleRepo.allowPreschedulingRides();
		// For example, with V3 on, on-demand blocked and prescheduling allowed, is_prescheduled is
		// Yes and the flag is prescheduling_rides_v3. With V3 off and prescheduling allowed, the
		// result is No and prescheduling_rides_v1.
		boolean isRiderPreschedulingV3Enabled = (isPreschedulingV3Enabled && canPrescheduleRides);
		boolean isRiderPreschedulingV1Enabled = (!isPreschedulingV3Enabled && canPrescheduleRides);
		boolean isRiderPrescheduledRide = (isPreschedulingV3Enabled && isBlockOnDemand && canPrescheduleRides);

		properties.put("is_prescheduled", isRiderPrescheduledRide ? "Yes" : "No");
		// This stays null when prescheduling rides are not allowed, so the map then receives a
		// null value under that key.
		String prescheduleFeatureFlag = null;
		if (isRiderPreschedulingV3Enabled) {
			prescheduleFeatureFlag = "prescheduling_rides_v3";
		} else if (isRiderPreschedulingV1Enabled) {
			prescheduleFeatureFlag = "prescheduling_rides_v1";
		}
		properties.put("prescheduling_toggle_on", prescheduleFeatureFlag);
		properties.put("block_on_demand_booking", isBlockOnDemand ? "Yes" : "No");
	}
}
