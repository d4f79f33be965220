/*
 * Lets the user pick which symbols' orders and which filter options feed a close configuration
 * before moving on to the next screen. The order list from ShareMarketManager is reduced to one
 * order per symbol, wrapped in CloseConfigSymbolBean rows and shown below a header built from the
 * content binding. Row taps and the select-all label keep each bean's isSelected in step with
 * CloseConfigState.selectedOrders(), and filter taps flip bits in CloseConfigState.directionMask
 * and resultMask. After each change, updateFilterState reads the three section flags to show or
 * hide hints and style the next button, and onClick checks the same flags before opening
 * ModifiedCloseConfigurationEndActivity. The shared CloseConfigState is cleared in onDestroy, so
 * each opening of this screen starts from empty selections.
 */
package cn.com.torrovo.trade.activity

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.trade.bean.CloseConfigSymbolBean
import cn.com.torrovo.trade.model.ModifiedCloseConfigurationViewModel
import cn.com.torrovo.widget.dialog.BottomContentDialog
import org.json.JSONObject
import unnamed.ActivityModifiedCloseConfigurationBinding
import unnamed.CloseConfigState
import unnamed.CloseConfigSymbolAdapter
import org.greenrobot.eventbus.EventBus
import unnamed.ModifiedCloseConfigContentBinding
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.clickNoRepeat
import unnamed.setNoRepeatItemClickListener

@SuppressLint("SetTextI18n")
class ModifiedCloseConfigurationActivity : BaseMvvmActivity<ActivityModifiedCloseConfigurationBinding, ModifiedCloseConfigurationViewModel>() {
    /**
     * The strings, colours and drawables are lazy because getString and theme lookups need the
     * activity's context, which is not ready while fields are being initialised; each one is
     * resolved on first use and then reused.
     */
    private val selectAllText: Lazy<String> = lazy { getString(R.string.select_all) }
    private val unselectAllText: Lazy<String> = lazy { getString(R.string.unselect_all) }
    private val enabledTextColor: Lazy<Int> = lazy { ThemeUtils.getAttrColor(this@ModifiedCloseConfigurationActivity, R.attr.color_cebffffff_c1e1e1e) }
    private val disabledTextColor: Lazy<Int> = lazy { ThemeUtils.getAttrColor(this@ModifiedCloseConfigurationActivity, R.attr.color_c731e1e1e_c61ffffff) }
    private val enabledBackground: Lazy<Drawable?> = lazy { ContextCompat.getDrawable(this@ModifiedCloseConfigurationActivity, R.drawable.draw_shape_c1e1e1e_cebffffff_r100) }
    private val disabledBackground: Lazy<Drawable?> = lazy { ContextCompat.getDrawable(this@ModifiedCloseConfigurationActivity, R.drawable.draw_shape_c0a1e1e1e_c0affffff_r100) }
    /**
     * Filled from the intent extras in onRestoreData; an empty value makes initData2 load and
     * preselect every symbol, while a non-empty one preselects only the row whose symbol equals
     * it.
     */
    private var productName = ""

    /**
     * Inflated once, and the same instance serves as the adapter header and as the source of every
     * view the listeners and state updates touch.
     */
    private val contentBinding: Lazy<ModifiedCloseConfigContentBinding> = lazy { ModifiedCloseConfigContentBinding.inflate(layoutInflater) }
    private val adapter: Lazy<CloseConfigSymbolAdapter> = lazy { CloseConfigSymbolAdapter() }
    private val ovalStrokeDrawable: Lazy<Drawable?> = lazy { ContextCompat.getDrawable(this, R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14) }
    private val tickDrawable: Lazy<Drawable?> = lazy { ContextCompat.getDrawable(this, R.drawable.icon2_cb_tick_circle_c15b374) }

    private val enabledTextColorValue get() = enabledTextColor.value
    private val disabledTextColorValue get() = disabledTextColor.value
    private val enabledBackgroundValue get() = enabledBackground.value
    private val disabledBackgroundValue get() = disabledBackground.value
    private val selectAllTextValue get() = selectAllText.value
    private val unselectAllTextValue get() = unselectAllText.value
    private val ovalStrokeDrawableValue get() = ovalStrokeDrawable.value
    private val tickDrawableValue get() = tickDrawable.value

    private fun getAdapter() = adapter.value

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        intent.extras?.let {
            // A missing key yields the "" default, which takes the same path as no extras at all.
            productName = it.getString("param_product_name", "")
        }

    }

    private fun getContentBinding() = contentBinding.value

    override fun initView() {
        binding.b.setTitle(getString(R.string.close_configuration))
            .setEndIconDrawable(getDrawable(ThemeUtils.getAttrResId(this@ModifiedCloseConfigurationActivity, R.attr.icon1Faq)))
            .setEndIconClickListener { showHelpDialog() }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        bindClickListeners()
        val adapter = getAdapter()
        binding.c.layoutManager = WrapContentLinearLayoutManager(this)
        binding.c.adapter = adapter
        // Because of this header, adapter positions are offset from data indices by
        // headerLayoutCount.
        adapter.addHeaderView(getContentBinding().root)
        adapter.setNoRepeatItemClickListener { ad, _, pos ->
            ad.data[pos]?.let {
                // pos indexes ad.data, so the header count is added to get the adapter position
                // for notifyItemChanged; with one header, data index 0 refreshes adapter position
                // 1.
                onSymbolSelected(it as CloseConfigSymbolBean, pos + ad.headerLayoutCount)
            }
        }
    }

    private fun bindClickListeners() {
        // The existing paint flags are ORed with the underline flag, so flags that are already set
        // stay in place.
        getContentBinding().r.paintFlags = getContentBinding().r.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        getContentBinding().l.clickNoRepeat { toggleFilterOne() }
        getContentBinding().k.clickNoRepeat { toggleFilterTwo() }
        getContentBinding().h.clickNoRepeat { toggleFilterThree() }
        getContentBinding().o.clickNoRepeat { toggleFilterFour() }
        getContentBinding().r.clickNoRepeat { onToggleSelectAllClick() }
    }

    override fun initData2() {
        super.initData2()
        if (productName.isEmpty()) {
            loadAllSymbols()
        } else {
            loadSymbolsForProduct()
        }
    }

    private fun toggleSelectAll() {
        // The label's current text decides the direction: if it still reads the select-all string,
        // every row is selected; otherwise every row is cleared.
        if (getContentBinding().r.text.toString() == selectAllTextValue) {
            getAdapter().data.forEach {
                (it as CloseConfigSymbolBean).isSelected = true
                it.shareOrderData?.let { orderData ->
                    if (!CloseConfigState.selectedOrders().contains(orderData)) {
                        CloseConfigState.selectedOrders().add(orderData)
                    }
                }
            }
            getContentBinding().r.text = unselectAllTextValue
            trackSelectAllClick("select All","")
        } else {
            getAdapter().data.forEach {
                (it as CloseConfigSymbolBean).isSelected = false
                it.shareOrderData?.let { orderData ->
                    if (CloseConfigState.selectedOrders().contains(orderData)) {
                        // Only orders that are present are removed, so rows that were already
                        // unselected leave the shared list as it is.
                        CloseConfigState.selectedOrders().remove(orderData)
                    }
                }
            }
            getContentBinding().r.text = selectAllTextValue
            trackSelectAllClick("Unselect All","") // button_name Unselect All
        }
        // A full refresh is used because every row's isSelected may have changed.
        getAdapter().notifyDataSetChanged()
    }

    private fun onSymbolSelected(symbolBean: CloseConfigSymbolBean, position: Int) {
        // The flag is flipped first, so the add/remove branch below acts on the new state.
        symbolBean.isSelected = !symbolBean.isSelected
        getAdapter().notifyItemChanged(position, "")

        symbolBean.shareOrderData?.let {
            if (symbolBean.isSelected) {
                CloseConfigState.selectedOrders().add(it)
            } else {
                CloseConfigState.selectedOrders().remove(it)
            }
        }
        // The filter state is refreshed before the label, and the label is then recomputed from
        // the size of the shared list rather than toggled.
        updateFilterState()
        updateSelectAllText()
    }

    private fun toggleFilterOne() {
        // Example: with directionMask 3, bit 1 is set, so the icon becomes the empty oval and the
        // mask becomes 3 and 1.inv() = 2; tapping again sets it back to 3 and shows the tick.
        val isActive = (CloseConfigState.directionMask and 1) == 1
        getContentBinding().d.setImageDrawable(if (isActive) ovalStrokeDrawableValue else tickDrawableValue)
        // Only bit 1 of directionMask is flipped. Bit 2 belongs to the second filter.
        CloseConfigState.directionMask = if (!isActive) CloseConfigState.directionMask or 1 else CloseConfigState.directionMask and 1.inv()
        updateFilterState()
    }

    private fun toggleFilterTwo() {
        val isActive = (CloseConfigState.directionMask and 2) == 2
        getContentBinding().c.setImageDrawable(if (isActive) ovalStrokeDrawableValue else tickDrawableValue)
        CloseConfigState.directionMask = if (!isActive) CloseConfigState.directionMask or 2 else CloseConfigState.directionMask and 2.inv()
        updateFilterState()
    }

    private fun toggleFilterThree() {
        // The third and fourth filters use bits 1 and 2 of a separate mask, resultMask.
        val isActive = (CloseConfigState.resultMask and 1) == 1
        getContentBinding().b.setImageDrawable(if (isActive) ovalStrokeDrawableValue else tickDrawableValue)
        CloseConfigState.resultMask = if (!isActive) CloseConfigState.resultMask or 1 else CloseConfigState.resultMask and 1.inv()
        updateFilterState()
    }

    private fun toggleFilterFour() {
        val isActive = (CloseConfigState.resultMask and 2) == 2
        getContentBinding().e.setImageDrawable(if (isActive) ovalStrokeDrawableValue else tickDrawableValue)
        CloseConfigState.resultMask = if (!isActive) CloseConfigState.resultMask or 2 else CloseConfigState.resultMask and 2.inv()
        updateFilterState()
    }

    private fun updateFilterState() {
        // The same three flags gate navigation in onClick, so the button's look and its behaviour
        // stay in agreement.
        val partOneTicked = CloseConfigState.isSectionOneOn
        val partTwoTicked = CloseConfigState.isSectionTwoOn
        val partThreeTicked = CloseConfigState.isSectionThreeOn

        // Each hint view is shown while its section has nothing ticked and hidden once it has.
        getContentBinding().m.visibility = if (!partOneTicked) View.VISIBLE else View.GONE
        getContentBinding().i.visibility = if (!partTwoTicked) View.VISIBLE else View.GONE
        getContentBinding().p.visibility = if (!partThreeTicked) View.VISIBLE else View.GONE

        // The next button is only enabled once every section has a selection
        val allSectionsSelected = partTwoTicked && partThreeTicked && partOneTicked
        binding.tvNext.setTextColor(if (allSectionsSelected) enabledTextColorValue else disabledTextColorValue)
        binding.tvNext.background = if (allSectionsSelected) enabledBackgroundValue else disabledBackgroundValue
    }

    private fun onToggleSelectAllClick() {
        // The select-all change comes first so that updateFilterState reads the updated selection.
        toggleSelectAll()
        updateFilterState()
    }

    private fun updateSelectAllText() {
        // Example: with 3 rows and 3 selected orders, the label offers unselect-all; with 2 of 3
        // selected, it offers select-all.
        val selectedAll = CloseConfigState.selectedOrders().size == getAdapter().data.size
        getContentBinding().r.text = if (selectedAll) unselectAllTextValue else selectAllTextValue
    }

    private fun loadAllSymbols() {
        // distinctBy keeps the first order seen for each symbol and sortedBy then orders the rows
        // by symbol; for orders with symbols B, A, B the rows are A and then the first B.
        val orderList = ShareMarketManager.getOrderList().distinctBy { it.symbol }.sortedBy { it.symbol }
        val beans = ArrayList<CloseConfigSymbolBean>()
        for (order in orderList) {
            val bean = CloseConfigSymbolBean()
            // Every row starts selected, and its order is added to the shared list to match.
            bean.isSelected = true
            bean.shareOrderData = order
            beans.add(bean)
            CloseConfigState.selectedOrders().add(order)
        }
        getAdapter().setList(beans)
    }

    private fun loadSymbolsForProduct() {
        val orderList = ShareMarketManager.getOrderList().distinctBy { it.symbol }.sortedBy { it.symbol }
        val beans = ArrayList<CloseConfigSymbolBean>()
        for (order in orderList) {
            val bean = CloseConfigSymbolBean()
            // Only rows whose symbol equals productName start selected; if no symbol matches, the
            // list starts with nothing selected.
            bean.isSelected = productName == order.symbol
            bean.shareOrderData = order
            beans.add(bean)
            if (productName == order.symbol) {
                CloseConfigState.selectedOrders().add(order)
            }
        }
        getAdapter().setList(beans)
        // Sets the label from the preselection: one matching row among several gives select-all,
        // and a single row that matches gives unselect-all.
        updateSelectAllText()
    }

    private fun showHelpDialog() {
        BottomContentDialog.BottomContentDialogBuilder(this)
                .setTitle(getString(R.string.how_the_filters_work))
                .setContent(getString(R.string.filter_your_trades_and_eg) + "\n" + getString(R.string.select_which_then_select_to_close))
                .build().show()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // The next button's clicks are routed to onClick in this activity.
        binding.tvNext.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        val id = v?.id
        if (id == R.id.tvNext) {
            // The hundreds, tens and units values are the same section flags that
            // updateFilterState reads; all three must be true before the next screen is opened.
            val hundredsDigit = CloseConfigState.isSectionOneOn
            val tensDigit = CloseConfigState.isSectionTwoOn
            val unitsDigit = CloseConfigState.isSectionThreeOn
            if (tensDigit && unitsDigit && hundredsDigit) {
                openActivity(ModifiedCloseConfigurationEndActivity::class.java)
                trackNextClick()
            } else {
                // If any section is unticked the user stays on this screen and only a toast is
                // shown.
                ToastUtils.showToast(getString(R.string.select_at_least_per_section))
            }
        }
    }

    private fun trackNextClick() {
        SensorsTracker.track("CloseConfiguationPageStep1_NextBtn_Click")
    }

    /**
     * Both calls in this activity pass an empty orderOptions, so only button_name varies between
     * the select-all and unselect-all events.
     */
    private fun trackSelectAllClick(buttonName: String, orderOptions: String) {
        val properties = JSONObject()
        properties.put("button_name", buttonName)
        properties.put("order_options", orderOptions)
        SensorsTracker.track("CloseConfiguationPageStep1Btn_Click", properties)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared state is cleared before the unregister call, so the selected orders and masks
        // do not carry over into a later opening of this screen.
        CloseConfigState.clear()
        EventBus.getDefault().unregister(this)
    }

}
