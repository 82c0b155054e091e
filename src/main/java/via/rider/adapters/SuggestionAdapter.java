/*
 * Adapts SuggestionOption items to rows of the platform's single-text list layout. The parent
 * ArrayAdapter inflates or reuses each row, then getView overwrites its text with the option's own
 * text in place of the item's toString().
 */
package via.rider.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import via.rider.frontend.entity.ride.SuggestionOption;

/**
 * Lists the rating suggestion options, one text row each.
 */
public class SuggestionAdapter extends ArrayAdapter<SuggestionOption> {

    public SuggestionAdapter(Context context, List<SuggestionOption> options) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1, options);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A null entry in the list gives a null item, and the row then shows no text.
        SuggestionOption option = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(option != null ? option.getText() : null);
        return view;
    }
}
