package via.rider.repository;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.ExpenseCodeViewModel;
import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.entities.ExpenseCodeEntity;

/**
 * The expense codes the rider has entered, offered again as a paged list filtered by prefix.
 */
public class ExpenseCodesRepository {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ExpenseCodesRepository.class);

    private final ExpenseCodeDao mExpenseCodeDao;

    public ExpenseCodesRepository() {
        mExpenseCodeDao = ViaRiderDatabaseManager.getInstance().getDatabase().getExpenseCodeDao();
    }

    /**
     * Stores the code in the background; a code already stored is replaced, not repeated.
     */
    public void insertOrReplaceExpenseCode(String code) {
        Completable.fromAction(() -> mExpenseCodeDao.insertOrReplace(new ExpenseCodeEntity(code)))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> LOGGER.debug("insertOrReplaceExpenseCode done"),
                        e -> LOGGER.error("insertOrReplaceExpenseCode failed", e));
    }

    /**
     * All stored codes, or those starting with the filter when one is given.
     */
    public LiveData<PagedList<ExpenseCodeEntity>> getPagedResult(@Nullable String filter) {
        ExpenseCodeViewModel expenseCodeViewModel = new ExpenseCodeViewModel();
        expenseCodeViewModel.loadExpenseCodes(mExpenseCodeDao, filter);
        return expenseCodeViewModel.pagedExpenseCodes;
    }
}
