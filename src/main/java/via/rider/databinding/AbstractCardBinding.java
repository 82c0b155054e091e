/*
 * Declares the base binding for a card layout: a CardView, two images, a constraint container and
 * a text label, plus a bindable LiveData slot for an AddressesViewModel. Subclasses pass the
 * inflated views into the constructor, which keeps them as final fields, and must supply
 * setViewModel as the way that LiveData reaches the binding.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import via.rider.components.CustomTextView;
import via.rider.viewmodel.AddressesViewModel;

public abstract class AbstractCardBinding extends ViewDataBinding {
  @Bindable
  protected MutableLiveData<AddressesViewModel> viewModel;

  @NonNull
  public final CardView cardView;
  @NonNull
  public final ImageView iconView;
  @NonNull
  public final ImageView arrowView;
  @NonNull
  public final ConstraintLayout containerLayout;
  @NonNull
  public final CustomTextView labelView;

  protected AbstractCardBinding(Object bindingComponent, View view, int localFieldCount, CardView cardView, ImageView iconView,
                                ImageView arrowView, ConstraintLayout containerLayout, CustomTextView labelView) {
    // localFieldCount is the number of observable slots the subclass will use; the base class has
    // to be set up with it before any view field is assigned.
    super(bindingComponent, view, localFieldCount);
    this.cardView = cardView;
    this.iconView = iconView;
    this.arrowView = arrowView;
    this.containerLayout = containerLayout;
    this.labelView = labelView;
  }

  public abstract void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.AddressesViewModel> ViewModel);

}
