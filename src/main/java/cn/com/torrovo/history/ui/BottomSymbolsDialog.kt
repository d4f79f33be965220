/*
 * Shows a draggable bottom-sheet symbol picker for HistoryPositionViewModel, capped at the screen
 * height minus the status bar. Typed search text is debounced and forwarded to the view model,
 * which drives symbolList. Each symbolList emission is copied into the adapter, and the list
 * scrolls back to the top once the update is applied. The nested builder enables dragging, stops
 * the dialog moving up for the keyboard and sets the animation duration before building.
 */
package cn.com.torrovo.history.ui

import android.app.Activity
import android.content.Context
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.databinding.PopupHistorySymbolsFilterBinding
import cn.com.torrovo.history.viewmodel.HistoryPositionViewModel
import cn.com.torrovo.widget.dialog.base.BottomDialog
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import unnamed.BaseDialogBuilder
import unnamed.BaseDialog
import unnamed.DensityUtil
import unnamed.SymbolsAdapter

class BottomSymbolsDialog(
    context: Context,
    title: String,
    val viewModel: HistoryPositionViewModel,
    onCreateListener: ((PopupHistorySymbolsFilterBinding) -> Unit)? = null,
    onDismissListener: (() -> Unit)? = null,
) : BottomDialog<PopupHistorySymbolsFilterBinding>(
    context, PopupHistorySymbolsFilterBinding::inflate, title, onCreateListener, onDismissListener
) {
    val adapter: SymbolsAdapter by lazy { SymbolsAdapter(viewModel) }

    /**
     * For example, a screen height of 2400 with a status bar of 80 gives a maximum of 2320.
     */
    override fun getMaxHeight(): Int = DensityUtil.getScreenHeight() - DensityUtil.getStatusBarHeight(context)

    override fun onCreateContent() {
        // Only text left unchanged for the debounce window reaches inputSymbolFilter, and
        // collection is bound to lifecycleScope so it stops with that scope.
        mContentBinding.etSearch.observeTextChanges()      // 获取输入框的变化
            .debounce(300)          // 延迟300毫秒
            .onEach {
                viewModel.inputSymbolFilter(it)
            }.launchIn(lifecycleScope)

        mContentBinding.recyclerView.apply {
            layoutManager = WrapContentLinearLayoutManager(this@BottomSymbolsDialog.context)
            // Fixed size is declared so that content changes do not trigger a new layout
            // measurement of the recycler view itself.
            setHasFixedSize(true)
            adapter = this@BottomSymbolsDialog.adapter
            itemAnimator = null      // 关闭动画
        }

        // The let also runs when nothing is selected; the symbol is then null and the list is
        // seeded with ALL instead.
        viewModel.selectedSymbol.value?.symbol.let {
            viewModel.initSymbolList(it ?: "ALL")
        }
        // Every new filter result replaces the whole list through a fresh copy.
        viewModel.symbolList.observe(this) {
            // submitList 方法通常是异步的，会在后台线程上计算数据之间的差异，然后在主线程上触发 UI 更新。
            adapter.submitList(it.toMutableList()) {
                // 这个回调方法将在列表更新后被调用
                mContentBinding.recyclerView.scrollToPosition(0)
            }
        }
    }

    class BottomSymbolsDialogBuilder(
        activity: Activity,
        private val viewModel: HistoryPositionViewModel,
    ) : BaseDialogBuilder<BottomSymbolsDialogBuilder>(activity) {

        override fun createDialog(context: Context): BaseDialog {
            // Only the view model is passed by name, so the create and dismiss listeners keep
            // their null defaults.
            return BottomSymbolsDialog(
                context, context.getString(R.string.symbols),
                viewModel = viewModel,
            )
        }

        override fun build(): BottomSymbolsDialog {
            // Drag is enabled here, unlike the funding type dialog, and the config is set before
            // super.build() so the new dialog picks it up.
            config = config.copy(
                enableDrag = true,
                isMoveUpToKeyboard = false,
                animationDuration = 400
            )
            return super.build() as BottomSymbolsDialog
        }
    }
}
