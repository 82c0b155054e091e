package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * An expense code the rider has entered before, kept to be offered again. A code is stored once:
 * entering it again replaces its row.
 */
@Entity(indices = {@Index(value = "expenseCodeName", unique = true)})
public class ExpenseCodeEntity {

    @PrimaryKey(autoGenerate = true)
    private int id;

    @NonNull
    private String expenseCodeName = "";

    public ExpenseCodeEntity() {
    }

    @Ignore
    public ExpenseCodeEntity(@NonNull String expenseCodeName) {
        this.expenseCodeName = expenseCodeName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @NonNull
    public String getExpenseCodeName() {
        return expenseCodeName;
    }

    public void setExpenseCodeName(@NonNull String expenseCodeName) {
        this.expenseCodeName = expenseCodeName;
    }
}
