package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

/**
 * Base of the map screen's panels that are placed in a layout file: once the panel is inflated it
 * inflates its own content ({@link #getLayoutResourceId()}) into itself and sets up its views
 * ({@link #initViews()}). Both happen after construction, so a subclass's fields and constructor
 * values are set when its views are set up.
 */
public abstract class BaseLayoutView extends FrameLayout {

    private boolean viewsInitialized;

    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * Looks up and sets up the views of the content; subclasses call super first.
     */
    protected void initViews() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!viewsInitialized) {
            viewsInitialized = true;
            LayoutInflater.from(getContext()).inflate(getLayoutResourceId(), this, true);
            initViews();
        }
    }
}
