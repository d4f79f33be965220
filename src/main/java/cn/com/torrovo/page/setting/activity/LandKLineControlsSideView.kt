/*
 * Builds a side control panel with a drawing-tool list and a MainBean list, passing item clicks,
 * button clicks and selection queries to callbacks and providers set by the owner. The init block
 * connects the drawing list and the click handlers. The MainBean list only gets its adapter when
 * the ViewStub binding.j inflates. Data comes in through setDrawingDataList and updateData, which
 * refill the backing lists in place before handing them to the adapters. Any callback or provider
 * may be null: notifications are then skipped, and selection driven by a provider reads as false.
 */
package cn.com.torrovo.page.setting.activity

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.common.view.popup.bean.DrawingToolBean
import cn.com.torrovo.common.view.popup.bean.MainBean
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.DrawingListAdapter
import unnamed.DrawingPanelBinding
import unnamed.DensityUtil
import unnamed.SpaceItemDecoration
import unnamed.LogUtil
import unnamed.MainListAdapter
import unnamed.SideViewBinding
import unnamed.ViewClickUtils

class LandKLineControlsSideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var resetCallback: (() -> Unit)? = null
    private var drawingItemCallback: ((DrawingToolBean?) -> Unit)? = null
    private var indicatorSelectedProvider: (() -> Boolean)? = null
    private var mainItemCallback: ((MainBean?) -> Unit)? = null
    private var drawSelectedProvider: (() -> Boolean)? = null
    private var visibilityCallback: ((Boolean) -> Unit)? = null
    /**
     * Shared with drawingAdapter from construction; setDrawingDataList refills this same list
     * rather than replacing it.
     */
    private var drawingDataList: MutableList<DrawingToolBean> = mutableListOf()
    private var mainDataList: MutableList<MainBean> = mutableListOf()
    /**
     * Lazy, so the layout inflates into this view on first access, which is the init block's
     * initViews call.
     */
    private val binding by lazy {
        SideViewBinding.inflate(LayoutInflater.from(context), this)
    }
    /**
     * The same decoration instance goes on both the drawing list and the inflated panel's list.
     */
    private val itemDecoration = SpaceItemDecoration(space = DensityUtil.dp2px(8))
    private val drawingAdapter = DrawingListAdapter(drawingDataList)
    private val mainAdapter = MainListAdapter()

    /**
     * Property initializers above run first, so the adapters and decoration already exist when
     * views are wired here.
     */
    init {
        val root = this
        root.initViews()
        root.bindListeners()
    }

    /**
     * The hard cast relies on this handler being registered only on mainAdapter.
     */
    private fun onMainItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val product = (adapter as MainListAdapter).getItem(position)
        mainItemCallback?.invoke(product)
        LogUtil.log(TAG, "onMainItemClick item:$product")
    }


    private fun initViews() {
        binding.h.setHasFixedSize(true)
        binding.h.adapter = drawingAdapter
        binding.h.addItemDecoration(itemDecoration)

        binding.j.setOnInflateListener { stub, view ->
            onDrawingStubInflated(stub, view)
        }
    }

    // The stub's list is only set up once it has been inflated
    private fun onDrawingStubInflated(stub: ViewStub, view: View) {
        // This local binding shadows the view's own; its b is the inflated panel's view, not the
        // outer binding.b.
        val binding = DrawingPanelBinding.bind(view)
        binding.c.setHasFixedSize(true)
        binding.c.adapter = mainAdapter
        binding.c.addItemDecoration(itemDecoration)

        // Clicking it hides the stub's panel, shows the outer binding.b and reports true to
        // visibilityCallback.
        ViewClickUtils.clickNoRepeat(binding.b) { v -> onDrawingPanelReady(v) }
    }

    private fun onDrawingPanelReady(view: View) {
        binding.j.visibility = View.INVISIBLE
        binding.b.visibility = View.VISIBLE
        visibilityCallback?.invoke(binding.b.visibility == View.VISIBLE)
    }

    private fun bindListeners() {
        ViewClickUtils.clickNoRepeat(binding.e) { v -> updateResetSelected(v) }
        ViewClickUtils.clickNoRepeat(binding.d) { v -> onResetClick(v) }
        ViewClickUtils.clickNoRepeat(binding.f) { v -> updateDrawSelected(v) }
        ViewClickUtils.clickNoRepeat(binding.g) { v -> onReloadClick(v) }
        drawingAdapter.setOnItemClickListener { adapter, view, position ->
            onDrawingItemClick(adapter, view, position)
        }
        mainAdapter.setOnItemClickListener { adapter, view, position ->
            onMainItemClick(adapter, view, position)
        }
    }

    private fun updateResetSelected(v: View) {
        // Sets the state to whatever the provider answers at click time, without toggling; with no
        // provider it is false.
        binding.e.isSelected = indicatorSelectedProvider?.invoke() ?: false
    }

    private fun onResetClick(v: View) {
        resetCallback?.invoke()
    }

    private fun updateDrawSelected(v: View) {
        binding.f.isSelected = this.drawSelectedProvider?.invoke() ?: false
    }

    /**
     * Reverses onDrawingPanelReady: stub shown, outer b hidden, drawing selection cleared,
     * visibilityCallback told false.
     */
    private fun onReloadClick(v: View) {
        binding.j.visibility = View.VISIBLE
        binding.b.visibility = View.INVISIBLE
        drawingAdapter.clearSelection()
        visibilityCallback?.invoke(binding.b.visibility == View.VISIBLE)
    }

    private fun onDrawingItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A source other than DrawingListAdapter gives a null item, which is still passed to
        // drawingItemCallback.
        val drawingItem = (adapter as? DrawingListAdapter)?.getItem(position)
        LogUtil.log(TAG, "onDrawingItemClick item:$drawingItem")
        drawingItemCallback?.invoke(drawingItem)
        // f is refreshed from the provider only while unselected, so a selected f stays selected
        // here.
        if (!binding.f.isSelected) {
            this.binding.f.isSelected = this.drawSelectedProvider?.invoke() ?: false
        }
        drawingAdapter.selectItem(position)
    }

    fun setResetCallback(callback: (() -> Unit)?) {
        resetCallback = callback
    }

    fun setDrawingItemCallback(callback: ((DrawingToolBean?) -> Unit)?) {
        drawingItemCallback = callback
    }

    fun setIndicatorSelectedProvider(provider: (() -> Boolean)?) {
        indicatorSelectedProvider = provider
    }

    fun setMainItemCallback(callback: ((MainBean?) -> Unit)?) {
        mainItemCallback = callback
    }

    fun setDrawSelectedProvider(provider: (() -> Boolean)?) {
        drawSelectedProvider = provider
    }

    fun setVisibilityCallback(callback: ((Boolean) -> Unit)?) {
        visibilityCallback = callback
    }

    /**
     * With an empty mainList the list ends up empty; the indicator lists are applied after the
     * items are set.
     */
    fun updateData(
        mainList: List<MainBean>,
        mainIndicatorList: List<*>,
        subIndicatorList: List<*>,
    ) {
        mainDataList.clear()
        mainDataList.addAll(mainList)
        mainAdapter.setList(mainDataList)
        mainAdapter.setSelectedIndicators(mainIndicatorList, subIndicatorList)
    }

    fun showLoadingState() {
        // Making the ViewStub visible inflates it the first time, which runs
        // onDrawingStubInflated. Unlike onReloadClick, this method does not clear the selection or
        // notify visibilityCallback.
        binding.j.visibility = View.VISIBLE
        binding.b.visibility = View.INVISIBLE
    }

    fun updateMainList(mainList: List<MainBean>) {
        mainAdapter.setSelectedMainIndicators(mainList)
    }

    fun updateSubIndicators(subIndicatorList: List<*>) {
        mainAdapter.setSelectedSubIndicators(subIndicatorList)
    }

    fun clearDrawingSelection() {
        drawingAdapter.clearSelection()
    }

    fun setDrawingDataList(dataList: List<DrawingToolBean>) {
        drawingDataList.clear()
        drawingDataList.addAll(dataList)
        drawingAdapter.setList(drawingDataList)
    }

    fun setSelectShowDrawView(isSelect: Boolean) {
        // Bypasses drawSelectedProvider.
        binding.f.isSelected = isSelect
    }

    fun onDrawViewChanged(
        drawName: String?,
        currentPointCount: Int?,
        totalPointCount: Int?,
        isFinish: Boolean?,
        isContinuation: Boolean?,
    ) {
        // Point counts are only logged; isContinuation is checked below but left out of the log.
        LogUtil.log(
            TAG,
            "drawViewChange drawName:$drawName,currentPointCount:$currentPointCount,totalPointCount:$totalPointCount,isFinish:$isFinish"
        )
        // Only a finished, non-continuous drawing clears the selection
        if (isFinish == true && isContinuation == false) {
            // Null flags keep the selection: isFinish=true with isContinuation=null clears
            // nothing.
            drawingAdapter.clearSelection()
        }
    }


    companion object {
        const val TAG = "LandKLineControlsSideView"

    }
}
