package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionValue;

/**
 * A view laid over the part of the map that the screen's top and bottom panels leave visible
 * (the map shadow): the panels report their heights as TOP and BOTTOM dimensions and the overlay
 * takes them as its top and bottom margins.
 */
public class MapOverlay extends View {

    private int topDimension;
    private int bottomDimension;

    public MapOverlay(Context context) {
        super(context);
    }

    public MapOverlay(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapOverlay(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Takes the TOP and BOTTOM dimensions (pixels) as margins; other types are ignored. */
    public void setDimensions(@Nullable DimensionValue... dimensions) {
        if (dimensions == null) {
            return;
        }
        int top = topDimension;
        int bottom = bottomDimension;
        for (DimensionValue dimension : dimensions) {
            if (dimension == null) {
                continue;
            }
            if (DimensionType.TOP.equals(dimension.getType())) {
                top = dimension.getValue();
            } else if (DimensionType.BOTTOM.equals(dimension.getType())) {
                bottom = dimension.getValue();
            }
        }
        if (top != topDimension || bottom != bottomDimension) {
            topDimension = top;
            bottomDimension = bottom;
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = top;
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = bottom;
                setLayoutParams(params);
            }
        }
    }

    public int getTopDimension() {
        return topDimension;
    }

    public int getBottomDimension() {
        return bottomDimension;
    }
}
