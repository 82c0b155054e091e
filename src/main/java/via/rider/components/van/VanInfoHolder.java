/*
 * Pairs an inflated van info layout with a transition Scene on a given root and finds the
 * identifier, photo, plate and tvViaCle views inside that layout. The two nested subclasses pick
 * the popup or the default scene layout. Both inflate without attaching to the root, so the layout
 * joins the root only when the Scene is entered. Each getter searches the layout again on every
 * call; no view is cached.
 */
package via.rider.components.van;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.transition.Scene;

import hannover.rider.R;

public abstract class VanInfoHolder {
    private final Scene scene;
    private final View view;

    /**
     * Package-private, so only the nested subclasses and other classes in this package can create
     * holders.
     */
    VanInfoHolder(ViewGroup sceneRoot, View layout) {
        view = layout;
        scene = new Scene(sceneRoot, layout);
    }

    public Scene getScene() {
        return scene;
    }

    public TextView getIdentifierView() {
        return view.findViewById(R.id.tvVanIdentifier);
    }

    public ImageView getPhotoView() {
        return view.findViewById(R.id.ivVanPhoto);
    }

    public TextView getPlateNumberView() {
        return view.findViewById(R.id.tvVanPlateNumber);
    }

    public TextView getCleView() {
        return view.findViewById(R.id.tvViaCle);
    }

    public static class VanInfoPopupHolder extends VanInfoHolder {
        public VanInfoPopupHolder(ViewGroup sceneRoot) {
            // The root supplies the Context and layout params; with attachToRoot false, the Scene
            // alone adds the view to the root.
            super(sceneRoot, LayoutInflater.from(sceneRoot.getContext())
                    .inflate(R.layout.van_info_popup_scene, sceneRoot, false));
        }
    }

    public static class VanInfoDefaultHolder extends VanInfoHolder {
        public VanInfoDefaultHolder(ViewGroup sceneRoot) {
            super(sceneRoot, LayoutInflater.from(sceneRoot.getContext())
                    .inflate(R.layout.van_info_default_scene, sceneRoot, false));
        }
    }
}
