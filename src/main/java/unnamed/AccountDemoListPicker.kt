package unnamed

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.AccountTradeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView

/**
 * The demo accounts to switch to, in a sheet from the bottom of the screen: each row shows the
 * account number and its nickname or server; tapping one reports it and closes the sheet.
 */
class AccountDemoListPicker(context: Context) : BottomPopupView(context) {

    interface OnSelectListener {
        fun onSelect(bean: AccountTradeBean)
    }

    private var listener: OnSelectListener? = null

    private val adapter = object : BaseQuickAdapter<AccountTradeBean, BaseViewHolder>(R.layout.item_option) {
        override fun convert(holder: BaseViewHolder, item: AccountTradeBean) {
            val name = holder.getView<TextView>(R.id.tvName)
            val detail = item.nickName?.takeIf { it.isNotBlank() } ?: item.accountServer
            name.text = listOfNotNull(item.acountCd, detail?.takeIf { it.isNotBlank() }).joinToString("  ")
            name.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))
        }
    }

    init {
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItemOrNull(position)?.let { bean -> listener?.onSelect(bean) }
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.popup_demo_account_list

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvTitle)?.setText(R.string.switch_account)
        findViewById<RecyclerView>(R.id.rvAccounts)?.let { list ->
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = adapter
        }
    }

    /** The accounts to list; null (and nothing to show) when there are none. */
    fun setData(list: List<AccountTradeBean>?): AccountDemoListPicker? {
        if (list.isNullOrEmpty()) return null
        adapter.setList(list)
        return this
    }

    fun setOnSelectListener(listener: OnSelectListener): AccountDemoListPicker {
        this.listener = listener
        return this
    }
}
