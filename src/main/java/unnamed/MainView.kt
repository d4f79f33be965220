/*
 * Most callbacks receive a nullable result object from the presenter, so implementations must
 * handle null. onEarnSkip passes the deep-link state and campaign id along with the account
 * result.
 */
package unnamed

import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.enums.EnumLinkSkipState
import cn.com.torrovo.data.init.AppVersionObj
import cn.com.torrovo.data.init.MaintenanceObj
import cn.com.torrovo.data.init.ServerMigrationObj

/**
 * 首页（MainFragment）对 MainPresenter 的回调
 */
interface MainView : LoadingView {
    // 维护公告
    fun onMaintenanceObj(objData: MaintenanceObj?)

    // 需要强制更新
    fun onAppUpdate(bean: AppVersionObj?)

    // 有新版本
    fun onAppVersionChanged(data: AppVersionObj?)

    // 服务器迁移
    fun onServerMigration(serverMigrationObj: ServerMigrationObj?)

    // 没有迁移（关闭迁移/维护弹窗）
    fun onIdleSourceStart()

    // MT4 账户状态结果
    fun onAccountTypeResult(viewType: Int, objData: MT4AccountTypeObj?)

    // 深度链接带来的账户状态结果
    fun onEarnSkip(linkSkipState: EnumLinkSkipState, objData: MT4AccountTypeObj?, campaignId: String?)

    // 弹窗流程（更新 -> 活动弹窗）
    fun showUpdateFlow()

    // 用户行为是否有变化
    fun onLoginStateChanged(state: Boolean)

    // 专业客户：去券管理页输入券码
    fun showInputDialog()

    fun onGuideShown(state: Boolean)

    // 促销 tab 是否开放（否则显示为资讯）
    fun showPromoTab(show: Boolean)

    // 站内广告数据已到
    fun showInApp()
}
