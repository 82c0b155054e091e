/*
 * Shows repeat options as radio rows. A row is checked when its type equals the held selected
 * option's type, so matching is by type, not by object identity. A tap first stores the tapped
 * option and redraws all rows, then tells the listener. The list therefore shows the new choice
 * even if the listener does nothing.
 */
package via.rider.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import hannover.rider.R;

import via.rider.frontend.entity.ride.recurring.RecurringOption;

/**
 * The repeat options of a scheduled ride, one radio row each; the selected one is checked and a
 * tap reports the option.
 */
public class RecurringOptionsAdapter extends RecyclerView.Adapter<RecurringOptionsAdapter.OptionViewHolder> {

    public interface OnOptionSelectedListener {
        void onRecurringOptionSelected(RecurringOption option);
    }

    /**
     * Kept by reference; a null list gives zero rows.
     */
    private final List<RecurringOption> options;
    private final OnOptionSelectedListener listener;
    @Nullable
    private RecurringOption selectedOption;

    public RecurringOptionsAdapter(List<RecurringOption> options, @Nullable RecurringOption selectedOption, OnOptionSelectedListener listener) {
        this.options = options;
        this.selectedOption = selectedOption;
        this.listener = listener;
    }

    /**
     * Redraws every row so the previously checked button gets unchecked; null unchecks them all.
     */
    public void setSelectedOption(@Nullable RecurringOption option) {
        selectedOption = option;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recurring_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        RecurringOption option = options.get(position);
        holder.button.setText(option.getTitle());
        // Options sharing a type with the selected one all show checked.
        holder.button.setChecked(selectedOption != null && selectedOption.getType() == option.getType());
        // The adapter updates its own selection before the listener runs, so a listener that calls
        // setSelectedOption again only redraws.
        holder.button.setOnClickListener(v -> {
            setSelectedOption(option);
            if (listener != null) {
                listener.onRecurringOptionSelected(option);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options != null ? options.size() : 0;
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final RadioButton button;

        OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.rbRecurringOption);
        }
    }
}
