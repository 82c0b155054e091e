package via.rider.util;

import com.mparticle.MParticle;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.model.AddressType;

/**
 * Reports the rider's address searches to analytics: each answered search with the kind of address
 * searched for and how many searches of that kind this run has seen.
 */
public class SearchTracker {

    private static SearchTracker instance;

    private final Map<AddressType, Integer> searchCounts = new EnumMap<>(AddressType.class);

    public static synchronized SearchTracker getInstance() {
        if (instance == null) {
            instance = new SearchTracker();
        }
        return instance;
    }

    public synchronized void recordSearch(AddressType addressType) {
        if (addressType == null) {
            return;
        }
        Integer previous = searchCounts.get(addressType);
        int count = previous == null ? 1 : previous + 1;
        searchCounts.put(addressType, count);
        Map<String, String> attributes = new HashMap<>();
        attributes.put("address_type", addressType.name().toLowerCase());
        attributes.put("search_number", String.valueOf(count));
        AnalyticsLogger.logCustomEvent("address_search", MParticle.EventType.Search, attributes);
    }
}
