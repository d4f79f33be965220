/*
 * Shows the details of one closed position. The launch extras are read lazily and handed to the
 * view model factory, and the view model's LiveData feeds a header adapter and a detail adapter
 * shown together in one list. A detail state chooses between an empty placeholder and an error
 * placeholder, each a stub that is set up when it inflates. Two bottom sheets, one explaining
 * charges and one explaining close reasons, are built on first use and shown when the view model's
 * dialog state flags them. The activity should be opened through start so that every extra is
 * present; a missing extra becomes an empty string.
 */
package cn.com.torrovo.history.ui

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.recyclerview.widget.ConcatAdapter
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import unnamed.HistoryNoDataStubBinding
import unnamed.HintListAdapter
import unnamed.getAttrColor
import cn.com.torrovo.common.view.getAttrDrawableId
import cn.com.torrovo.common.view.observeProxy
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.history.adapter.HeaderAdapter
import cn.com.torrovo.history.adapter.PositionDetailAdapter
import cn.com.torrovo.history.databinding.HistoryPositionDetailBinding
import cn.com.torrovo.history.viewmodel.BottomDialogState
import cn.com.torrovo.history.viewmodel.DetailState
import cn.com.torrovo.history.viewmodel.HistoryPositionDetailViewModel
import cn.com.torrovo.widget.dialog.base.BottomListDialog

class HistoryPositionDetailActivity : BaseMvvmBindingActivity<HistoryPositionDetailBinding>() {
    
    /**
     * Each extra is read from the launch intent on first access, and a missing extra becomes an
     * empty string, never null.
     */
    private val orderId: String by lazy {
        intent.getStringExtra("orderId") ?: ""
    }
    
    /**
     * This value is stored under the key closeOrder but is passed to the view model as
     * closeOrderId.
     */
    private val closeOrder: String by lazy {
        intent.getStringExtra("closeOrder") ?: ""
    }
    
    private val openTime: String by lazy {
        intent.getStringExtra("openTime") ?: ""
    }
    
    private val closeTime: String by lazy {
        intent.getStringExtra("closeTime") ?: ""
    }
    
    private val positionId: String by lazy {
        intent.getStringExtra("positionId") ?: ""
    }
    
    private val lastCloseOrderId: String by lazy {
        intent.getStringExtra("lastCloseOrderId") ?: ""
    }
    
    /**
     * The factory runs only when no view model exists yet for this activity. The extras are
     * therefore read when the view model is first created, and a recreated activity reuses that
     * existing instance.
     */
    val _viewModel: HistoryPositionDetailViewModel by viewModels {
        HistoryPositionDetailViewModel.Factory(
            orderId = orderId,
            closeOrderId = closeOrder,
            openTime = openTime,
            closeTime = closeTime,
            positionId = positionId,
            lastCloseOrderId = lastCloseOrderId,
        )
    }
    
    /**
     * Both adapters receive the same view model instance.
     */
    val positionDetailAdapter: PositionDetailAdapter by lazy {
        PositionDetailAdapter(_viewModel)
    }
    
    val headerAdapter: HeaderAdapter by lazy {
        HeaderAdapter(this, _viewModel)
    }
    
    /**
     * The dialog is built the first time it is shown, not at launch. Each of its two rows pairs a
     * title with its explanatory text through HintListAdapter.
     */
    val chargesDialog: BottomListDialog by lazy {
        val chargesDialogData = arrayListOf<HintLocalData>()
        chargesDialogData += HintLocalData(
            title = getString(R.string.charges),
            content = getString(R.string.the_commissions_and_all_the_account)
        )
        chargesDialogData += HintLocalData(
            title = getString(R.string.swap),
            content = getString(R.string.the_rollover_interest_either_trading_hours)
        )
        val adapter = HintListAdapter(this, chargesDialogData)
        BottomListDialog.Builder(this)
            .setTitle(getString(R.string.charges_swap_dialog_title))
            .setAdapter(adapter)
            .create()
    }
    
    /**
     * This follows the same pattern as chargesDialog, with four close reasons listed in this
     * order.
     */
    val reasonDialog: BottomListDialog by lazy {
        val reasonDialogData = arrayListOf<HintLocalData>()
        reasonDialogData += HintLocalData(
            title = getString(R.string.manual_closing),
            content = getString(R.string.position_manually_closed_by_you)
        )
        reasonDialogData += HintLocalData(
            title = getString(R.string.tp_sl),
            content = getString(R.string.position_automatically_closed_being_triggered)
        )
        reasonDialogData += HintLocalData(
            title = getString(R.string.stop_out),
            content = getString(R.string.position_automatically_closed_in_your_account)
        )
        reasonDialogData += HintLocalData(
            title = getString(R.string.others),
            content = getString(R.string.other_reasons_that_close_position)
        )
        val adapter = HintListAdapter(this, reasonDialogData)
        BottomListDialog.Builder(this)
            .setTitle(getString(R.string.reason))
            .setAdapter(adapter)
            .create()
    }
    
    override fun onInitListener() {
        // Each state shows at most one stub. Idle is handled like Empty, so the empty placeholder
        // appears before any data arrives. A state that matches none of these branches leaves both
        // stubs as they are.
        _viewModel.historyDetailStatus.observe(this) { state ->
            if (state == DetailState.Empty) {
                binding.errorStub.isGone = true
                // Making a stub visible inflates it on first use, which runs the inflate listener
                // registered in initView.
                binding.emptyStub.isGone = false
            } else if (state == DetailState.Content) {
                binding.errorStub.isGone = true
                binding.emptyStub.isGone = true
            } else if (state == DetailState.Error) {
                binding.errorStub.isGone = false
                binding.emptyStub.isGone = true
            } else if (state == DetailState.Idle) {
                binding.errorStub.isGone = true
                binding.emptyStub.isGone = false
            }
        }
        // toMutableList always builds a new list, so the adapter never holds the LiveData's own
        // list object.
        _viewModel.historyPositionDetailHeader.observe(this) { result ->
            headerAdapter.submitList(result.toMutableList())
        }
        _viewModel.historyPositionDetail.observe(this) { result ->
            positionDetailAdapter.submitList(result.toMutableList())
        }
        // Only a true flag opens the dialog, and a false value does not dismiss a dialog that is
        // already showing. The first true value also builds the lazy dialog.
        _viewModel.positionDetailBottomDialogState.observeProxy(this, BottomDialogState::chargeDialog) { show ->
            if (show) {
                chargesDialog.show()
            }
        }
        // This works the same way as the charges observer, but for the reasons dialog.
        _viewModel.positionDetailBottomDialogState.observeProxy(this, BottomDialogState::reasonDialog) { show ->
            if (show) {
                reasonDialog.show()
            }
        }
    }
    
    override fun initView() {
        // Header rows come first and detail rows follow them, all in one RecyclerView.
        binding.recyclerView.adapter = ConcatAdapter(
            headerAdapter,
            positionDetailAdapter
        )
        // These listeners must be registered before either stub first becomes visible. A ViewStub
        // inflates only once, so later visibility changes never call the listener again.
        binding.emptyStub.setOnInflateListener { _, inflated ->
            val layoutBinder = HistoryNoDataStubBinding.bind(inflated)
            // Both stubs inflate the same layout, so each hint view is given its own id here to
            // keep the empty view and the error view distinct.
            layoutBinder.hintView.id = R.id.mEmptyView
            layoutBinder.hintView.setBackgroundColor(
                this.getAttrColor(R.attr.mainLayoutBg)
            )
            // The background and the icon come from theme attributes resolved against this
            // activity, so they follow the current theme.
            layoutBinder.hintView.setIconResource(this.getAttrDrawableId(R.attr.icNoDataBase))
            layoutBinder.hintView.setHintMessage(getString(R.string.no_records_found))
        }
        binding.errorStub.setOnInflateListener { _, inflated ->
            val layoutBinder = HistoryNoDataStubBinding.bind(inflated)
            layoutBinder.hintView.id = R.id.mErrorView
            layoutBinder.hintView.setBackgroundColor(
                this.getAttrColor(R.attr.mainLayoutBg)
            )
            layoutBinder.hintView.setIconResource(this.getAttrDrawableId(R.attr.icNoConnection))
            layoutBinder.hintView.setHintMessage("No internet connection or server error, please try again later.")
            layoutBinder.hintView.setBottomBtnText("try again")
            // Retry requests the detail again, and the state observer then hides this stub if the
            // new state is Content or Empty.
            layoutBinder.hintView.setBottomBtnViewClickListener {
                _viewModel.getHistoryPositionDetail()
            }
        }
    }
    
    companion object {
        
        /**
         * The six values are stored under the keys that the lazy properties read back. An empty
         * argument arrives the same way a missing extra does.
         */
        fun start(
            context: Context,
            orderId: String,
            closeOrder: String,
            openTime: String,
            closeTime: String,
            positionId: String,
            lastCloseOrderId: String,
        ) {
            val intent = Intent(context, HistoryPositionDetailActivity::class.java).apply {
                putExtra("orderId", orderId)
                putExtra("closeOrder", closeOrder)
                putExtra("openTime", openTime)
                putExtra("closeTime", closeTime)
                putExtra("positionId", positionId)
                putExtra("lastCloseOrderId", lastCloseOrderId)
            }
            context.startActivity(intent)
        }
    }
}
