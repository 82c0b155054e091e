/*
 * Builds the bubble entirely in code in the constructor: a padded vertical layout with a rounded
 * background in the marker type's colour, holding one or two white text lines. getBitmap then
 * measures, lays out and draws it into a bitmap by itself, so the bubble can become a map icon
 * without being attached to a window.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hannover.rider.R;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * The bubble a proposal shows on the map at one of its points: the address, and under it the
 * nearby junction when there is one, on a background of the point's colour. The map takes it as a
 * marker icon ({@link #getBitmap()}).
 */
public class ProposalMarkerView extends LinearLayout {

    /** The point of the proposal the bubble marks; it sets the bubble's colour. */
    public enum ProposalMarkerType {
        /**
         * Each constant holds a colour resource id, which the constructor resolves with
         * ContextCompat; PICKUP and ORIGIN share the same colour.
         */
        PICKUP(R.color.address_suggestion_list_item_pickup_color),
        PICKUP_ST(R.color.shared_taxi_yellow),
        PICKUP_PUBLIC_TRANSPORT(R.color.main_dark_color),
        DROPOFF(R.color.address_suggestion_list_item_dropoff_color),
        DESTINATION(R.color.dark_text),
        ORIGIN(R.color.address_suggestion_list_item_pickup_color);

        private final int colorId;

        ProposalMarkerType(int colorId) {
            this.colorId = colorId;
        }

        public int getColorId() {
            return colorId;
        }
    }

    /**
     * Sizes are in dp and become pixels through dp().
     */
    private static final int MAX_WIDTH_DP = 220;
    private static final int PADDING_DP = 8;
    private static final int CORNER_DP = 8;

    public ProposalMarkerView(@NonNull Context context, @NonNull String addressText, @Nullable String junctionDescription,
                              @NonNull ProposalMarkerType proposalMarkerType, @NonNull RideSupplier rideSupplier) {
        super(context);
        setOrientation(VERTICAL);
        int padding = dp(PADDING_DP);
        // Vertical padding is half the horizontal: at density 2 that gives 16px at the sides and
        // 8px at the top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(CORNER_DP));
        background.setColor(ContextCompat.getColor(context, proposalMarkerType.getColorId()));
        setBackground(background);

        int textColor = ContextCompat.getColor(context, R.color.white);
        CustomTextView addressView = new CustomTextView(context);
        addressView.setText(addressText);
        addressView.setTextColor(textColor);
        addressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The address may wrap to two lines and is cut with an ellipsis; the junction gets one
        // line.
        addressView.setMaxLines(2);
        addressView.setEllipsize(TextUtils.TruncateAt.END);
        addView(addressView);

        // The junction line is only added when there is text, so the bubble is one line shorter
        // without it.
        if (!TextUtils.isEmpty(junctionDescription)) {
            CustomTextView junctionView = new CustomTextView(context);
            junctionView.setText(junctionDescription);
            junctionView.setTextColor(textColor);
            junctionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            junctionView.setMaxLines(1);
            junctionView.setEllipsize(TextUtils.TruncateAt.END);
            addView(junctionView);
        }
        // The supplier's name and the address, joined by ": ", describe the marker for
        // accessibility.
        setContentDescription(context.getString(rideSupplier.getTextId()) + ": " + addressText);
    }

    /** The bubble drawn at its measured size, at most {@value #MAX_WIDTH_DP}dp wide. */
    @NonNull
    public Bitmap getBitmap() {
        // AT_MOST caps the width so long text wraps instead of widening the bubble; UNSPECIFIED
        // lets the height follow the content.
        measure(View.MeasureSpec.makeMeasureSpec(dp(MAX_WIDTH_DP), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Bitmap.createBitmap throws on a zero width or height, so each is at least 1.
        int width = Math.max(1, getMeasuredWidth());
        int height = Math.max(1, getMeasuredHeight());
        // Layout places the children at their measured sizes before drawing.
        layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    private int dp(int value) {
        // Rounds to whole pixels: 8dp at density 1.5 is 12px, and 220dp at 2.75 is 605px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
