/*
 * Models the account home response as nested data classes: AccountHomeData extends BaseBean and
 * carries an Obj, which pairs the user's MyHome profile with a PushBean under accountApply. Every
 * class is marked @Keep so R8 or ProGuard keeps its name and fields for reflection-based mapping.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.msg.PushBean

@Keep
data class AccountHomeData(
        var data: Obj? = null) : BaseBean() {

    /**
     * Nests an Obj one level down under obj, defaulting to null.
     */
    @Keep
    data class Data(
            var obj: Obj? = null
    )

    /**
     * Both members default to null, so a missing section stays null rather than becoming an empty
     * object.
     */
    @Keep
    data class Obj(
            var myHome: MyHome? = null,
            var accountApply: PushBean? = null
    )

    /**
     * Most text and flag fields default to empty or false but stay nullable, so readers must still
     * check for null. The last eight fields are val and can only be set through the constructor.
     */
    @Keep
    data class MyHome(
            //账户类型，0：真钱，1：纸币，2：体验金
            var accountType: Int = 0,
            //FB状态：0：登录，1：绑定
            var facebookStatus: Int = 0,
            //mt4账号
            var mt4AccountId: String? = "",
            //头像
            var pic: String? = "",
            //用户真实姓名
            var userRealName: String? = "",
            //nickname
            var userNickName: String? = "",
            //用户id
            var crmUserId: String? = "",
            //是否为IB
            var isIB: Boolean? = false,
            //是否显示推荐好友
            var isShowReferFriend: Boolean? = false,
            //推荐好友跳转
            var referFriendUrl: String? = "",
            // Mt5轮播广告
            var advert: MutableList<ProfileAdvertData>? = null,
            var currency: String? = "",
            var leverage: Int = 0,
            var isShowMp: Boolean? = null,
            var mpProfilePic: String? = null,
            var mpPic: String? = null,
            var vantageRewardUrl: String? = null,
            var missionCenterUrl: String? = null,
            // 0：迁移中 1：迁移完成，默认为1
            var telegramStatus: Int? = 1,
            val showWallet: Boolean = false, // 是否显示手机端钱包入口
            val walletUrl: String? = null, // 钱包跳转链接
            val showWalletSsNew: Boolean = false, // 是否显示ss钱包新功能入口
            val h5WalletTransferUrl: String? = null, // h5钱包跳转内链
            val transferUrl: String? = null, // 赠金转金链接
            val hasVipCustomerService: Boolean = false, // 是否有VIP专属客服
            val hasVipService: Boolean = false,// 是否有VIP专属服务
            val vipServiceJumpUrl: String? = null,// VIP专属服务跳转链接
    )
}
