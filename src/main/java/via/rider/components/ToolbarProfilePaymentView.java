package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * The profile and payment chip as the map toolbar shows it: it expands to show the payment
 * method next to the profile and collapses to the profile alone (a corporate profile shows its
 * card name as the profile).
 */
public class ToolbarProfilePaymentView extends ProfilePaymentView {

    private boolean expanded = true;
    private boolean firstTimeShown;
    private boolean canCollapsePaymentComponentIfExpanded = true;

    public ToolbarProfilePaymentView(Context context) {
        super(context);
    }

    public ToolbarProfilePaymentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarProfilePaymentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether {@link #collapse()} may fold away an expanded payment part. */
    public void setCanCollapsePaymentComponentIfExpanded(boolean canCollapse) {
        this.canCollapsePaymentComponentIfExpanded = canCollapse;
    }

    public void setPersonaInfo(boolean isCorporatePersona, @Nullable String personaName) {
        setProfileText(personaName);
        if (isCorporatePersona) {
            expand();
        }
    }

    /** Whether the chip has been shown (expanded or collapsed) once already. */
    public boolean isFirstTimeShown() {
        return firstTimeShown;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setVisibility(VISIBLE);
        paymentView.setVisibility(VISIBLE);
        expanded = true;
        firstTimeShown = true;
    }

    public void collapse() {
        setVisibility(VISIBLE);
        if (canCollapsePaymentComponentIfExpanded || !expanded) {
            paymentView.setVisibility(GONE);
            expanded = false;
        }
        firstTimeShown = true;
    }
}
