/*
 * Shows a bottom sheet listing accounts to switch to during a deposit. Tapping an entry reports
 * its position through the callback and closes the sheet. setSelectedAccount marks an account in
 * the adapter and redraws the list.
 */
package cn.com.selnorix.common.view.popup

import android.content.Context
import cn.com.selnorix.R
import com.lxj.xpopup.core.BottomPopupView
import unnamed.DepositSwitchAdapter
import unnamed.PopupDepositSwitchBinding

/**
 * 入金时切换账户弹出框
 */
class DepositSwitchAccountPopup(
    context: Context,
    private val dataList: List<Any?>,
    private var callback: ((pos: Int) -> Unit)?
) : BottomPopupView(context) {

    /**
     * Created along with the popup, so setSelectedAccount works before onCreate.
     */
    private val adapter = DepositSwitchAdapter()

    override fun onCreate() {
        super.onCreate()
        PopupDepositSwitchBinding.bind(popupImplView).apply {
            recyclerView.adapter = adapter
            adapter.setList(dataList)
            // The position is reported before dismiss; a null callback just dismisses.
            adapter.setOnItemClickListener { _, _, position ->
                this@DepositSwitchAccountPopup.callback?.invoke(position)
                dismiss()
            }
        }
    }


    override fun getImplLayoutId(): Int {
       return R.layout.popup_deposit_switch_account
    }

    fun setSelectedAccount(selectedAccountId: String) {
        adapter.setSelectedAccountId(selectedAccountId)
        // Full refresh so every row redraws.
        adapter.notifyDataSetChanged()
    }
}
