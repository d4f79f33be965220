/*
 * Hosts a detail screen for one order. The order id comes from the intent and the view model
 * resolves it into an order. Info and action components are attached to a shared WatchlistAdapter,
 * which is told when product data changes. The activity is registered with AccountSessionManager
 * from restore onward, and it unregisters on destroy or whenever the view model's
 * removeCallbackFlow emits.
 */
package cn.com.torrovo.trade.activity

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.trade.viewmodel.TradesPositionDetailViewModel
import kotlinx.coroutines.launch
import unnamed.AccountSessionManager
import unnamed.ActivityTradesPositionDetailBinding
import unnamed.EventBusSubscriber
import unnamed.PositionDetailActionComponent
import unnamed.PositionDetailInfoComponent
import unnamed.WatchlistAdapter

open class TradesPositionDetailActivityMain<VB : ActivityTradesPositionDetailBinding, VM : TradesPositionDetailViewModel> : BaseMvvmActivity<VB, VM>(),
    EventBusSubscriber {

    private val positionHelper by lazy {
        WatchlistAdapter(this)
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
        val orderId = intent.extras?.getString("param_order_number", "")
        viewModel.orderId = orderId
        viewModel.orderBean = viewModel.findOrder(orderId)
        // A missing or empty id, or an id with no matching order, closes the screen.
        if (viewModel.orderId.isNullOrEmpty() || viewModel.orderBean == null) {
            finish()
        }
    }

    override fun refreshData() {
        positionHelper.onProductDataChanged()
    }

    override fun initView() {
        attachHelpers()
    }

    fun attachHelpers() {
        // Both components share this activity's binding and view model, and each later refreshData
        // reaches them through positionHelper.
        positionHelper.register(PositionDetailInfoComponent(this, binding, viewModel))
        positionHelper.register(PositionDetailActionComponent(this, binding, viewModel))
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountSessionManager.getInstance().unregister(this)
    }

    override fun onAfterInit() {
        super.onAfterInit()
        lifecycleScope.launch {
            // The flow is collected only while the activity is at least STARTED, and each emission
            // unregisters the activity on the UI thread.
            viewModel.removeCallbackFlow.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect {
                runOnUiThread {
                    AccountSessionManager.getInstance().unregister(this@TradesPositionDetailActivityMain)
                }

            }
        }
    }

}
