/*
 * Fills a POI detail dialog built on ActivityDialog. bindContent sets the POI's icon, title,
 * description and detailed identifier, shows an optional link that opens in
 * GenericWebViewActivity, and styles the action button for setting the POI as pickup or dropoff
 * according to the LocationSelectionState. The listener is stored in the inherited listener field.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hannover.rider.R;

import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.BaseRiderActivity;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.LocationSelectionState;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.UrlUtils;

public class PoiSelectionDialog extends ActivityDialog
{
    private static final ViaLogger logger = ViaLogger.getLogger(PoiSelectionDialog.class);

    private PoiEntity poi;
    private LocationSelectionState selectionState;

    /**
     * Dialog constructor which shows a POI
     *
     * @param activity       activity context
     * @param poi            POI to be shown
     * @param selectionState selection state. If the POI can be used as pickup or dropoff
     * @param listener       callback listener
     */
    public PoiSelectionDialog(@NonNull Activity activity,
                              @NonNull PoiEntity poi,
                              @NonNull LocationSelectionState selectionState,
                              @Nullable ActivityDialog.Listener listener)
    {
        super(activity, R.style.CustomDialogThemeFloating);
        this.poi = poi;
        this.selectionState = selectionState;
        this.listener = listener;
    }

    /**
     * Open the link inside a web view activity.
     *
     * @param linkUrl   url to open.
     * @param linkTitle Title of the activity.
     * @param view      clicked view.
     */
    private void openLink(String linkUrl, String linkTitle, View view)
    {
        // Only a URL that UrlUtils accepts is opened; any other is logged and the click does
        // nothing.
        if (UrlUtils.isValidUrl(linkUrl))
        {
            // The double-brace block is an anonymous Intent subclass whose initializer adds the
            // URL and a title, using the app name when the link has no title. startSlideActivity
            // then needs the host activity to be a BaseRiderActivity for the cast to succeed.
            Intent intent = new Intent(getContext(), GenericWebViewActivity.class)
            {{
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", linkUrl);
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", TextUtils.isEmpty(linkTitle) ? getContext().getString(R.string.app_name) : linkTitle);
            }};

            ((BaseRiderActivity) mActivity).startSlideActivity(intent);
        }
        else
        {
            logger.error("Couldn't open link, url is invalid: " + linkUrl);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see via.rider.dialog.ActivityDialog#bindContent()
     */
    @Override
    public void bindContent()
    {
        iconView.setImageResource(poi.getPoiType().getPopupIconResId());
        // Any exception from setting the tint is ignored, leaving the icon untinted.
        try
        {
            iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.map_button_disabled)));
        }
        catch (Exception e)
        {
        }

        titleView.setText(poi.getTitle());
        descriptionView.setText(poi.getDescription());

        // A null, empty or whitespace-only identifier, such as "  ", hides both the identifier and
        // the action container, so no pickup or dropoff button is offered.
        if (TextUtils.isEmpty(poi.getDetailedIdentifier()) || TextUtils.isEmpty(poi.getDetailedIdentifier().trim()))
        {
            detailedIdentifierView.setVisibility(View.GONE);
            actionContainer.setVisibility(View.GONE);
        }
        else
        {
            detailedIdentifierView.setText(poi.getDetailedIdentifier());
        }

        String linkUrl = poi.getLinkUrl();
        String linkTitle = poi.getLinkTitle();

        // The link shows its title, or the raw URL when the title is empty; with an empty URL, the
        // link view is left as it was.
        if (!TextUtils.isEmpty(linkUrl))
        {
            if (TextUtils.isEmpty(linkTitle))
            {
                linkView.setText(linkUrl);
            }
            else
            {
                linkView.setText(linkTitle);
            }

            linkView.setOnClickListener(view -> openLink(linkUrl, linkTitle, view));
            linkView.setVisibility(View.VISIBLE);
        }

        // Any state other than PICKUP or DROPOFF leaves the button's text and colours untouched.
        switch (selectionState)
        {
            case PICKUP:
                actionButton.setText(R.string.set_pickup);
                actionButton.setBackgroundResource(R.drawable.custom_dialog_btn_bg);
                actionContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                break;
            case DROPOFF:
                actionButton.setText(R.string.set_dropoff);
                actionButton.setBackgroundResource(R.drawable.custom_dialog_btn_accent_bg);
                actionContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
            default:
                break;
        }
    }
}
