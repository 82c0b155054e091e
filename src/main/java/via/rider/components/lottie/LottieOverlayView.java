/*
 * Base class for overlays that play one Lottie animation in every LottieAnimationView of a
 * subclass layout. Construction inflates the layout and gathers those views once. show loads the
 * asset into each view and makes the overlay visible only if the asset exists. hide cancels every
 * animation and removes the overlay with GONE. Subclasses supply the asset name and the layout id.
 */
package via.rider.components.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

public abstract class LottieOverlayView extends RelativeLayout {

    /**
     * Filled once by initView; show and hide act only on the views gathered then.
     */
    private ArrayList<LottieAnimationView> lottieViews;

    public LottieOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LottieOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    abstract protected String getLottieFileName();

    abstract protected int getLayoutId();

    /**
     * Recursive depth-first walk that adds animation views in child order at any nesting depth.
     */
    protected void collectLottieViews(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof LottieAnimationView) {
                lottieViews.add((LottieAnimationView) view);
            } else if (view instanceof ViewGroup) {
                collectLottieViews((ViewGroup) view);
            }
        }
    }

    public void hide() {
        for (LottieAnimationView view : lottieViews) {
            view.cancelAnimation();
        }

        this.setVisibility(View.GONE);
    }

    protected void initView() {
        // Runs during construction, so the subclass's getLayoutId and getLottieFileName must not
        // depend on fields the subclass sets in its own constructor.
        inflate(getContext(), getLayoutId(), this);

        lottieViews = new ArrayList<>();
        // Starts the walk at this view, so the search covers everything just inflated.
        collectLottieViews(this);
    }

    public void show() {
        LottieFileInfo lottieFileInfo = new LottieFileInfo(getLottieFileName());

        // If the asset is missing, nothing plays and the visibility stays as it was.
        if (lottieFileInfo.assetExists()) {
            for (LottieAnimationView view : lottieViews) {
                view.setAnimation(lottieFileInfo.getFileName());
                view.playAnimation();
            }

            this.setVisibility(View.VISIBLE);
        }
    }
}
