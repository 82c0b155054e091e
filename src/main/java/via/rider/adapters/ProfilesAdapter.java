/*
 * Binds profile items into rows. The title comes from the persona's type, or a fixed "new" text
 * when the item has no persona. The e-mail line and the current-profile mark show only when they
 * apply. The list given to the constructor is kept and cleared and refilled in place by setItems
 * and clearItems, so the caller's list changes with it. Every tap hands the row's item to the
 * listener.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import hannover.rider.R;

import via.rider.components.CustomTextView;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.model.ProfileItem;

/**
 * The account screen's list of the rider's profiles: each row names the profile's type and its
 * e-mail, marks the current profile (when asked to) and reports taps; a row without a profile
 * offers a new one.
 */
public class ProfilesAdapter extends RecyclerView.Adapter<ProfilesAdapter.ProfileViewHolder> {

    public interface OnProfileItemClickListener {
        void onProfileItemClick(ProfileItem item);
    }

    private final Context context;
    private final List<ProfileItem> items;
    private final boolean markCurrent;
    private final OnProfileItemClickListener listener;

    public ProfilesAdapter(Context context, List<ProfileItem> items, boolean markCurrent, OnProfileItemClickListener listener) {
        this.context = context;
        // A null list becomes a new empty one; otherwise the caller's own list object is stored,
        // not a copy.
        this.items = items != null ? items : new ArrayList<>();
        this.markCurrent = markCurrent;
        this.listener = listener;
    }

    /**
     * Clears before adding, so passing null empties the list just as clearItems does.
     */
    public void setItems(List<ProfileItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_profile, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileViewHolder holder, int position) {
        ProfileItem item = items.get(position);
        PersonaInfo persona = item.getPersona();
        // There are three cases: a persona with a type shows that type's text, no persona is the
        // add row, and a persona without a type gets an empty title. The empty title also clears
        // text left by a recycled row.
        if (persona != null && persona.getPersonaType() != null) {
            holder.nameView.setText(persona.getPersonaType().getTextId());
        } else if (persona == null) {
            // the row that adds a business profile
            holder.nameView.setText(R.string.profile_new_title);
        } else {
            holder.nameView.setText(null);
        }
        holder.emailView.setText(persona != null ? persona.getEmail() : null);
        // Hidden when there is no persona or no e-mail, so the add row shows only its title.
        holder.emailView.setVisibility(persona != null && persona.getEmail() != null ? View.VISIBLE : View.GONE);
        // Needs both markCurrent and the item's own flag; with markCurrent false no row shows the
        // mark.
        holder.currentMark.setVisibility(markCurrent && item.isCurrent() ? View.VISIBLE : View.GONE);
        // With no listener the tap is ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onProfileItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ProfileViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView nameView;
        final CustomTextView emailView;
        final ImageView currentMark;

        ProfileViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvProfileItemTitle);
            emailView = itemView.findViewById(R.id.tvProfileItemEmail);
            currentMark = itemView.findViewById(R.id.ivProfileItemCurrent);
        }
    }
}
