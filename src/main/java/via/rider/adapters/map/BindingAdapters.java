/*
 * Data binding adapters that push layout values into views: focus and keyboard, images, input
 * text, toolbar badge, expense code, recycler view data, scheduler button, fonts, the map marker
 * loading animation and animated visibility. Most adapters do nothing when the view is null. List
 * data reaches a RecyclerView adapter in one of two ways: a posted ListCallback call, or a
 * LiveData of paged lists observed for the view's lifecycle. bindAnimatedVisibility is an instance
 * method, so generated bindings reach it through the DataBindingComponent's getBindingAdapters
 * instead of calling it statically.
 */
package via.rider.adapters.map;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.databinding.BindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.map.ExpenseCodeMandatoryViewNew;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.RecentExpenseCode;
import via.rider.refactoring.components.ToolbarViewNew;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.callbacks3.ListCallback;
import via.rider.util.ViewUtils;

public class BindingAdapters {
    @BindingAdapter("requestFocus")
    public static void requestFocusIfNeeded(final View view, final boolean isEmptyText) {
        if (view != null) {
            // Focus is requested only when the bound flag is true; false leaves focus where it is.
            // An EditText also has the keyboard forced open.
            if (isEmptyText) {
                view.requestFocus();
                if (view instanceof EditText) {
                    KeyboardUtils.forceShowKeyboard((EditText) view, view.getContext());
                }
            }
        }
    }

    @BindingAdapter({"android:src"})
    public static void bindImageResource(final ImageView imageView, @DrawableRes final int resource) {
        imageView.setImageResource(resource);
    }

    @BindingAdapter({"inputText"})
    public static void bindInputText(EditText textView, final String text) {
        if (textView != null) {
            // Setting text only when it differs leaves an EditText that already shows the value
            // alone, so the cursor does not jump and text watchers are not fired again on every
            // binding pass.
            if (!textView.getText().toString().equals(text)) {
                textView.setText(text);
            }
            // The cursor goes to the end: for text "abc" this calls setSelection(3). Null or empty
            // text leaves the selection unchanged.
            if (!TextUtils.isEmpty(text)) {
                textView.setSelection(text.length());
            }
        }
    }

    @BindingAdapter({"badgeVisibility"})
    public static void bindBadgeVisibility(ToolbarViewNew toolbarViewNew, final int visibility) {
        if (toolbarViewNew != null) {
            toolbarViewNew.setToolbarBadgeVisibility(visibility);
        }
    }


    @BindingAdapter({"recentExpenseCode"})
    public static void bindRecentExpenseCode(ExpenseCodeMandatoryViewNew expenseCodeMandatoryView, final RecentExpenseCode recentExpenseCode) {
        // A null expense code is ignored, so the view keeps whatever code it already holds.
        if (expenseCodeMandatoryView != null && recentExpenseCode != null) {
            expenseCodeMandatoryView.setRecentExpenseCode(recentExpenseCode);
        }
    }

    @BindingAdapter({"recyclerViewItems"})
    public static <T> void bindRecyclerViewItems(RecyclerView recyclerView, List<T> items) {
        // Only adapters that implement ListCallback receive items; other adapters are not touched.
        // Posting delivers the list on a later main-thread pass, after the current binding work.
        if (recyclerView != null && recyclerView.getAdapter() instanceof ListCallback) {
            recyclerView.post(() -> {
                ((ListCallback) recyclerView.getAdapter()).onItemsLoaded(items);
            });
        }
    }

    @BindingAdapter({"recyclerViewPagedList"})
    public static <T> void bindPagedList(RecyclerView recyclerView, LiveData<PagedList<T>> items) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof PagedListAdapter && items != null) {
            // The view's context must be a LifecycleOwner or the cast fails. Each emitted
            // PagedList is submitted to the adapter while that owner is active.
            items.observe((LifecycleOwner) recyclerView.getContext(), list -> ((PagedListAdapter) recyclerView.getAdapter()).submitList(list));
        }
    }

    @BindingAdapter("schedulerButtonVisibility")
    public static void bindSchedulerButtonVisibility(final ProposalProfilePaymentView view, final int visibility) {
        if (view != null) {
            // Only View.VISIBLE shows the button; INVISIBLE and GONE both hide it.
            view.setSchedulerButtonVisible(visibility == View.VISIBLE);
        }
    }

    @BindingAdapter("textFont")
    public static void bindTextFont(final CustomTextView customTextView, final String textFont) {
        if(customTextView != null) {
            customTextView.setFont(textFont);
        }
    }

    @BindingAdapter("mapMarkerProgressAnimationVisibility")
    public static void bindMarkerProgressVisibility(final RelativeLayout relativeLayout,
                                                    final int visibility){
        if(relativeLayout != null) {
            relativeLayout.setVisibility(visibility);
            // The animation is driven only when the layout has exactly one child and that child is
            // an ImageView; otherwise only the layout's visibility changes.
            if (relativeLayout.getChildCount() == 1 && relativeLayout.getChildAt(0) instanceof ImageView) {
                final ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
                if (visibility == View.VISIBLE) {
                    imageView.setBackgroundResource(R.drawable.marker_loader);

                    // marker_loader must resolve to an AnimationDrawable, because the background
                    // is cast to that type before it is started.
                    final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
                    if (frameAnimation != null) {
                        frameAnimation.start();
                    }
                } else {
                    final AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                    }
                    // Clearing and then reassigning the background leaves the loader drawable
                    // attached but stopped.
                    imageView.setBackgroundResource(0);
                    imageView.setBackgroundResource(R.drawable.marker_loader);
                }
            }
        }
    }

    @BindingAdapter("animatedVisibility")
    public void bindAnimatedVisibility(final View view, final AnimatedVisibility visibility) {
        ViewUtils.applyAnimatedVisibility(view, visibility);
    }

}
