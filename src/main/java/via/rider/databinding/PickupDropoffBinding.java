/*
 * Declares the base binding for a small layout: a LinearLayout root with a title and a subtitle
 * text view, plus a bindable LiveData slot for an IdleAddressBubbleViewModel. Subclasses pass the
 * inflated views into the constructor, which stores them in final fields, and supply setViewModel
 * as the way that LiveData reaches the binding.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.IdleAddressBubbleViewModel;

public abstract class PickupDropoffBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected MutableLiveData<IdleAddressBubbleViewModel> viewModel;

  // views
  @NonNull
  public final LinearLayout rootLayout;
  @NonNull
  public final CustomTextView titleView;
  @NonNull
  public final CustomTextView subtitleView;

  protected PickupDropoffBinding(Object bindingComponent, View view, int localFieldCount, LinearLayout rootLayout, CustomTextView titleView, CustomTextView subtitleView) {
    super(bindingComponent, view, localFieldCount);
    this.rootLayout = rootLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  public abstract void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.IdleAddressBubbleViewModel> ViewModel);

}
