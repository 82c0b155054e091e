/*
 * Shows a paged list of expense codes as single text rows and forwards taps to an optional
 * listener. The diff callback lets the paged list work out which rows changed when a new page list
 * arrives.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;

import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.entities.ExpenseCodeEntity;

public class ExpenseCodeAdapter extends PagedListAdapter<ExpenseCodeEntity, ExpenseCodeAdapter.ExpenseCodeViewHolder> {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ExpenseCodeAdapter.class);

    /**
     * Optional; when null, taps are ignored.
     */
    private OnExpenseCodeClickListener clickListener;

    public ExpenseCodeAdapter() {
        super(diffCallback);
    }

    @NonNull
    @Override
    public ExpenseCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View expenseCodeView = inflater.inflate(R.layout.expense_code_item, parent, false);

        return new ExpenseCodeViewHolder(expenseCodeView);
    }

    /**
     * Does nothing until setClickListener has been called.
     */
    private void dispatchClick(ExpenseCodeEntity expenseCode, View v) {
        if (this.clickListener != null) {
            clickListener.onExpenseCodeClick(expenseCode);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ExpenseCodeViewHolder holder, int position) {
        // A paged list returns null for a placeholder not loaded yet. The text is then left unset,
        // but the click handler is still attached and passes null to the listener.
        ExpenseCodeEntity address = getItem(position);
        if (address != null) {
            String expenseCodeName = address.getExpenseCodeName();
            holder.titleText.setText(expenseCodeName);
        }
        holder.itemView.setOnClickListener(v -> {
            dispatchClick(address, v);
        });
    }

    public void setClickListener(OnExpenseCodeClickListener clickListener) {
        this.clickListener = clickListener;

    }

    public static class ExpenseCodeViewHolder extends RecyclerView.ViewHolder {

        public ExpenseCodeViewHolder(View expenseCodeView) {
            super(expenseCodeView);
            // Marks the holder as not recyclable, so the RecyclerView does not reuse it for other
            // positions.
            setIsRecyclable(false);
            titleText = expenseCodeView.findViewById(R.id.tvExpenseCode);
        }

        public CustomTextView titleText;
    }

    /*
     * Compares expense codes by id and, for content changes, by name.
     */
    private static DiffUtil.ItemCallback<ExpenseCodeEntity> diffCallback = new DiffUtil.ItemCallback<ExpenseCodeEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull ExpenseCodeEntity oldItem,
                                       @NonNull ExpenseCodeEntity newItem) {
            // Items are the same row when their ids match; only then is areContentsTheSame
            // consulted.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull ExpenseCodeEntity oldItem,
                                          @NonNull ExpenseCodeEntity newItem) {
            // A null name on the old item would throw here.
            return oldItem.getExpenseCodeName().equals(newItem.getExpenseCodeName());
        }
    };

    public interface OnExpenseCodeClickListener {
        void onExpenseCodeClick(ExpenseCodeEntity expenseCode);
    }
}
