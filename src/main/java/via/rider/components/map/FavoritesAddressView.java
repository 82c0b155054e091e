package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;
import via.rider.activities.AddressSearchActivity;
import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.callbacks.AddressFieldView;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;

/**
 * The favourite editor's top panel: the favourite's name, a card with the address under the map
 * marker (tapping it opens the search), and the address search with its suggestions. Home and
 * work carry their fixed name; any other place is named by the rider.
 */
public class FavoritesAddressView extends LinearLayout implements AddressFieldView {

    private static final long SEARCH_ANIMATION_DURATION_MS = 200L;

    private CustomEditText nameInput;
    private View addressCard;
    private ImageView typeIcon;
    private CustomTextView addressText;
    private View searchPanel;
    private CustomEditText searchInput;
    private ProgressBar searchProgress;
    private ImageView clearAddressButton;
    private ProgressBar suggestionsLoading;
    private RecyclerView suggestionsList;

    private int favoritesType = FavoritesAddressRepository.TYPE_HOME;
    private AddressSearchActivity.Callback keyBackListener;

    public FavoritesAddressView(Context context) {
        super(context);
        init(context);
    }

    public FavoritesAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FavoritesAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_favorites_address, this);
        nameInput = findViewById(R.id.etFavoriteName);
        addressCard = findViewById(R.id.pu_do_card_view);
        typeIcon = findViewById(R.id.ivFavoriteIcon);
        addressText = findViewById(R.id.tvFavoriteAddress);
        searchPanel = findViewById(R.id.llFavoriteAddressSearch);
        searchInput = findViewById(R.id.etFavoriteAddressSearch);
        searchProgress = findViewById(R.id.pbFavoriteAddressSearch);
        clearAddressButton = findViewById(R.id.ivClearFavoriteAddress);
        suggestionsLoading = findViewById(R.id.pbFavoriteSuggestionsLoading);
        suggestionsList = findViewById(R.id.rvFavoriteAddressSuggestions);
        suggestionsList.setLayoutManager(new LinearLayoutManager(context));

        clearAddressButton.setOnClickListener(v -> searchInput.setText(""));
        // Back from the search field closes the search instead of leaving the screen.
        searchInput.setOnKeyListener(this::onSearchKey);
        searchInput.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_SEARCH);
    }

    private boolean onSearchKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyBackListener != null) {
            keyBackListener.onDone();
            return true;
        }
        return false;
    }

    /**
     * Home (2) and work (1) take their fixed name, which can't be edited; any other type (0) is
     * named by the rider.
     */
    public void setFavoritesType(int type) {
        favoritesType = type;
        if (type == FavoritesAddressRepository.TYPE_HOME) {
            typeIcon.setImageResource(R.drawable.ic_do_fav_home);
            nameInput.setText(R.string.favorites_home);
            nameInput.setEnabled(false);
        } else if (type == FavoritesAddressRepository.TYPE_WORK) {
            typeIcon.setImageResource(R.drawable.ic_do_fav_work);
            nameInput.setText(R.string.favorites_work);
            nameInput.setEnabled(false);
        } else {
            typeIcon.setImageResource(R.drawable.ic_do_fav_custom);
            nameInput.setText("");
            nameInput.setEnabled(true);
        }
    }

    /**
     * Prefills the panel from the favourite being edited: its address, and its name for a place
     * the rider named.
     */
    public void setEditInfo(SerializableFavorite favorite) {
        if (favorite == null) {
            return;
        }
        if (favoritesType == FavoritesAddressRepository.TYPE_OTHER && !TextUtils.isEmpty(favorite.getName())) {
            nameInput.setText(favorite.getName());
            nameInput.setSelection(nameInput.length());
        }
        if (!TextUtils.isEmpty(favorite.getDesc())) {
            setAddress(favorite.getDesc());
        }
    }

    /**
     * The name as typed, trimmed; empty when none was given.
     */
    public String getFavoriteName() {
        return nameInput.getText() != null ? nameInput.getText().toString().trim() : "";
    }

    /**
     * The address shown on the card.
     */
    public String getFavoriteAddress() {
        return addressText.getText() != null ? addressText.getText().toString() : "";
    }

    public void setAddress(String address) {
        addressText.setText(address);
    }

    /**
     * Hidden while the rider drags the map, the card no longer holds the marker's address: it
     * shows the placeholder, so the place the map stops at is looked up.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE && addressText != null) {
            addressText.setText(R.string.favorites_marker_location);
        }
    }

    /**
     * Clears what the rider typed: the name of a place they name themselves, and the search text.
     */
    public void resetInput() {
        if (favoritesType == FavoritesAddressRepository.TYPE_OTHER) {
            nameInput.setText("");
        }
        searchInput.setText("");
    }

    /**
     * Tapping the address card opens the address search.
     */
    public void setOnSearchFavoriteAddressClickListener(View.OnClickListener listener) {
        addressCard.setOnClickListener(listener);
    }

    public void setClearAddressVisibility(int visibility) {
        clearAddressButton.setVisibility(visibility);
    }

    @Override
    public void clearAddress(AddressType addressType) {
        searchInput.setText("");
    }

    @Override
    public void setAddressText(AddressType addressType, String text) {
        searchInput.setText(text);
        searchInput.setSelection(searchInput.length());
    }

    @Override
    public String getAddressTextFor(AddressType addressType) {
        return getAddressInput();
    }

    /**
     * While disabled (the camera is flying to a chosen place) the card can't open the search.
     */
    @Override
    public void setAddressEnabled(boolean isEnabled, AddressType addressType) {
        addressCard.setEnabled(isEnabled);
        addressCard.setClickable(isEnabled);
        addressText.setEnabled(isEnabled);
    }

    @Override
    public String getAddressInput() {
        return searchInput.getText() != null ? searchInput.getText().toString() : "";
    }

    @Override
    public View getAddressView() {
        return searchInput;
    }

    /**
     * Shows or hides the address search; when shown, the search field takes the focus.
     */
    @Override
    public void setAddressVisibility(int visibility) {
        searchPanel.animate().cancel();
        searchPanel.setAlpha(1f);
        searchPanel.setVisibility(visibility);
        if (searchPanel.getVisibility() == View.VISIBLE) {
            searchInput.requestFocus();
        }
    }

    /**
     * Fades the search out and hides it. The listener hears either the end or the cancel, once.
     */
    @Override
    public void animateAddressOut(AddressType addressType, AnimatorListenerAdapter listener) {
        searchPanel.animate().cancel();
        searchPanel.animate()
                .alpha(0f)
                .setDuration(SEARCH_ANIMATION_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                        searchPanel.animate().setListener(null);
                        if (listener != null) {
                            listener.onAnimationCancel(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (cancelled) {
                            return;
                        }
                        searchPanel.animate().setListener(null);
                        searchPanel.setVisibility(View.GONE);
                        searchPanel.setAlpha(1f);
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                });
    }

    /**
     * With no suggestions to show, a loading indicator stands in for the list.
     */
    @Override
    public void setAddressLoading(boolean isLoading) {
        suggestionsLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        suggestionsList.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAddressSuggestionsAdapter(AddressSuggestionsAdapter adapter) {
        suggestionsList.setAdapter(adapter);
    }

    @Override
    public void setKeyBackListener(AddressSearchActivity.Callback keyBackListener) {
        this.keyBackListener = keyBackListener;
    }

    @Override
    public void setSearchAddressProgressVisibility(int visibility) {
        searchProgress.setVisibility(visibility);
    }

    @Override
    public void setTextChangeListener(TextWatcher textChangeListener) {
        searchInput.addTextChangedListener(textChangeListener);
    }
}
