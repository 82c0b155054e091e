package via.rider.analytics.helpers;

import via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog;

/**
 * Hosts helper functions to translate values from different formats into analytics - specific
 * formats.
 */
public class AnalyticsValueMapper {

	/**
	 * Maps a boolean reflecting whether the maps API used was the server proxy to the corresponding
	 * {@link via.rider.analytics.logs.trip.LocationApiResponseAnalyticsLog.MapsApiProvider} value.
	 *
	 * @param isServerProxy Whether the server proxy was utilized for maps API.
	 * @return The corresponding analytics {@link LocationApiResponseAnalyticsLog.MapsApiProvider}
	 * value.
	 */
	public static LocationApiResponseAnalyticsLog.MapsApiProvider toMapsApiProvider(boolean isServerProxy) {
		// Every value other than the server proxy is reported as GOOGLE. There is no third
		// outcome.
		return (isServerProxy
				? LocationApiResponseAnalyticsLog.MapsApiProvider.SERVER_PROXY
				: LocationApiResponseAnalyticsLog.MapsApiProvider.GOOGLE);
	}

	/**
	 * Maps a boolean to 'Yes' or 'No' string values.
	 *
	 * @param bool The boolean to map.
	 * @return 'Yes' if true, 'No' otherwise.
	 */
	public static String toYesNo(boolean bool) {
		// The exact capitalised strings "Yes" and "No", matching what several events write inline.
		return bool ? "Yes" : "No";
	}
}
