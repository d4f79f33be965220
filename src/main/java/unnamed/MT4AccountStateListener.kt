package unnamed

import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.discover.WbpStatusData

/**
 * 新人活动页（MainNewComerEventActivity）对 MainNewComerEventPresenter 的回调
 */
interface MT4AccountStateListener : LoadingView {
    // 活动状态已更新
    fun updateView()

    // MT4 账户状态结果，data 为点击的活动
    fun onAccountStateResult(objData: MT4AccountTypeObj?, data: WbpStatusData.Activity?)
}
