package via.rider.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashSet;
import java.util.Set;

import via.rider.callbacks.SheetCallback;
import via.rider.viewmodel.BottomSheetViewModel;

/**
 * A bottom sheet that shows whatever content it is given (support actions, passenger types …):
 * the content (and an optional header) sits in a sheet driven by a bottom sheet behaviour, with an
 * optional handle, a fade at its top edge and a dimmed overlay behind it that can close it. Only
 * the supported states are kept; the sheet settles in the fallback state otherwise. Its
 * visibility follows the bottom sheet view model.
 */
public class GenericBottomSheetView extends CoordinatorLayout {

    private final View overlayView;
    private final LinearLayout sheetView;
    private final View handleView;
    private final ImageView topFadeView;
    private final FrameLayout headerContainer;
    private final FrameLayout contentContainer;
    private final UserLockBottomSheetBehavior<LinearLayout> behavior;

    private final Set<Integer> supportedStates = new HashSet<>();
    private SheetCallback sheetCallback;
    private boolean ignoreStateChanges;
    private boolean dimBackground;
    private boolean showOverlay = true;
    private boolean closeOnOutsideClick;
    private int initialState = BottomSheetBehavior.STATE_HIDDEN;
    private int fallbackState = BottomSheetBehavior.STATE_HIDDEN;

    private MutableLiveData<BottomSheetViewModel> viewModelLiveData;
    private final Observer<BottomSheetViewModel> viewModelObserver = viewModel -> {
        if (viewModel != null) {
            setVisibility(viewModel.getVisibility());
        }
    };

    public GenericBottomSheetView(@NonNull Context context) {
        this(context, null);
    }

    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;

        overlayView = new View(context);
        overlayView.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        overlayView.setVisibility(GONE);
        overlayView.setOnClickListener(v -> {
            if (closeOnOutsideClick) {
                hide();
            }
        });
        addView(overlayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        sheetView = new LinearLayout(context);
        sheetView.setOrientation(LinearLayout.VERTICAL);
        sheetView.setBackgroundColor(Color.WHITE);
        sheetView.setClickable(true);

        topFadeView = new ImageView(context);
        topFadeView.setVisibility(GONE);
        sheetView.addView(topFadeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        handleView = new View(context);
        handleView.setBackgroundColor(Color.LTGRAY);
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams((int) (32 * density), (int) (4 * density));
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        handleParams.topMargin = (int) (8 * density);
        handleParams.bottomMargin = (int) (8 * density);
        sheetView.addView(handleView, handleParams);

        headerContainer = new FrameLayout(context);
        sheetView.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer = new FrameLayout(context);
        sheetView.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        behavior = new UserLockBottomSheetBehavior<>();
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                onSheetStateChanged(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (!ignoreStateChanges && sheetCallback != null) {
                    sheetCallback.onSlide(bottomSheet, slideOffset);
                }
            }
        });
        LayoutParams sheetParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheetParams.setBehavior(behavior);
        addView(sheetView, sheetParams);
    }

    private void onSheetStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING) {
            return;
        }
        if (!supportedStates.isEmpty() && !supportedStates.contains(newState) && newState != fallbackState) {
            behavior.setState(fallbackState);
            return;
        }
        updateOverlay(newState);
        if (!ignoreStateChanges && sheetCallback != null) {
            sheetCallback.onStateChanged(bottomSheet, newState);
        }
    }

    private void updateOverlay(int state) {
        boolean open = state != BottomSheetBehavior.STATE_HIDDEN;
        overlayView.setVisibility(open && showOverlay && (dimBackground || closeOnOutsideClick) ? VISIBLE : GONE);
        overlayView.getBackground().setAlpha(dimBackground ? 0x66 : 0);
    }

    // ---------------------------------------------------------------------------------------------
    // view model

    public void setViewModel(@Nullable MutableLiveData<BottomSheetViewModel> liveData) {
        if (viewModelLiveData == liveData) {
            return;
        }
        if (viewModelLiveData != null) {
            viewModelLiveData.removeObserver(viewModelObserver);
        }
        viewModelLiveData = liveData;
        if (liveData != null && getContext() instanceof LifecycleOwner) {
            liveData.observe((LifecycleOwner) getContext(), viewModelObserver);
        }
    }

    @Nullable
    public MutableLiveData<BottomSheetViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }

    // ---------------------------------------------------------------------------------------------
    // content

    /**
     * Puts the content (and header) in the sheet. peekHeight is the collapsed height;
     * fitToContents lets the sheet expand only to its content; closedState is not used: the sheet
     * closes by {@link #hide()} and the callback hears every settled state. openState is the state it
     * opens in, which {@link #applyLayout()} moves to and which is kept even when not among the
     * supported states. The sheet shows at once: animated into the open state when animate is
     * true, put in it directly otherwise.
     */
    public void setContent(@NonNull View content, @Nullable View header, int peekHeight, boolean fitToContents,
                           int closedState, int openState, boolean animate) {
        contentContainer.removeAllViews();
        headerContainer.removeAllViews();
        detach(content);
        contentContainer.addView(content);
        if (header != null) {
            detach(header);
            headerContainer.addView(header);
        }
        contentContainer.setVisibility(VISIBLE);
        // a content that only peeks (not fitted to its contents) takes the peek's height below the handle and header, the
        // sheet peeking at all of it
        boolean peeking = peekHeight > 0 && !fitToContents;
        contentContainer.getLayoutParams().height = peeking ? peekHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (peeking) {
            sheetView.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        behavior.setPeekHeight(peeking ? sheetView.getMeasuredHeight() : Math.max(peekHeight, 0));
        behavior.setFitToContents(fitToContents);
        this.initialState = openState;
        this.fallbackState = openState;
        if (animate) {
            applyLayout();
        } else {
            setVisibility(VISIBLE);
            behavior.setState(initialState);
        }
    }

    public void showContent(@NonNull View content, @Nullable View header, int peekHeight, boolean fitToContents,
                            int closedState, int openState, boolean animate) {
        setContent(content, header, peekHeight, fitToContents, closedState, openState, animate);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Lays the sheet out with its content and moves it to the initial state. */
    public void applyLayout() {
        setVisibility(VISIBLE);
        sheetView.requestLayout();
        post(() -> behavior.setState(initialState));
    }

    /** The content area of the sheet (its measured height is the content's). */
    public View getBottomSheetContentView() {
        return contentContainer;
    }

    public void setContentVisibility(int visibility) {
        contentContainer.setVisibility(visibility);
    }

    /** Empties the sheet and hides it, with the default settings. */
    public void reset() {
        ignoreStateChanges = true;
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        contentContainer.removeAllViews();
        headerContainer.removeAllViews();
        supportedStates.clear();
        hideTopFade();
        setDraggable(true);
        setShowHandle(true);
        showOverlay = true;
        dimBackground = false;
        closeOnOutsideClick = false;
        initialState = BottomSheetBehavior.STATE_HIDDEN;
        fallbackState = BottomSheetBehavior.STATE_HIDDEN;
        overlayView.setVisibility(GONE);
        ignoreStateChanges = false;
    }

    public void hide() {
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /** Moves the sheet to the state; hiding is always allowed, as in hide(). */
    public void setState(int state) {
        if (state == BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setHideable(true);
        }
        behavior.setState(state);
    }

    public int getState() {
        return behavior.getState();
    }

    public boolean isOpen() {
        return behavior.getState() != BottomSheetBehavior.STATE_HIDDEN && contentContainer.getChildCount() > 0;
    }

    public boolean isExpanded() {
        return behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    // ---------------------------------------------------------------------------------------------
    // settings

    /** The states the sheet may settle in; any other state falls back to the fallback state. */
    public void setSupportedStates(int... states) {
        supportedStates.clear();
        if (states != null) {
            for (int state : states) {
                supportedStates.add(state);
            }
        }
    }

    public void setStates(int... states) {
        setSupportedStates(states);
    }

    public void setDraggable(boolean draggable) {
        behavior.setLocked(!draggable);
    }

    public void setHideable(boolean hideable) {
        behavior.setHideable(hideable);
    }

    public void setShowHandle(boolean showHandle) {
        handleView.setVisibility(showHandle ? VISIBLE : GONE);
    }

    public void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
        updateOverlay(behavior.getState());
    }

    public void setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
        updateOverlay(behavior.getState());
    }

    public void setCloseOnOutsideClick(boolean closeOnOutsideClick) {
        this.closeOnOutsideClick = closeOnOutsideClick;
        updateOverlay(behavior.getState());
    }

    /** While set, state changes (of a content swap) are not reported to the callback. */
    public void setIgnoreStateChanges(boolean ignoreStateChanges) {
        this.ignoreStateChanges = ignoreStateChanges;
    }

    public void setSheetCallback(@Nullable SheetCallback callback) {
        this.sheetCallback = callback;
    }

    public void setCallback(@Nullable SheetCallback callback) {
        setSheetCallback(callback);
    }

    /** Shows a fade of the given height over the sheet's top edge, marginTop above the content. */
    public void showTopFade(int marginTop, int height, @DrawableRes int drawableRes) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topFadeView.getLayoutParams();
        params.height = height;
        params.topMargin = marginTop;
        topFadeView.setLayoutParams(params);
        topFadeView.setImageResource(drawableRes);
        topFadeView.setScaleType(ImageView.ScaleType.FIT_XY);
        topFadeView.setVisibility(VISIBLE);
    }

    public void hideTopFade() {
        topFadeView.setVisibility(GONE);
    }
}
