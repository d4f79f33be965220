package cn.com.torrovo.page.user.openAccountThird

import android.content.Context
import cn.com.torrovo.data.account.PlatFormAccountType
import unnamed.PlatformAdapter

/**
 * One option per row of the account types of the chosen platform; the selected one is framed and bold.
 */
class AccountTypeAdapter(context: Context, list: List<PlatFormAccountType>) :
    PlatformAdapter(context, list, selectOnClick = true) {

    interface OnItemClickListener : PlatformAdapter.OnItemClickListener
}
