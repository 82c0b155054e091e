/*
 * Exposes expense codes from the DAO as a paged LiveData list, optionally narrowed by a filter.
 * loadExpenseCodes builds a new LiveData and replaces pagedExpenseCodes, so callers must observe
 * the new field after each load. reload first detaches the given owner's observers from the
 * previous list, then rebuilds.
 */
package via.rider.model;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import via.rider.repository.dao.ExpenseCodeDao;
import via.rider.repository.entities.ExpenseCodeEntity;

public class ExpenseCodeViewModel extends ViewModel {

    private ExpenseCodeDao expenseCodeDao;
    private String filter;

    public LiveData<PagedList<ExpenseCodeEntity>> pagedExpenseCodes;

    public void loadExpenseCodes(ExpenseCodeDao expenseCodeDao, String newFilter) {
        this.expenseCodeDao = expenseCodeDao;
        this.filter = newFilter;
        // Pages of 15 rows with a prefetch distance of 15 request the next page once scrolling
        // comes within 15 items of the loaded end. Placeholders let the list report its full size
        // before every row is loaded.
        final PagedList.Config pagedListConfig =
                new PagedList.Config.Builder().setEnablePlaceholders(true)
                        .setPrefetchDistance(15)
                        .setPageSize(15).build();

        // Prefix match on the filter; no filter lists every code
        DataSource.Factory<Integer, ExpenseCodeEntity> factory = TextUtils.isEmpty(filter)
                ? this.expenseCodeDao.getAllForPaging()
                : this.expenseCodeDao.getFilteredForPaging(filter + "%");

        // Assigns a new object, so observers still attached to the previous LiveData keep
        // receiving the old list.
        pagedExpenseCodes = new LivePagedListBuilder<>(factory, pagedListConfig).build();
    }

    public void reload(LifecycleOwner lifecycleOwner, ExpenseCodeDao expenseCodeDao, String newFilter) {
        // With no previous list or no owner, nothing is detached before the rebuild.
        if (pagedExpenseCodes != null && lifecycleOwner != null) {
            pagedExpenseCodes.removeObservers(lifecycleOwner);
        }
        loadExpenseCodes(expenseCodeDao, newFilter);
    }
}
