/*
 * Stores two values in its own preferences file: the last ride credit balance, kept as text, and a
 * flag for the balance-reached-zero notice, which reads false until it is set.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

import via.rider.infra.repository.BaseRepository;

/**
 * The ride credit balance last seen and whether the rider was already told it ran out.
 */
public class RideCounterRepository extends BaseRepository {

    private static final String RIDE_COUNTER_PREFS = "via.rider.repository.RideCounterRepository.RIDE_COUNTER_PREFS";
    private static final String KEY_LAST_BALANCE_VALUE = "via.rider.repository.RideCounterRepository.LAST_BALANCE_VALUE";
    private static final String KEY_BALANCE_GOES_TO_ZERO_SHOWN = "via.rider.repository.RideCounterRepository.BALANCE_GOES_TO_ZERO_SHOWN";

    public RideCounterRepository(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, RIDE_COUNTER_PREFS);
    }

    /**
     * toPlainString keeps exponent notation out of the stored text. For example, a balance of 1E+3
     * is written as "1000", which getLastBalanceValue parses back with new BigDecimal.
     */
    public void setLastBalanceValue(@Nullable BigDecimal balance) {
        setString(KEY_LAST_BALANCE_VALUE, balance != null ? balance.toPlainString() : null);
    }

    @Nullable
    public BigDecimal getLastBalanceValue() {
        String balance = getString(KEY_LAST_BALANCE_VALUE, null);
        // A missing or null stored string reads as null instead of reaching the BigDecimal
        // constructor.
        return balance != null ? new BigDecimal(balance) : null;
    }

    public void setBalanceGoesToZeroShown(boolean shown) {
        setBoolean(KEY_BALANCE_GOES_TO_ZERO_SHOWN, shown);
    }

    public boolean isBalanceGoesToZeroShown() {
        return getBoolean(KEY_BALANCE_GOES_TO_ZERO_SHOWN, false);
    }
}
