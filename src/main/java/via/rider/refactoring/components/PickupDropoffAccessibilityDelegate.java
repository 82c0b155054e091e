/*
 * Builds the screen reader's description of the address sheet from the two header text views found
 * under the host. Only visible, non-empty texts are used, joined by a single space; for example, a
 * visible "Hello" with a hidden name gives just "Hello".
 */
package via.rider.refactoring.components;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import via.rider.ViewIds;

/**
 * Lets the screen reader announce the address sheet by its header: the greeting and, when shown,
 * the rider's name.
 */
public class PickupDropoffAccessibilityDelegate extends AccessibilityDelegateCompat {

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        StringBuilder description = new StringBuilder();
        appendText(description, host.findViewById(ViewIds.tvHeaderTitle));
        appendText(description, host.findViewById(ViewIds.tvHeaderTitleName));
        // When neither text is shown, the description set by super is left unchanged.
        if (description.length() > 0) {
            info.setContentDescription(description.toString());
        }
    }

    private static void appendText(StringBuilder description, View view) {
        // The instanceof test also rejects null, which findViewById returns when the id is not
        // under the host.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(((TextView) view).getText())) {
            if (description.length() > 0) {
                description.append(' ');
            }
            description.append(((TextView) view).getText());
        }
    }
}
