/*
 * Notifies its implementer that the selected ServicePolygon changed; null is allowed.
 */
package via.rider.callbacks;

import androidx.annotation.Nullable;

import via.rider.model.ServicePolygon;

public interface SelectionListener {
    void onSelectionChanged(@Nullable ServicePolygon servicePolygon);
}
