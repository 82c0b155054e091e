/*
 * Feeds a RecyclerView with a flat list of suggestions in which header entries and selectable
 * address, favorite and place entries are mixed together. getItemViewType sorts each entry into
 * the header or item view type by its suggestion type, and onCreateViewHolder builds the matching
 * holder. onBindViewHolder then fills it: items get a name or description and an icon chosen from
 * the favorite's numeric type and the adapter's address type, and headers get a title and margins.
 * Tapping an item hands the bound suggestion to the OnSuggestionClickListener. setSuggestions can
 * replace the list at any time, and it redraws every row.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.ConfigManager;
import via.rider.model.AddressType;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;
import via.rider.repository.entities.PoiEntity;

public class AddressSuggestionsAdapter extends RecyclerView.Adapter<AddressSuggestionsAdapter.SuggestionViewHolder> {
    public static final ViaLogger logger = ViaLogger.getLogger(AddressSuggestionsAdapter.class);
    /**
     * May be null; getItemCount then reports 0 and getSuggestion returns null, so no row is bound.
     */
    private List<SerializableSuggestion> suggestions;
    private OnSuggestionClickListener listener;
    /**
     * Chooses pickup-style or dropoff-style icons in onBindViewHolder; the PICKUP default is
     * replaced by whatever the constructor receives.
     */
    private AddressType addressType = AddressType.PICKUP;
    protected Context context;

    public AddressSuggestionsAdapter(Context context, List<SerializableSuggestion> suggestions, AddressType type, OnSuggestionClickListener listener) {
        this.context = context;
        this.suggestions = suggestions;
        this.listener = listener;
        this.addressType = type;

    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so an id follows the slot and not the suggestion that occupies
        // it.
        return position;
    }

    /**
     * Only ordinals leave this enum: HEADER is 0 and ITEM is 1, and onCreateViewHolder compares
     * viewType against the same ordinals.
     */
    private enum VIEW_TYPES {
        HEADER, ITEM
    }

    public interface OnSuggestionClickListener {
        void onSuggestionSelected(SerializableSuggestion suggestion);
    }

    /**
     * Swaps in the given list by reference and redraws every row.
     */
    public void setSuggestions(List<SerializableSuggestion> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    /**
     * Returns null only when no list is set; an index outside the list goes straight to List.get.
     */
    public SerializableSuggestion getSuggestion(int position) {
        return suggestions == null ? null : suggestions.get(position);
    }

    @Override
    public int getItemCount() {
        return suggestions == null ? 0 : suggestions.size();
    }

    /**
     * True for null, empty or whitespace-only text; for example "  " trims to "" and counts as
     * blank.
     */
    private boolean isBlank(String str) {
        return str == null || str.length() == 0 || TextUtils.isEmpty(str.trim());
    }

    /**
     * Uses the pickup colour when isPickup is true and the dropoff colour otherwise; SRC_ATOP
     * paints the colour over the drawable's opaque pixels, so the icon keeps its shape.
     */
    private void applyTint(boolean isPickup, ImageView imageView) {
        int favIconColor = isPickup ? R.color.address_suggestion_list_item_pickup_color :
                R.color.address_suggestion_list_item_dropoff_color;
        imageView.setColorFilter(ContextCompat.getColor(context, favIconColor), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * If POI available we set the poi icon else we set the custom favorite icon
     */
    private void setPoiIcon(SerializableSuggestion suggestion, boolean isPickupOrFavorite, ImageView imageView) {
        // Requires the suggestion to carry a serializable favorite; only POI icons are tinted, and
        // the fallback drawable is used untinted.
        PoiEntity poiEntity = suggestion.getSerializableFavorite().getPoiEntity();

        if (poiEntity != null) {
            imageView.setImageResource(poiEntity.getPoiType().getPoiIconResIdBig());
            applyTint(isPickupOrFavorite, imageView);
        } else {
            imageView.setImageResource(isPickupOrFavorite ? R.drawable.ic_pu_fav_custom : R.drawable.ic_do_fav_custom);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than the three element types, including every header type, is shown as a
        // header.
        SerializableSuggestion suggestion = getSuggestion(position);
        return (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT || suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
                || suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT)
                ? VIEW_TYPES.ITEM.ordinal() : VIEW_TYPES.HEADER.ordinal();
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated on every call, and the one that does not match viewType is
        // dropped.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_item, parent, false);
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_header_view, parent, false);
        return (viewType == VIEW_TYPES.HEADER.ordinal()) ? new HeaderViewHolder(headerView) : new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, final int position) {
        final SerializableSuggestion suggestion = getSuggestion(position);
        // Null only when no list is set, in which case the row is left as inflated.
        if (suggestion != null) {
            if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT || suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
                    || suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT) {
                // The description shows only when it is non-blank.
                if (!isBlank(suggestion.getSerializableFavorite().getDesc())) {
                    ((ItemViewHolder) holder).addressText.setText(suggestion.getSerializableFavorite().getDesc());
                    ((ItemViewHolder) holder).addressText.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).addressText.setVisibility(View.GONE);
                }

                // A non-blank name wins: it shows and hides the description again, so a row shows
                // the name, else the description, else neither text.
                if (!isBlank(suggestion.getSerializableFavorite().getName())) {
                    ((ItemViewHolder) holder).nameText.setText(suggestion.getSerializableFavorite().getName());
                    ((ItemViewHolder) holder).nameText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).addressText.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).nameText.setVisibility(View.GONE);
                }

                // FAVORITE shares the pickup icon set; any other address type gets the dropoff
                // drawables.
                boolean isPickupOrFavorite = addressType == AddressType.PICKUP || addressType == AddressType.FAVORITE;
                // The favorite's numeric type picks the drawable: 1 the work icon, 2 home, 0
                // custom, and 3 the POI path through setPoiIcon; other values fall through to a
                // choice by suggestion type.
                switch (suggestion.getSerializableFavorite().getType()) {
                    case 1:
                        ((ItemViewHolder) holder).icon.setImageResource(isPickupOrFavorite ? R.drawable.ic_pu_fav_work : R.drawable.ic_do_fav_work);
                        break;
                    case 2:
                        ((ItemViewHolder) holder).icon.setImageResource(isPickupOrFavorite ? R.drawable.ic_pu_fav_home : R.drawable.ic_do_fav_home);
                        break;
                    case 0:
                        ((ItemViewHolder) holder).icon.setImageResource(isPickupOrFavorite ? R.drawable.ic_pu_fav_custom : R.drawable.ic_do_fav_custom);
                        break;
                    case 3:
                        setPoiIcon(suggestion, isPickupOrFavorite, ((ItemViewHolder) holder).icon);
                        break;
                    default:
                        // For unmatched favorite types, place entries and any remaining favorite
                        // entries use the icon from getOozIconResId, while address entries use the
                        // recent-search icon.
                        if(suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT) {
                            ((ItemViewHolder) holder).icon.setImageResource(ConfigManager.PickupDropoffConfig.getOozIconResId());
                        } else
                            if(suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT)
                            {
                                ((ItemViewHolder) holder).icon.setImageResource(R.drawable.ic_search_recent);
                            }
                            else {
                                ((ItemViewHolder) holder).icon.setImageResource(ConfigManager.PickupDropoffConfig.getOozIconResId());
                            }
                }
                ((ItemViewHolder) holder).icon.setVisibility(View.VISIBLE);

                ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The suggestion and position were captured when the row was bound; with
                        // no listener a tap does nothing.
                        if (listener != null) {
                            logger.debug("Address Suggestions: click on suggestion from the list. Position = " + position);
                            listener.onSuggestionSelected(suggestion);
                        }
                    }
                });
            } else {
                // Header types without a case here leave the header text unchanged.
                switch (suggestion.getSuggestionType()) {
                    case SUGGESTION_TYPE_HEADER_FAVORITE:
                        ((HeaderViewHolder) holder).headerText.setText(R.string.address_favorites);
                        break;
                    case SUGGESTION_TYPE_HEADER_HISTORY:
                        ((HeaderViewHolder) holder).headerText.setText(R.string.address_recent);
                        break;
                    case SUGGESTION_TYPE_HEADER_SUGGESTION:
                        ((HeaderViewHolder) holder).headerText.setText(R.string.address_suggestions);
                        break;
                }

                // The top margin is 0 for the row at position 0 and headersMargin for any later
                // header; the right and bottom margins are always headersMargin, and the left
                // margin is 0.
                int headersMargin = context.getResources()
                        .getDimensionPixelOffset(R.dimen.address_suggestions_header_margin);

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((HeaderViewHolder) holder).headerText.getLayoutParams();
                layoutParams.setMargins(0,
                        position == 0 ? 0 : headersMargin,
                        headersMargin,
                        headersMargin);
            }
        }
    }

    /**
     * Common base type so one adapter can hold both holders; onBindViewHolder casts it to the
     * concrete class that the view type selected.
     */
    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public SuggestionViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends SuggestionViewHolder {
        public CustomTextView addressText;
        public CustomTextView nameText;
        public ImageView icon;

        public ItemViewHolder(View view) {
            super(view);
            // Item holders opt out of recycling, so the visibility and click state set for one row
            // are not carried into another row.
            setIsRecyclable(false);
            icon = view.findViewById(R.id.favorite_suggestion_ic);
            nameText = view.findViewById(R.id.favorite_suggestion_name);
            addressText = view.findViewById(R.id.favorite_suggestion_address);
        }
    }

    public static class HeaderViewHolder extends SuggestionViewHolder {
        public CustomTextView headerText;

        public HeaderViewHolder(View view) {
            super(view);
            setIsRecyclable(false);
            headerText = view.findViewById(R.id.suggestions_header_text);
        }
    }
}
