/*
 * Fills a RecyclerView with address suggestions and splits the rows into section headers and
 * address items by suggestion type. onItemsLoaded replaces the list and rebinds every row. Each
 * bind reads the current view model from the LiveData to learn the pickup or dropoff mode and
 * whether the map is moving, and from these picks icons, tints, text colors and clickability. Row
 * and favorite clicks are forwarded to the view model. A favorite click also stores the suggestion
 * as pending, so the next bind of an address row with the same description pulses its star. Header
 * heights and opacity follow the value given to setAlpha, scaled from a height measured once
 * against width and maxHeight.
 */
package via.rider.refactoring.adapters;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.callbacks3.ListCallback;
import via.rider.databinding.SuggestionItemBinding;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.ConfigManager;
import via.rider.model.AddressType;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.LocationUtils2;
import via.rider.viewmodel.AddressesViewModel;

public class AddressSuggestionsAdapterNew extends RecyclerView.Adapter<AddressSuggestionsAdapterNew.BaseViewHolder> implements ListCallback<SerializableSuggestion> {

    public static final ViaLogger logger = ViaLogger.getLogger(AddressSuggestionsAdapterNew.class);
    /**
     * May be null. Every reader goes through ListUtils.isEmpty or runs only after a non-null
     * suggestion was returned.
     */
    private List<SerializableSuggestion> suggestions;
    protected Context context;
    /**
     * The view model is read through getValue on each bind and click, so rows always use whatever
     * value the LiveData holds at that moment.
     */
    private MutableLiveData<AddressesViewModel> viewModelLiveData;
    /**
     * Set by onAddToFavoriteClick and cleared by bindFavoriteButton once a row with an equal,
     * non-null description is rebound.
     */
    private SerializableSuggestion pendingSuggestion;
    /**
     * Width and maxHeight are used only by measureHeight to size header rows.
     */
    protected int width;
    protected int maxHeight;
    /**
     * Stays 0f until setAlpha is called, so headers bound earlier are fully transparent and
     * collapse to height 0.
     */
    private float alpha;

    public AddressSuggestionsAdapterNew(
                                                       Context context,
                                                       MutableLiveData<AddressesViewModel> viewModelLiveData,
                                                       int width,
                                                       int maxHeight)
    {
        this.context = context;
        this.viewModelLiveData = viewModelLiveData;
        this.width = width;
        this.maxHeight = maxHeight;
    }

    /**
     * The blocked state wins over the pickup or dropoff color. SRC_ATOP recolors only the opaque
     * pixels of the current drawable, so it must run after the icon image is set.
     */
    private void tintIcon(boolean isPickup, ImageView iconView, boolean isInteractionBlocked) {
        int colorResourceId;
        if(isInteractionBlocked) {
            colorResourceId = R.color.color_grey70;
        } else {
            colorResourceId = isPickup ? R.color.address_suggestion_list_item_pickup_color : R.color.address_suggestion_list_item_dropoff_color;
        }

        iconView.setColorFilter(
                ContextCompat.getColor(context, colorResourceId),
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Looks up a POI by the geohash key of the favorite's coordinates. When no entity is found, it
     * falls back to the empty favorite icon for the current mode.
     */
    private void setPoiIcon(SerializableSuggestion suggestion, boolean isPickup, ImageView iconView) {
        LatLng latLng = suggestion.getSerializableFavorite().getLatLng();
        String geoHashKey = LocationUtils2.getGeoHashKey(latLng);
        PoiEntity poiEntity = new PoiDataRepository.PoiBitmapFactory().getPoiEntity(geoHashKey);
        if (poiEntity != null) {
            iconView.setImageResource(poiEntity.getPoiType().getPoiIconResIdBig());
        } else {
            iconView.setImageResource(isPickup ? R.drawable.ic_fav_empty_pickup : R.drawable.ic_fav_empty_dropoff);
        }
    }

    private void setTextColors(CustomTextView nameText, CustomTextView descText, boolean isInteractionBlocked) {
        int colorId = isInteractionBlocked ? R.color.color_grey70 : R.color.color_grey100;
        int color = ContextCompat.getColor(context, colorId);
        nameText.setTextColor(color);
        descText.setTextColor(color);
    }

    private void pulse(View view) {
        // The scale is reset to 1 first so that a pulse started mid-animation still begins from
        // normal size.
        view.setScaleX(1);
        view.setScaleY(1);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        // A repeat count of 1 with REVERSE gives one pass out to 1.2 and one pass back to 1, so
        // the view ends at its original size.
        objectAnimator.setRepeatCount(1);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.start();
    }

    private boolean hasSameDescription(SerializableSuggestion item1, SerializableSuggestion item2) {
        String desc1 = ObjectUtils.resolveOrNull(() -> item1.getSerializableFavorite().getDesc());
        String desc2 = ObjectUtils.resolveOrNull(() -> item2.getSerializableFavorite().getDesc());
        // Returns false whenever the first description is null, even if both are null.
        return desc1 != null && desc1.equals(desc2);
    }

    private int measureHeight(View root) {
        // The width is forced exactly and the height is capped at maxHeight, which gives the
        // header's natural height within that cap.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        root.measure(widthSpec, heightSpec);
        return root.getMeasuredHeight();
    }

    private boolean hasDuplicateDescription(SerializableSuggestion suggestion) {
        String desc = ObjectUtils.resolveOrNull(() -> suggestion.getSerializableFavorite().getDesc());

        // This is a linear scan over the whole list on each bind. The identity check skips the
        // suggestion itself, and a null description never counts as a duplicate.
        for (SerializableSuggestion domainObjectItem : suggestions) {
            String domainObjectItemDesc = ObjectUtils.resolveOrNull(() -> domainObjectItem.getSerializableFavorite().getDesc());
            if (suggestion != domainObjectItem && desc != null && desc.equals(domainObjectItemDesc)) {
                return true;
            }
        }

        return false;
    }

    private AddressType getAddressType() {
        // Both view-model getters fail on an empty LiveData. onBindViewHolder calls them only
        // through ObjectUtils.resolveOrElse, with PICKUP and false as the fallbacks.
        return this.viewModelLiveData.getValue().getAddressTypeForCurrentState();
    }

    private Boolean isInteractionBlocked() {
        return this.viewModelLiveData.getValue().isDestinationMapMoving();
    }

    /**
     * Does nothing when there is no view model.
     */
    private void onSuggestionClick(int pos, SerializableSuggestion suggestion, AddressType addressType, View view) {
        if(viewModelLiveData == null || viewModelLiveData.getValue() == null) {
            return;
        }
        logger.debug("Address Suggestions: click on suggestion from the list. Position = " + pos);
        // pos is the adapter position captured when the row was last bound, not a lookup at click
        // time.
        viewModelLiveData.getValue().onSuggestionClicked(suggestion, addressType, pos);
    }

    private void onAddToFavoriteClick(int pos, SerializableSuggestion suggestion, AddressType addressType, View view) {
        if(viewModelLiveData == null || viewModelLiveData.getValue() == null) {
            return;
        }
        logger.debug("Address Suggestions: click on addToFavoriteImageView from the list. Position = " + pos);
        // A click on a suggestion that is already a favorite only logs. Otherwise
        // pendingSuggestion is set before dispatch, so the rebind that follows can find it.
        if (!suggestion.isAddedToFavorite()) {
            pendingSuggestion = suggestion;
            viewModelLiveData.getValue().dispatchAddToFavoriteClick(suggestion, addressType);
        }
    }

    /**
     * Does not refresh any rows; the new value reaches headers only when they are next bound.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void onItemsLoaded(@Nullable List<SerializableSuggestion> itemList) {
        // The list is kept by reference and null is accepted. Every row is rebound, which also
        // rebinds headers with the current alpha.
        this.suggestions = itemList;
        notifyDataSetChanged();
    }

    public SerializableSuggestion getSuggestion(int pos) {
        // Returns null only for a null or empty list. Otherwise an out-of-range position throws
        // from List.get.
        return ListUtils.isEmpty(suggestions) ? null : suggestions.get(pos);
    }

    @Override
    public int getItemCount() {
        return ListUtils.isEmpty(suggestions) ? 0 : suggestions.size();
    }

    @Override
    public int getItemViewType(int position) {
        SerializableSuggestion serializableSuggestion = getSuggestion(position);
        // The five element types map to ITEM. Every other type, including the header types, maps
        // to HEADER. The value returned is the enum ordinal, so HEADER is 0 and ITEM is 1.
        if (serializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT ||
                serializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT ||
                serializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT ||
                serializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT ||
                serializableSuggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT){
            return VIEW_TYPES.ITEM.ordinal();
        }
        return VIEW_TYPES.HEADER.ordinal();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int pos) {
        SerializableSuggestion suggestion = getSuggestion(pos);
        if(suggestion != null ) {
            // The favorite container starts hidden. Only bindFavoriteButton, reached for address
            // elements, can show it again.
            if(holder instanceof ItemViewHolder){
                ((ItemViewHolder) holder).container.setVisibility(View.GONE);
            }
            if(suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT ||
                    suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT ||
                    suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT ||
                    suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT ||
                    suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {

                if (!TextUtils.isEmpty(suggestion.getSerializableFavorite().getDesc())) {
                    ((ItemViewHolder) holder).descText.setText(suggestion.getSerializableFavorite().getDesc());
                    ((ItemViewHolder) holder).descText.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).descText.setVisibility(View.GONE);
                }

                // A non-empty name hides the description set just above, so a row shows either its
                // name or its description. For example, a name "Home" with a description "1 Main
                // St" shows only "Home".
                if (!TextUtils.isEmpty(suggestion.getSerializableFavorite().getName())) {
                    ((ItemViewHolder) holder).nameText.setText(suggestion.getSerializableFavorite().getName());
                    ((ItemViewHolder) holder).nameText.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).descText.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).nameText.setVisibility(View.GONE);
                }
                // Without a view model the row falls back to PICKUP. FAVORITE mode also uses the
                // pickup resources.
                final AddressType addressType = ObjectUtils.resolveOrElse(() -> getAddressType(), AddressType.PICKUP);
                boolean isPickup = AddressType.PICKUP.equals(addressType) || AddressType.FAVORITE.equals(addressType);
                ImageView iconView = ((ItemViewHolder) holder).iconView;
                // Favorite types 0 to 3 pick fixed icons. For types 2 and 1, an empty name is
                // replaced by an add-address prompt. Any other type falls through to a choice by
                // suggestion type.
                switch (suggestion.getSerializableFavorite().getType()) {
                    case 0:
                        iconView.setImageResource(isPickup ? R.drawable.ic_fav_empty_pickup : R.drawable.ic_fav_empty_dropoff);
                        break;
                    case 2:
                        if (TextUtils.isEmpty(suggestion.getSerializableFavorite().getName())) {
                            ((ItemViewHolder) holder).nameText.setText(context.getResources().getString(R.string.tap_to_add_home_address));
                            ((ItemViewHolder) holder).nameText.setVisibility(View.VISIBLE);
                            ((ItemViewHolder) holder).descText.setVisibility(View.GONE);
                        }
                        iconView.setImageResource(isPickup ? R.drawable.ic_pickup_fav_home : R.drawable.ic_dropoff_fav_home);
                        break;
                    case 1:
                        if (TextUtils.isEmpty(suggestion.getSerializableFavorite().getName())) {
                            ((ItemViewHolder) holder).nameText.setText(context.getResources().getString(R.string.tap_to_add_work_address));
                            ((ItemViewHolder) holder).nameText.setVisibility(View.VISIBLE);
                            ((ItemViewHolder) holder).descText.setVisibility(View.GONE);
                        }
                        iconView.setImageResource(isPickup ? R.drawable.ic_pickup_fav_work : R.drawable.ic_dropoff_fav_work);
                        break;
                    case 3:
                        setPoiIcon(suggestion, isPickup, iconView);
                        break;
                    default:
                        if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT)
                            iconView.setImageResource(isPickup ? R.drawable.ic_pickup_suggestion : R.drawable.ic_dropoff_suggestion);
                        else if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT) {
                            iconView.setImageResource(isPickup ? R.drawable.ic_pickup_search_recent : R.drawable.ic_dropoff_search_recent);
                            // Only address elements reach the favorite button binding; other types
                            // keep the container hidden.
                            bindFavoriteButton(((ItemViewHolder) holder), suggestion, isPickup);
                        } else if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT) {
                            iconView.setImageResource(R.drawable.ic_airport);
                        } else if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {
                            iconView.setImageResource(isPickup ? R.drawable.ic_fav_empty_pickup : R.drawable.ic_fav_empty_dropoff);
                        } else
                            iconView.setImageResource(ConfigManager.PickupDropoffConfig.getOozIconResId());
                        break;
                }
                // While blocked, the icon and text turn grey and the row stops being clickable.
                // The favorite container still gets its listener.
                boolean isInteractionBlocked = ObjectUtils.resolveOrElse(() -> isInteractionBlocked(), false);
                tintIcon(isPickup, iconView, isInteractionBlocked);
                iconView.setVisibility(View.VISIBLE);
                setTextColors(((ItemViewHolder) holder).nameText, ((ItemViewHolder) holder).descText, isInteractionBlocked);
                ((ItemViewHolder) holder).itemView.setOnClickListener(view -> onSuggestionClick(pos, suggestion, addressType, view));
                ((ItemViewHolder) holder).container.setOnClickListener(view -> onAddToFavoriteClick(pos, suggestion, addressType, view));
                ((ItemViewHolder) holder).itemView.setClickable(!isInteractionBlocked);
            }else {
                if (suggestion.getSuggestionType() != null) {
                    switch (suggestion.getSuggestionType()) {
                        case SUGGESTION_TYPE_HEADER_FAVORITE: {
                            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                            headerViewHolder.headerText.setText(R.string.address_favorites);
                            // Each header bind recomputes the height from the current alpha.
                            headerViewHolder.applySlidingHeight();
                            break;
                        }
                        case SUGGESTION_TYPE_HEADER_SUGGESTION: {
                            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                            headerViewHolder.headerText.setText(R.string.address_suggestions);
                            headerViewHolder.applySlidingHeight();
                            break;
                        }
                        case SUGGESTION_TYPE_HEADER_HISTORY: {
                            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                            headerViewHolder.headerText.setText(R.string.address_recent);
                            headerViewHolder.applySlidingHeight();
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    // A null type only logs, and the header keeps whatever text and height it had.
                    logger.error("onBindViewHolder() suggestion.getSuggestionType() == null");
                }
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header
        if(viewType == VIEW_TYPES.HEADER.ordinal())
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestions_header_view_new, parent, false));

        // Item
        return new ItemViewHolder(SuggestionItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    /**
     * Hidden when another suggestion shares this description or the row is not an address element.
     * For example, two address rows both described "X" each hide their star. The fill state
     * follows isAddedToFavorite and the mode.
     */
    protected void bindFavoriteButton(ItemViewHolder holder, SerializableSuggestion suggestion, boolean isPickup) {
        if (hasDuplicateDescription(suggestion) || suggestion.getSuggestionType() != SuggestionType.SUGGESTION_TYPE_ADDRESS_ELEMENT) {
            holder.container.setVisibility(View.GONE);
        } else {
            if (isPickup) {
                holder.favoriteIcon.setImageResource(suggestion.isAddedToFavorite() ? R.drawable.ic_fav_full_pickup : R.drawable.ic_fav_empty_pickup);
            } else {
                holder.favoriteIcon.setImageResource(suggestion.isAddedToFavorite() ? R.drawable.ic_fav_full_dropoff : R.drawable.ic_fav_empty_dropoff);
            }
            holder.container.setVisibility(View.VISIBLE);
            // The pending suggestion pulses once and is then cleared, so later binds of the same
            // row do not pulse again.
            if (pendingSuggestion != null && hasSameDescription(pendingSuggestion, suggestion)) {
                pendingSuggestion = null;
                pulse(holder.favoriteIcon);
            }
        }
    }

    /**
     * The ordinals serve as the view type ids that getItemViewType returns and onCreateViewHolder
     * compares against.
     */
    private enum VIEW_TYPES{ HEADER, ITEM };
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder{

        public BaseViewHolder(View itemView) {
            super(itemView);
            // With recycling turned off, a holder is never put back into the pool for reuse, so
            // each header holder runs measureHeight in its own constructor.
            setIsRecyclable(false);
        }

    }

    public class HeaderViewHolder extends BaseViewHolder {

        public CustomTextView headerText;
        private final View headerRoot;
        private final int measuredHeight;

        public HeaderViewHolder(View view) {
            super(view);
            headerRoot = view.findViewById(R.id.suggestion_header_root);
            headerText = view.findViewById(R.id.suggestions_header_text);
            // The height is measured once, before any alpha is applied, and applySlidingHeight
            // scales from this value.
            measuredHeight = measureHeight(headerRoot);
        }
        public void applySlidingHeight() {
            headerRoot.setAlpha(alpha);
            // The cast truncates. For example, alpha 0.99 with a measured 48 px gives 47.52, which
            // becomes 47.
            int height = (int) (alpha * measuredHeight);
            logger.debug("changeSlidingHeight: height " + height + " alpha: " + headerRoot.getAlpha());
            ViewGroup.LayoutParams layoutParams = headerRoot.getLayoutParams();
            layoutParams.height = height;
            headerRoot.setLayoutParams(layoutParams);
        }
    }

    public class ItemViewHolder extends BaseViewHolder{

        public ImageView iconView;
        public CustomTextView nameText;
        public CustomTextView descText;
        public ViewGroup container;
        public ImageView favoriteIcon;

        public ItemViewHolder(SuggestionItemBinding binding) {
            super(binding.getRoot());

            iconView = binding.suggestionIcon;
            container = binding.addToFavoriteContainer;
            favoriteIcon = binding.addToFavoriteIcon;
            nameText = binding.suggestionName;
            descText = binding.suggestionDescription;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the position and not the suggestion at it.
        return position;
    }
}
