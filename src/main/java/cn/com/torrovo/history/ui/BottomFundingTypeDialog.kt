/*
 * Shows a bottom-sheet list of funding type filters backed by FundingHistoryViewModel. The nested
 * builder creates the dialog with the localized type title, and its build() adjusts the shared
 * config before delegating to the base builder. When content is created, the recycler view gets a
 * lazily built adapter, the view model is asked to initialise its type list, and each typeList
 * emission is copied and submitted to the adapter.
 */
package cn.com.torrovo.history.ui

import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.databinding.PopupHistoryFundingTypeFilterBinding
import cn.com.torrovo.history.viewmodel.FundingHistoryViewModel
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialogBuilder
import unnamed.BaseDialog
import unnamed.FundingTypeAdapter

class BottomFundingTypeDialog(
    context: Context,
    title: String,
    val viewModel: FundingHistoryViewModel
) : BottomDialog<PopupHistoryFundingTypeFilterBinding>(
    context, PopupHistoryFundingTypeFilterBinding::inflate, title, null, null, 4
) {
    /**
     * Built on first access, which happens when onCreateContent assigns it to the recycler view.
     */
    val adapter: FundingTypeAdapter by lazy { FundingTypeAdapter(viewModel) }

    override fun onCreateContent() {
        mContentBinding.recyclerView.run {
            layoutManager = WrapContentLinearLayoutManager(this@BottomFundingTypeDialog.context)
            adapter = this@BottomFundingTypeDialog.adapter
        }
        // 初始化筛选项列表
        viewModel.initTypesList()
        // The dialog itself is the lifecycle owner, and a fresh mutable copy of the list is
        // submitted on every emission.
        viewModel.typeList.observe(this) { adapter.submitList(it.toMutableList()) }
    }

    class BottomFundingTypeDialogBuilder(
        activity: Activity,
        private val viewModel: FundingHistoryViewModel
    ) : BaseDialogBuilder<BottomFundingTypeDialogBuilder>(activity) {

        override fun createDialog(context: Context): BaseDialog {
            return BottomFundingTypeDialog(
                context, activity.resources.getString(R.string.type), viewModel
            )
        }

        override fun build(): BottomFundingTypeDialog {
            // The config is replaced before super.build() runs, so the built dialog gets these
            // keyboard and animation settings.
            config = config.copy(
                isMoveUpToKeyboard = false,
                animationDuration = 400
            )
            return super.build() as BottomFundingTypeDialog
        }
    }
}
