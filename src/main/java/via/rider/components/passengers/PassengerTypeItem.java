/*
 * Builds the plus-one picker in code: a header with a title and close icon, a scrolling column of
 * type rows, and a confirm button. bind fills two pairs of parallel lists (types and their
 * counts), one pair for passengers and one for items, with one row per non-null type, and each
 * row's buttons edit only its own slot in its counts list. Confirm builds a PlusOnesConfirmedEvent
 * from copies of the offered types and from new types carrying the chosen counts, so the offered
 * type objects are never changed. getPeekHeight measures the whole sheet to decide whether the
 * bottom sheet should cap it.
 */
package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import hannover.rider.R;
import via.rider.eventbus.event.PayloadFactory;
import via.rider.eventbus.event.PlusOnesConfirmedEvent;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.response.GetPassengersTypesResponse;

/**
 * The sheet for changing the ride's passengers and items: one row per plus-one type the server
 * offers, each with its count and remove/add buttons, a close icon and a confirm button that hands
 * the chosen counts to the listener.
 */
public class PassengerTypeItem extends LinearLayout {

    /**
     * Receives the types offered and the ones chosen (with their counts) when the rider confirms.
     */
    public interface OnPassengersChangedListener {
        /**
         * The shown code always passes a PlusOnesConfirmedEvent here.
         */
        void onPassengersChanged(@NonNull PayloadFactory details);
    }

    /**
     * Part of the screen's height the sheet may take before it only peeks.
     */
    private static final float MAX_SCREEN_PART = 0.6f;

    private final ImageView closeIcon;
    private final LinearLayout typesContainer;
    private final Button confirmButton;
    /**
     * The type lists and count lists are parallel: counts.get(i) is the count of types.get(i).
     * addTypes appends to both together to keep them aligned.
     */
    private final List<PlusOneType> passengerTypes = new ArrayList<>();
    private final List<PlusOneType> itemTypes = new ArrayList<>();
    private final List<Integer> passengerCounts = new ArrayList<>();
    private final List<Integer> itemCounts = new ArrayList<>();
    @Nullable
    private OnPassengersChangedListener passengersChangedListener;

    public PassengerTypeItem(Context context) {
        this(context, null);
    }

    public PassengerTypeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.button_padding);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.white));

        // The title takes width 0 with weight 1, so it fills the remaining space and pushes the
        // close icon to the end.
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.passenger_types_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.ic_close_black_24dp);
        header.addView(closeIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        typesContainer = new LinearLayout(context);
        typesContainer.setOrientation(VERTICAL);
        // the rows scroll where the sheet only peeks, its Confirm staying in sight
        ScrollView rows = new ScrollView(context);
        rows.addView(typesContainer);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));

        confirmButton = new Button(context);
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(v -> notifyPassengersChanged());
        addView(confirmButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows a row per passenger type and per item type of the response. A type's count starts from
     * the matching entry (same type) of current, and from the response's own count otherwise.
     */
    public void bind(@NonNull GetPassengersTypesResponse response, @Nullable List<PlusOneType> current) {
        // All four lists and the rows are cleared so that binding again replaces the content
        // rather than appending to it and shifting the indexes the new rows capture.
        passengerTypes.clear();
        itemTypes.clear();
        passengerCounts.clear();
        itemCounts.clear();
        typesContainer.removeAllViews();
        // Passengers are added before items, so passenger rows sit above item rows in the one
        // container.
        addTypes(response.getPlusOneTypePassengers(), passengerTypes, passengerCounts, current);
        // The same current list is searched for both calls, so an entry matches whichever list
        // holds its type.
        addTypes(response.getPlusOneTypeItems(), itemTypes, itemCounts, current);
    }

    public void setOnCloseClickListener(@Nullable View.OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }

    public void setOnPassengersChangedListener(@Nullable OnPassengersChangedListener listener) {
        this.passengersChangedListener = listener;
    }

    /**
     * The height the sheet peeks at when the rows need more than the allowed part of the screen;
     * 0 when all of it fits.
     */
    public int getPeekHeight() {
        // Measuring at the exact screen width with unspecified height gives the sheet's full
        // natural height. Example: on a 2000 px high screen maxHeight is 1200; a measured 1500
        // returns 1200, a measured 900 returns 0.
        int width = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * MAX_SCREEN_PART);
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight() > maxHeight ? maxHeight : 0;
    }

    private void addTypes(@Nullable List<PlusOneType> offered, List<PlusOneType> types, List<Integer> counts,
                          @Nullable List<PlusOneType> current) {
        // A null list adds no rows.
        if (offered == null) {
            return;
        }
        for (PlusOneType type : offered) {
            if (type == null) {
                continue;
            }
            types.add(type);
            counts.add(startCount(type, current));
            // counts.size() - 1 is the slot just added, and the row's buttons capture that index.
            typesContainer.addView(createRow(type, counts, counts.size() - 1));
        }
    }

    /**
     * The first entry of current with the same type wins; entries that are null or have a null
     * type are skipped. A type whose own type is null never matches, since equals(null) is false.
     */
    private static int startCount(@NonNull PlusOneType type, @Nullable List<PlusOneType> current) {
        if (current != null) {
            for (PlusOneType chosen : current) {
                if (chosen != null && chosen.getType() != null && chosen.getType().equals(type.getType())) {
                    return chosen.getCount();
                }
            }
        }
        // With no current list or no match, the count the server sent is used.
        return type.getCount();
    }

    private View createRow(@NonNull PlusOneType type, final List<Integer> counts, final int index) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.passenger_plus_one_type_height));

        TextView title = new TextView(getContext());
        title.setText(type.getTitle());
        row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        final ImageView remove = new ImageView(getContext());
        final TextView count = new TextView(getContext());
        final ImageView add = new ImageView(getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.button_padding);
        count.setPadding(padding, 0, padding, 0);
        // The add image is set once because add is never disabled here; the remove image depends
        // on the count and is set by showCount.
        add.setImageResource(R.drawable.ic_add_passenger_small_black);
        row.addView(remove);
        row.addView(count);
        row.addView(add);

        // Sets the starting text and remove state before any tap.
        showCount(counts.get(index), count, remove);
        remove.setOnClickListener(v -> {
            // The guard keeps the count from going below zero even if a tap reaches a disabled
            // button.
            if (counts.get(index) > 0) {
                counts.set(index, counts.get(index) - 1);
                showCount(counts.get(index), count, remove);
            }
        });
        add.setOnClickListener(v -> {
            // This view sets no upper bound on the count.
            counts.set(index, counts.get(index) + 1);
            showCount(counts.get(index), count, remove);
        });
        return row;
    }

    /**
     * The count text, the remove button's enabled state and its image are updated together; at 0
     * the remove button is disabled and shows its disabled image.
     */
    private static void showCount(int value, TextView count, ImageView remove) {
        count.setText(String.valueOf(value));
        remove.setEnabled(value > 0);
        remove.setImageResource(value > 0 ? R.drawable.ic_remove_passenger_small_black
                : R.drawable.ic_remove_passenger_small_black_disabled);
    }

    /**
     * Without a listener confirm does nothing.
     */
    private void notifyPassengersChanged() {
        if (passengersChangedListener != null) {
            passengersChangedListener.onPassengersChanged(new PlusOnesConfirmedEvent(
                    new ArrayList<>(passengerTypes), chosen(passengerTypes, passengerCounts),
                    new ArrayList<>(itemTypes), chosen(itemTypes, itemCounts)));
        }
    }

    /**
     * The types with a count above 0, each carrying its chosen count.
     */
    private static List<PlusOneType> chosen(List<PlusOneType> types, List<Integer> counts) {
        // Example: types [A, B] with counts [2, 0] gives a single new A with count 2; B is left
        // out, and the offered A keeps the server's count.
        List<PlusOneType> chosen = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            if (counts.get(i) > 0) {
                PlusOneType type = types.get(i);
                chosen.add(new PlusOneType(type.getType(), type.getTitle(), counts.get(i)));
            }
        }
        return chosen;
    }
}
