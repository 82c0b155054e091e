/*
 * Builds one drawer menu entry whose icon can come from a remote URL. The constructor inflates the
 * layout returned by getLayoutId. bind then fills in the title, the local fallback icon, the view
 * id, the tag and the menu version. loadIcon fetches the remote icon through Glide into a tinting
 * target and falls back to the local drawable when there is no URL, no network or a failure.
 * iconLoaded records whether loading has settled, and refreshIcon uses it to decide whether to try
 * again. Call bind before loadIcon or resetIcon, since both read state that bind sets.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.fragments.ConnectivityChecker;
import via.rider.fragments.ImageTintRequest;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.NavigationDrawerItem;
import via.rider.repository.RiderConfigurationRepository;

public class MenuItemView extends RelativeLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(MenuItemView.class);

    protected ImageView iconView;
    protected TextView titleView;
    private TextView badgeView;

    protected MenuItem menuItem;
    protected NavigationDrawerItem navigationItem;
    /**
     * Local drawable shown by resetIcon; it stays 0 unless bind finds an id other than -1 or
     * setIconDrawableId is called.
     */
    private int iconDrawableId;
    /**
     * Set to true once the icon is settled, whether remote or fallback; set back to false after a
     * Glide failure so refreshIcon tries again.
     */
    protected boolean iconLoaded;
    /**
     * Menu metadata version as text; it stays null when the repository returns no metadata.
     */
    private String menuVersion;

    public MenuItemView(Context context) {
        super(context);
        // Runs inside the constructor, so an overriding getLayoutId cannot rely on subclass
        // fields, which are not yet set.
        initViews();
    }

    protected void initViews() {
        inflate(getContext(), getLayoutId(), this);

        // Other methods use these fields without null checks, so any layout from getLayoutId needs
        // views with these ids.
        iconView = this.findViewById(R.id.ivIcon);
        titleView = this.findViewById(R.id.tvTitle);
        badgeView = this.findViewById(R.id.tvBadge);

        this.setClickable(true);
    }

    public void bind(MenuItem menuItem, NavigationDrawerItem navigationItem, Context context, RiderConfigurationRepository riderConfigurationRepository) {
        this.menuItem = menuItem;
        this.titleView.setText(menuItem.getLabel());

        this.navigationItem = navigationItem;
        int iconDrawable = navigationItem.getIconDrawableId();
        // -1 means the navigation item has no value, so the current icon and id are kept.
        if (iconDrawable != -1) {
            this.setIconDrawableId(iconDrawable);
        }

        int viewId = navigationItem.getViewId();
        if (viewId != -1) {
            this.setId(viewId);
        }

        // The item type becomes the tag, so callers can identify the entry from the view alone.
        this.setTag(navigationItem.getType());

        MenuMetadata menuMetadata = riderConfigurationRepository.getMenuMetadata();

        if (menuMetadata != null) {
            this.menuVersion = String.valueOf(menuMetadata.getVersion());
        }
    }

    public void refreshIcon() {
        if (!iconLoaded) {
            loadIcon(true);
        }
    }

    public void loadIcon(final boolean retry) {
        final String iconUrlToDownload = this.menuItem.getIconUrlToDownload();
        // With no URL or no connection, the fallback is shown and the entry is marked loaded, so a
        // later refreshIcon does nothing.
        if (TextUtils.isEmpty(iconUrlToDownload) || !ConnectivityChecker.getInstance().hasNetwork() ||
                !ConnectivityChecker.getInstance().isConnected()) {
            this.resetIcon();
            this.iconLoaded = true;
        } else {
            com.bumptech.glide.DrawableTypeRequest<String> request = Glide.with(ViaRiderApplication.getInstance()).load(iconUrlToDownload);
            // the menu version is used as cache signature so icons refresh when the menu changes
            request.signature(new com.bumptech.glide.signature.StringSignature(this.menuVersion));
            // ALL caches both the downloaded source and the transformed result on disk.
            request.diskCacheStrategy(DiskCacheStrategy.ALL);
            request.listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    logger.error("Glide Failed to load icon for iconUrl", e);

                    // On failure the fallback is shown first. With retry true, one more attempt
                    // runs with retry false, so a single loadIcon(true) makes at most two
                    // requests.
                    resetIcon();

                    if (retry) {
                        loadIcon(false);
                    }

                    iconLoaded = false;

                    // Returning false leaves Glide's normal failure handling in place for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Success alone marks the icon loaded on the network path.
                    logger.debug("Glide onResourceReady for " + iconUrlToDownload);
                    iconLoaded = true;
                    return false;
                }
            });

            // The target receives the icon view, the drawer icon color and the menu item's
            // tintable flag.
            ImageTintRequest imageTintRequest = new ImageTintRequest(getIconImageView(), ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorNavigationDrawerIcons), menuItem.isTintable());
            request.into(imageTintRequest);
        }
    }

    public void resetIcon() {
        this.iconView.setImageResource(this.iconDrawableId);
    }

    public ImageView getIconImageView() {
        return iconView;
    }

    public MenuItem getMenuItem() {
        return this.menuItem;
    }

    public NavigationDrawerItem getNavigationDrawerItem() {
        return this.navigationItem;
    }

    public void setBadgeText(Spannable text) {
        this.badgeView.setText(text);
    }

    public void setBadgeVisibility(int visibility) {
        this.badgeView.setVisibility(visibility);
    }

    protected int getLayoutId() {
        return R.layout.view_menu_item;
    }

    public void setIconDrawableId(@DrawableRes int iconDrawableId) {
        this.iconDrawableId = iconDrawableId;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }
}
