package via.rider.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;

import hannover.rider.R;
import via.rider.repository.FavoritesAddressRepository;

/**
 * One card of the favourites list: the favourite's icon (home, work or other), its name and
 * address, a map of its location, and edit and delete buttons. State 0 is an unset favourite
 * (only its kind is shown), state 1 a set one.
 */
public class FavoriteCardView extends LinearLayout {

    private static final int MAP_ZOOM = 16;

    private final ImageView mapView;
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView addressView;
    private final ImageView editButton;
    private final ImageView deleteButton;
    private int viewType;

    public FavoriteCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.favorite_card, this);
        mapView = findViewById(R.id.ivFavoriteMap);
        iconView = findViewById(R.id.ivFavoriteIcon);
        nameView = findViewById(R.id.tvFavoriteName);
        addressView = findViewById(R.id.tvFavoriteAddress);
        editButton = findViewById(R.id.ivEditFavorite);
        deleteButton = findViewById(R.id.ivDeleteFavorite);
    }

    /**
     * Shows a static map of the location.
     */
    public void setLocation(Context context, double latitude, double longitude) {
        String url = String.format(Locale.US,
                "https://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&markers=%f,%f&key=%s",
                latitude, longitude, MAP_ZOOM,
                context.getResources().getDisplayMetrics().widthPixels / 2,
                context.getResources().getDimensionPixelSize(R.dimen.favorite_card_map_height) / 2,
                latitude, longitude,
                context.getString(R.string.string_google_maps_api_key));
        mapView.setVisibility(View.VISIBLE);
        Glide.with(context.getApplicationContext()).load(url).into(mapView);
    }

    /**
     * The favourite's kind: home, work, or any other (custom) place.
     */
    public void setViewType(int type) {
        viewType = type;
        if (type == FavoritesAddressRepository.TYPE_HOME) {
            iconView.setImageResource(R.drawable.ic_pu_fav_home);
        } else if (type == FavoritesAddressRepository.TYPE_WORK) {
            iconView.setImageResource(R.drawable.ic_pu_fav_work);
        } else {
            iconView.setImageResource(R.drawable.ic_pu_fav_custom);
        }
    }

    /**
     * 0: the favourite is not set, so it shows its kind and can't be deleted; 1: it is set.
     */
    public void setState(int state) {
        if (state == 0) {
            if (viewType == FavoritesAddressRepository.TYPE_HOME) {
                nameView.setText(R.string.favorites_home);
            } else if (viewType == FavoritesAddressRepository.TYPE_WORK) {
                nameView.setText(R.string.favorites_work);
            } else {
                nameView.setText(R.string.favorites_add_title);
            }
            addressView.setText(R.string.favorites_set_location);
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setAddress(String address) {
        addressView.setText(address);
        addressView.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    /**
     * Both the edit button and the card itself edit the favourite.
     */
    public void setOnEditClickListener(View.OnClickListener listener) {
        editButton.setOnClickListener(listener);
        setOnClickListener(listener);
    }
}
