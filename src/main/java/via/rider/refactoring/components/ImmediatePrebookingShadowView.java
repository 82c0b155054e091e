/*
 * Shadow sheet view with its own layout that publishes a single bottom dimension while it is
 * visible. applyDimensions stores the last BOTTOM value it is given, and getDimensions reports
 * that value back, so the reported value stays 0 until a BOTTOM dimension has been applied.
 */
package via.rider.refactoring.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import hannover.rider.R;

import java.util.Arrays;
import java.util.List;

import mvvm.base.BaseSheetView;

import via.rider.databinding.BaseBinding;
import via.rider.infra.logging.ViaLogger;
import via.rider.viewmodel.ProposalViewModel;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionValue;

public class ImmediatePrebookingShadowView extends BaseSheetView<BaseBinding, ProposalViewModel> {

    static {
        ViaLogger.getLogger(ImmediatePrebookingShadowView.class);
    }

    /**
     * Bottom value reported by getDimensions; only applyDimensions writes it.
     */
    int bottomDimension = 0;

    /**
     * Constructors chain down to the four-argument form with a zero style attribute and style
     * resource.
     */
    public ImmediatePrebookingShadowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmediatePrebookingShadowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ImmediatePrebookingShadowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_immediate_prebooking_shadow_view;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void bindViewModel(MutableLiveData<ProposalViewModel> liveData) {
    }


    @Nullable
    @Override
    public List<DimensionValue> getDimensions() {
        // Only a VISIBLE view contributes; GONE or INVISIBLE returns null rather than an empty
        // list.
        if (getVisibility() == View.VISIBLE) {
            return Arrays.asList(
                    new DimensionValue(getClass(), DimensionType.BOTTOM, bottomDimension, 0));
        }
        return null;
    }

    public boolean applyDimensions(@Nullable DimensionValue... dimensions) {
        // Null or empty input leaves bottomDimension unchanged. With several BOTTOM entries the
        // last one wins: BOTTOM 10 then BOTTOM 24 stores 24. Other types are ignored, and the
        // result is false in every case.
        if (dimensions != null && dimensions.length > 0) {
            for (DimensionValue dimension : dimensions) {
                if (DimensionType.BOTTOM.equals(dimension.getType())) {
                    bottomDimension = dimension.getValue();
                }
            }
        }
        return false;
    }
}
