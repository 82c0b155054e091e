package via.rider.repository;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.model.RecentExpenseCode;

/**
 * The expense code and note the rider entered last, with the route they were entered for. It is
 * offered again for the same route while the app runs, so it is kept in memory.
 */
public class RecentExpenseCodeRepository {

    private static RecentExpenseCode recentExpenseCode;

    public RecentExpenseCodeRepository(Context context) {
    }

    /**
     * Null forgets the stored code.
     */
    public void save(@Nullable RecentExpenseCode code) {
        synchronized (RecentExpenseCodeRepository.class) {
            recentExpenseCode = code;
        }
    }

    @Nullable
    public RecentExpenseCode getRecentExpenseCode() {
        synchronized (RecentExpenseCodeRepository.class) {
            return recentExpenseCode;
        }
    }
}
