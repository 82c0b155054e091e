/*
 * An image button that stores which proposal zoom mode it represents and swaps its drawable
 * selector to match. The image changes only through setProposalZoomType, which the deprecated
 * setZoomType also forwards to.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import hannover.rider.R;

import via.rider.model.ProposalZoomType;

public class ProposalZoomButton extends ResizableImageView {

    /**
     * Until a type is set, getZoomType reports ORIGIN_DESTINATION while the button keeps whatever
     * image the XML gave it.
     */
    private ProposalZoomType zoomType = ProposalZoomType.ORIGIN_DESTINATION;

    public ProposalZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProposalZoomType getZoomType() {
        return this.zoomType;
    }

    public void setProposalZoomType(@NonNull ProposalZoomType type) {
        this.zoomType = type;
        // Any other enum value is still stored, but the current image is kept.
        switch (type) {
            case ORIGIN_PICKUP:
                this.setImageResource(R.drawable.ic_focus_map_walking_path_selector);
                break;
            case ORIGIN_DESTINATION:
                this.setImageResource(R.drawable.bg_focus_map_btn_selector);
                break;
            default:
                break;
        }
    }

    /**
     * @deprecated use {@link #setProposalZoomType(ProposalZoomType)}
     */
    @Deprecated
    public void setZoomType(@NonNull ProposalZoomType type) { setProposalZoomType(type); }
}
