/*
 * Holds the expense-code form and keeps it bound to a proposal view model that arrives through a
 * LiveData. When a new view model appears, its expense-code list LiveData is observed and fed to
 * the adapter. Typing in the focused code field asks the view model to reload the codes for that
 * text, then switches to its list if the reference changed. Observers are attached only when the
 * context is a LifecycleOwner, while Done and the button's enabled state read the view model on
 * demand.
 */
package via.rider.components.map;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hannover.rider.R;
import via.rider.adapters.ExpenseCodeAdapter;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.SimpleTextWatcher;
import via.rider.model.RecentExpenseCode;
import via.rider.repository.entities.ExpenseCodeEntity;
import via.rider.viewmodel.ProposalViewModel;

/**
 * The expense code a business ride asks for before booking: a code (typed, or picked from the
 * rider's codes, filtered as they type) and a note. "Done" hands both to the proposal view model;
 * the code and note of the last ride on the same route are filled in.
 */
public class ExpenseCodeMandatoryViewNew extends FrameLayout {

    private final CustomEditText codeInput;
    private final CustomEditText noteInput;
    private final CustomButton doneButton;
    private final ExpenseCodeAdapter adapter = new ExpenseCodeAdapter();

    private MutableLiveData<ProposalViewModel> viewModelLiveData;
    /**
     * Kept as a field so the same instance can be removed when the LiveData is swapped in
     * setViewModel.
     */
    private final Observer<ProposalViewModel> viewModelObserver = this::onViewModelChanged;
    /**
     * Remembers the view model already handled, so the same instance emitted again does not
     * re-subscribe to its codes.
     */
    private ProposalViewModel boundViewModel;
    private final Observer<PagedList<ExpenseCodeEntity>> codesObserver = adapter::submitList;
    /**
     * The codes LiveData currently feeding the adapter; kept so its observer can be removed when a
     * different one is taken.
     */
    private LiveData<PagedList<ExpenseCodeEntity>> observedExpenseCodes;

    public ExpenseCodeMandatoryViewNew(Context context) {
        this(context, null);
    }

    public ExpenseCodeMandatoryViewNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpenseCodeMandatoryViewNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.expense_code_mandatory_view, this, true);
        codeInput = findViewById(R.id.etExpenseCode);
        noteInput = findViewById(R.id.etExpenseNote);
        doneButton = findViewById(R.id.btnExpenseCodeDone);
        RecyclerView codesList = findViewById(R.id.rvExpenseCodes);
        codesList.setLayoutManager(new LinearLayoutManager(context));
        codesList.setAdapter(adapter);
        // setText fires afterTextChanged, so picking a code refreshes the Done button and, while
        // the field has focus, reloads the list filtered by that code.
        adapter.setClickListener(expenseCode -> codeInput.setText(expenseCode.getExpenseCodeName()));
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateDoneButton();
                ProposalViewModel viewModel = currentViewModel();
                // Text set while the field lacks focus, as from setRecentExpenseCode, updates only
                // the button and starts no search.
                if (viewModel != null && codeInput.hasFocus()) {
                    viewModel.loadExpenseCodes(s.toString());
                    // Checked after each load so that, if the view model now returns a different
                    // LiveData, the adapter moves to it; the same one is left alone.
                    observeCodes(viewModel);
                }
            }
        });
        doneButton.setOnClickListener(v -> {
            ProposalViewModel viewModel = currentViewModel();
            if (viewModel != null) {
                viewModel.onExpenseCodeDone(text(codeInput), text(noteInput));
            }
        });
    }

    /** A mandatory code can't be done blank; an optional one can. */
    private void updateDoneButton() {
        ProposalViewModel viewModel = currentViewModel();
        // No view model or an optional code means enabled; for a mandatory code "  " trims to
        // empty and disables, while " A1 " enables.
        doneButton.setEnabled(viewModel == null || !viewModel.isExpenseCodeMandatory() || !TextUtils.isEmpty(text(codeInput)));
    }

    private static String text(CustomEditText editText) {
        // Trimmed so blank input counts as empty; null only when the field has no Editable.
        return editText.getText() != null ? editText.getText().toString().trim() : null;
    }

    @Nullable
    private ProposalViewModel currentViewModel() {
        return viewModelLiveData != null ? viewModelLiveData.getValue() : null;
    }

    public void setViewModel(@Nullable MutableLiveData<ProposalViewModel> liveData) {
        // Passing the same LiveData again, null included, is a no-op, so the observer is never
        // added twice.
        if (viewModelLiveData == liveData) {
            return;
        }
        if (viewModelLiveData != null) {
            viewModelLiveData.removeObserver(viewModelObserver);
        }
        viewModelLiveData = liveData;
        // Without a LifecycleOwner context nothing is observed, but currentViewModel still reads
        // the new LiveData's value.
        if (liveData != null && getContext() instanceof LifecycleOwner) {
            liveData.observe((LifecycleOwner) getContext(), viewModelObserver);
        }
    }

    @Nullable
    public MutableLiveData<ProposalViewModel> getViewModelLiveData() {
        return viewModelLiveData;
    }

    private void onViewModelChanged(@Nullable ProposalViewModel viewModel) {
        if (viewModel != null && viewModel != boundViewModel) {
            boundViewModel = viewModel;
            observeCodes(viewModel);
        }
    }

    private void observeCodes(ProposalViewModel viewModel) {
        // Switches only to a non-null LiveData that differs from the one observed, removing the
        // old observer first.
        if (viewModel.getExpenseCodes() != null && viewModel.getExpenseCodes() != observedExpenseCodes
                && getContext() instanceof LifecycleOwner) {
            if (observedExpenseCodes != null) {
                observedExpenseCodes.removeObserver(codesObserver);
            }
            observedExpenseCodes = viewModel.getExpenseCodes();
            observedExpenseCodes.observe((LifecycleOwner) getContext(), codesObserver);
        }
    }

    /** Fills in the code and note used last time on this route. */
    public void setRecentExpenseCode(@Nullable RecentExpenseCode recentExpenseCode) {
        if (recentExpenseCode == null) {
            return;
        }
        // No search starts here unless the code field has focus, though the Done button is
        // re-evaluated.
        codeInput.setText(recentExpenseCode.getCode());
        noteInput.setText(recentExpenseCode.getNote());
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing re-checks Done against the current view model and text; hiding drops focus so
        // later text changes start no search.
        if (visibility == View.VISIBLE) {
            updateDoneButton();
        } else {
            codeInput.clearFocus();
            noteInput.clearFocus();
        }
    }
}
