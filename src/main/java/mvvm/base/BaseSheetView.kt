package mvvm.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.InverseBindingListener
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewTreeLifecycleOwner
import lib.viewmodel.ViewModelInterface
import mvvm.base.animation.SwapAnimationResult
import via.smvvm.dimensions.DimensionValue
import via.smvvm.dimensions.DimensionsProvider
import via.statemachine.State

/**
 * Base of the views driven by a state-machine view model. It inflates its layout as a data
 * binding, takes its view model as LiveData ([setViewModel]), hands it to its binding
 * ([bindViewModel]) and follows it: on every change [onViewModelChanged] is called, and when the
 * view model's state has changed the view's transition animation for the two states
 * ([createStateTransitionAnimation]) is played.
 */
abstract class BaseSheetView<Binding : ViewDataBinding, VM : ViewModelInterface> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), DimensionsProvider {

    protected lateinit var binding: Binding

    /**
     * The bound view model's LiveData, or null before [setViewModel].
     */
    var viewModelLiveData: MutableLiveData<VM>? = null
        private set

    /**
     * The bound view model; only valid once one is bound.
     */
    val viewModel: VM
        get() = viewModelLiveData?.value ?: throw IllegalStateException("${javaClass.simpleName} has no view model bound")

    /**
     * The width the sheet's content is laid out in: this view's width once it is laid out, before
     * that the screen's width.
     */
    val sheetWidth: Int
        get() = if (width > 0) width else resources.displayMetrics.widthPixels

    /**
     * The most height the sheet's content can take: the screen's height.
     */
    val sheetMaxHeight: Int
        get() = resources.displayMetrics.heightPixels

    /**
     * The screen's width and height, which the sheets measure content against before it is laid
     * out.
     */
    @JvmField
    protected val screenWidth: Int = context.resources.displayMetrics.widthPixels

    @JvmField
    protected val screenHeight: Int = context.resources.displayMetrics.heightPixels

    private var viewInitialized = false
    private var lastViewModel: VM? = null
    private var lastState: State<*>? = null
    private var observedWithoutOwner = false
    private val viewModelChangedListeners = mutableListOf<InverseBindingListener>()
    private val viewModelObserver = Observer<VM> { handleViewModel(it) }

    init {
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutResourceId(), this, true)
    }

    protected abstract fun getLayoutResourceId(): Int

    /**
     * Hands the view model's LiveData to the binding.
     */
    protected abstract fun bindViewModel(customViewModel: MutableLiveData<VM>)

    /**
     * Sets up the views once the view is built, before a view model is bound.
     */
    protected open fun initView() {
    }

    /**
     * Called with the view model on each of its changes.
     */
    open fun onViewModelChanged(viewModel: VM?) {
    }

    /**
     * The animation to play when the view model's state goes from prev to current, or null.
     */
    open fun createStateTransitionAnimation(prev: State<*>?, current: State<*>?): SwapAnimationResult? = null

    override val dimensions: List<DimensionValue>?
        get() = null

    /**
     * Registers a listener told when this view's view model changes to another instance (the
     * write-back of a two-way binding).
     */
    fun addViewModelChangedListener(listener: InverseBindingListener) {
        if (!viewModelChangedListeners.contains(listener)) {
            viewModelChangedListeners.add(listener)
        }
    }

    open fun setViewModel(liveData: MutableLiveData<VM>) {
        ensureViewInitialized()
        val previous = viewModelLiveData
        if (previous !== liveData) {
            previous?.removeObserver(viewModelObserver)
            viewModelLiveData = liveData
            bindViewModel(liveData)
            val owner = ViewTreeLifecycleOwner.get(this) ?: (context as? LifecycleOwner)
            if (owner != null) {
                observedWithoutOwner = false
                liveData.observe(owner, viewModelObserver)
            } else {
                observedWithoutOwner = true
                liveData.observeForever(viewModelObserver)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        ensureViewInitialized()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ensureViewInitialized()
        if (observedWithoutOwner) {
            viewModelLiveData?.observeForever(viewModelObserver)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (observedWithoutOwner) {
            viewModelLiveData?.removeObserver(viewModelObserver)
        }
    }

    private fun ensureViewInitialized() {
        if (!viewInitialized) {
            viewInitialized = true
            initView()
        }
    }

    private fun handleViewModel(newViewModel: VM?) {
        val current = newViewModel?.currentState
        val previous = lastState
        if (current != null && current !== previous) {
            lastState = current
            if (previous != null) {
                createStateTransitionAnimation(previous, current)?.start()
            }
        }
        onViewModelChanged(newViewModel)
        if (newViewModel !== lastViewModel) {
            val hadViewModel = lastViewModel != null
            lastViewModel = newViewModel
            if (hadViewModel) {
                viewModelChangedListeners.forEach { it.onChange() }
            }
        }
    }
}
