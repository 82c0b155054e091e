/*
 * Room DAO for stored expense codes. The paging queries both sort by name and give a
 * DataSource.Factory for paged lists.
 */
package via.rider.repository.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import via.rider.repository.entities.ExpenseCodeEntity;

@Dao
public interface ExpenseCodeDao {

    /**
     * Alphabetical by expenseCodeName, the same order as the filtered query.
     */
    @Query("SELECT * FROM ExpenseCodeEntity ORDER BY expenseCodeName")
    DataSource.Factory<Integer, ExpenseCodeEntity> getAllForPaging();

    /**
     * The filter is a LIKE pattern (the callers append "%" for a prefix match).
     */
    @Query("SELECT * FROM ExpenseCodeEntity WHERE expenseCodeName LIKE :filter ORDER BY expenseCodeName")
    DataSource.Factory<Integer, ExpenseCodeEntity> getFilteredForPaging(String filter);

    /**
     * Because expenseCodeName has a unique index, inserting a name already stored deletes the old
     * row and inserts a new one, which may get a new generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrReplace(ExpenseCodeEntity expenseCode);
}
