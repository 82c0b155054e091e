package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The passenger count of the proposal shown last, for the price breakdown requests that follow.
 */
public class PricingBreakdownRepository extends BaseRepository {

    private static final String PRICING_BREAKDOWN_PREFS = "via.rider.repository.PricingBreakdownRepository.PRICING_BREAKDOWN_PREFS";
    private static final String KEY_PASSENGERS_COUNT = "via.rider.repository.PricingBreakdownRepository.PASSENGERS_COUNT";

    public PricingBreakdownRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, PRICING_BREAKDOWN_PREFS);
    }

    public void savePassengersCount(int passengersCount) {
        setInt(KEY_PASSENGERS_COUNT, passengersCount);
    }

    /**
     * One passenger until a proposal was shown.
     */
    public int getPassengersCount() {
        return getInt(KEY_PASSENGERS_COUNT, 1);
    }
}
