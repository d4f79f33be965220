/*
 * Runs the final step of choosing open positions to close. It lists the view model's
 * filterSymbols, and each tap or select-all flips an item's isSelected flag and adds or removes
 * its shareOrderData in the shared CloseSelection collection. After every selection change, the
 * estimated profit total, the close button's colors and the title bar's select-all text are all
 * recomputed from that shared collection. Pressing close with something selected opens a
 * confirmation dialog, and its confirm action asks the view model to batch close. The batch-close
 * observer then posts a sticky event, returns to MainActivity and shows a toast, and
 * CloseSelection is emptied when this screen is destroyed.
 */
package cn.com.torrovo.trade.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.trade.bean.CloseConfigSymbolBean
import cn.com.torrovo.trade.model.ModifiedCloseConfigurationEndViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import org.json.JSONObject
import unnamed.AccountSessionManager
import unnamed.ActivityStack
import unnamed.CloseSelection
import unnamed.CloseSymbolAdapter
import org.greenrobot.eventbus.EventBus
import unnamed.EventBusSubscriber
import unnamed.ModifiedCloseConfigurationEndBinding
import unnamed.SensorsTracker
import unnamed.ThemeUtils
import unnamed.ToastBuilder
import unnamed.ToastHelper
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.clickNoRepeat
import unnamed.formatAmount
import unnamed.mathAdd
import unnamed.mathCompare
import unnamed.setOnItemClickNoRepeat

class ModifiedCloseConfigurationEndActivity :
    BaseMvvmActivity<ModifiedCloseConfigurationEndBinding, ModifiedCloseConfigurationEndViewModel>(),
    EventBusSubscriber {
    private val selectAllText by lazy { getString(R.string.select_all) }
    private val unselectAllText by lazy { getString(R.string.unselect_all) }
    private val lightBackground by lazy {
        ContextCompat.getDrawable(this, R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100)
    }
    private val darkBackground by lazy {
        ContextCompat.getDrawable(this, R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
    }
    private val profitColor by lazy { ContextCompat.getColor(this, R.color.c00c79c) }
    private val lossColor by lazy { ContextCompat.getColor(this, R.color.cf44040) }
    private val neutralColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff) }
    private val fallbackTextColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c731e1e1e_c61ffffff) }
    private val selectedTextColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_cebffffff_c1e1e1e) }
    val adapter by lazy { CloseSymbolAdapter() }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Registration here is paired with the unregister calls in onDestroy.
        EventBus.getDefault().register(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun refreshData() {
        refreshAllItems()
    }
    fun refreshList() {
        // The rows come from filterSymbols, but the total is summed from CloseSelection, so both
        // must agree on which orders are selected.
        adapter.setList(viewModel.filterSymbols)
        updateTotalProfit()
    }
    override fun initView() {
        binding.titleBar
            .setTitle(getString(R.string.close_configuration))
            .setEndTextValue(getString(R.string.unselect_all))
            .setEndTextClickListener {
                toggleSelectAll()
            }
        binding.estimatedPnlLabel.text = "${getString(R.string.estimated_pnl)}:"
        binding.accountText.text = UserSession.getUserName()
        binding.disclaimerText.text = getString(R.string.by_clicking_close_you_the_disclaimer)
        binding.disclaimerText.addLink(getString(R.string.disclaimer), isBold = true)

        initList()
        updateCloseButtonState()
    }

    private fun initList() {
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        adapter.setOnItemClickNoRepeat { _, _, position ->
            adapter.data[position]?.let {
                toggleSymbolSelection(it)
            }
            // The empty payload asks the adapter for a partial rebind of just this row rather than
            // a full redraw.
            adapter.notifyItemChanged(position, "")
        }
        refreshList()
    }

    private fun selectAllSymbols() {
        viewModel.filterSymbols.forEach { item ->
            item.isSelected = true
            item.shareOrderData?.let { order ->
                if (!CloseSelection.selectedOrders().contains(order)) {
                    CloseSelection.selectedOrders().add(order)
                }
            }
        }
        trackSymbolButtonClick("select All", "")
    }

    fun deselectAllSymbols() {
        viewModel.filterSymbols.forEach { item ->
            item.isSelected = false
            item.shareOrderData?.let { order ->
                CloseSelection.selectedOrders().remove(order)
            }
        }
        trackSymbolButtonClick("Unselect All", "")
    }

    private fun toggleSelectAll() {
        // Compares the selected count with the row count. For example, 2 selected of 3 rows
        // selects all, and 3 of 3 deselects all.
        if (CloseSelection.selectedOrders().size == adapter.data.size) {
            deselectAllSymbols()
        } else {
            selectAllSymbols()
        }
        // Every row's check state may have changed, so the whole list is rebound before the totals
        // and buttons are refreshed.
        adapter.notifyDataSetChanged()
        updateTotalProfit()
        updateCloseButtonState()
        updateSelectAllButton()
    }

    private fun trackSymbolButtonClick(buttonName: String, symbolName: String) {
        val json = JSONObject().apply {
            put("button_name", buttonName)
            put("symbol_name", symbolName)
        }
        SensorsTracker.track("CloseConfiguationPageStep2Btn_Click", json)
    }

    private fun trackCloseAllClick() {
        SensorsTracker.track("CloseConfiguationPageStep2_CloseAllBtn_Click")
    }

    fun refreshAllItems() {
        for (i in viewModel.filterSymbols.indices) {
            adapter.notifyItemChanged(i, "")
        }
        updateTotalProfit()
    }

    fun updateTotalProfit() {
        // Amounts are summed as strings through mathAdd. For example, selected profits "12.5" and
        // "-20" give "-7.5", which compares as -1 and is painted in the loss color.
        var totalProfit = "0.0"

        for (item in CloseSelection.selectedOrders()) {
            totalProfit = totalProfit.mathAdd(item.totalProfit)
        }
        binding.profitText.text = totalProfit.formatAmount()
        // A compare result of 1 means above zero and -1 means below; any other result, such as an
        // exact zero, gets the neutral color.
        if (totalProfit.mathCompare("0") == 1) {
            binding.profitText.setTextColor(profitColor)
        } else if (totalProfit.mathCompare("0") == -1) {
            binding.profitText.setTextColor(lossColor)
        } else {
            binding.profitText.setTextColor(neutralColor)
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        viewModel.batchCloseLiveData.observe(this) { response ->
            showCloseResult(
                msg = if (UserSession.isLoggedIn()) {
                    getString(R.string.order_submitted_successfully)
                } else {
                    response.message()
                }
            )
        }
    }

    fun updateCloseButtonState() {
        val hasSelection = CloseSelection.hasSelection()
        binding.closeButton.setTextColor(
            if (hasSelection) selectedTextColor else fallbackTextColor
        )
        // A non-empty selection uses darkBackground and the selected text color; an empty one uses
        // the light pair.
        binding.closeButton.background = if (hasSelection) darkBackground else lightBackground
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> finish()
            R.id.closeButton -> {// Close
                // Without a selection the dialog never opens and only a toast is shown.
                if (!CloseSelection.hasSelection()) {
                    ToastUtils.showToast(getString(R.string.please_select_your_order))
                    return
                }
                showCloseConfirmDialog()
                trackCloseAllClick()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        AccountSessionManager.getInstance().unregister(this)
        // Clearing the shared selection here means the next visit to this screen starts with
        // nothing selected.
        CloseSelection.clear()
    }

    override fun onMsgEvent(eventTag: String) {
        super.onMsgEvent(eventTag)
        val event = eventTag
        if (event == "data_success_order") {
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.closeButton.setOnClickListener(this)
        binding.disclaimerText.clickNoRepeat {
            openActivity(BatchCloseDisclaimerActivity::class.java)
        }
    }

    fun showCloseConfirmDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setTitle(getString(R.string.close_position))
            .setContent(getString(R.string.please_confirm_to_any_be_affected))
            .setOnStartListener {
                // The start button only records tracking; only the end button below also submits
                // the batch close.
                viewModel.tradeCloseConfirmSensorsTrack("Close Selected Positions", false, 0)
            }
            .setOnEndListener {
                viewModel.tradeCloseConfirmSensorsTrack("Close Selected Positions", false, 1)
                viewModel.tradeOrdersBatchCloseV2()
            }
            .build()
            .show()
    }

    fun showCloseResult(msg: String?) {
        // Sticky, so MainActivity can still receive it after it comes back to the front.
        EventBus.getDefault().postSticky(StickyEvent("main_show_orders_item_open"))
        // Closes every activity stacked above MainActivity before this one finishes itself.
        ActivityStack.getInstance().finishToActivity(MainActivity::class.java)
        finish()
        ToastHelper.show(
            ToastBuilder()
                .setIcon(R.drawable.icon2_banner_message_state_normal)
                .setMessage(msg ?: getString(R.string.order_submitted_successfully))
                .build()
        )
    }

    fun toggleSymbolSelection(item: CloseConfigSymbolBean) {
        // Unlike select-all, adding here has no contains check; the flag flip decides between add
        // and remove.
        item.isSelected = !item.isSelected
        item.shareOrderData?.let { order ->
            if (item.isSelected) {
                CloseSelection.selectedOrders().add(order)
            } else {
                CloseSelection.selectedOrders().remove(order)
            }
        }
        updateTotalProfit()
        updateSelectAllButton()
        updateCloseButtonState()

        // Only deselection is tracked, sending the symbol name or an empty string when the item
        // has no order.
        if (!item.isSelected) {
            trackSymbolButtonClick("", item.shareOrderData?.symbol ?: "")
        }


    }
    /**
     * Uses the same count comparison as toggleSelectAll, so the label names the action that a
     * title tap will perform next.
     */
    fun updateSelectAllButton() {
        binding.titleBar.setEndText(
            if (CloseSelection.selectedOrders().size == adapter.data.size) {
                unselectAllText
            } else {
                selectAllText
            }
        )
    }
}
