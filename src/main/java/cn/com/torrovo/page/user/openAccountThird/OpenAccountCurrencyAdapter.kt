package cn.com.torrovo.page.user.openAccountThird

import android.content.Context
import cn.com.torrovo.data.account.Currency
import unnamed.PlatformAdapter

/**
 * One option per row of the currencies of the chosen account type; the selected one is framed and bold.
 */
class OpenAccountCurrencyAdapter(context: Context, list: List<Currency>) :
    PlatformAdapter(context, list, selectOnClick = true) {

    interface OnCurrencyItemClickListener : PlatformAdapter.OnItemClickListener
}
