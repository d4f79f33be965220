package cn.com.torrovo.common.base

import androidx.annotation.Keep

/**
 * Keeps the class and its members from being removed or renamed during code shrinking.
 */
@Keep
data class UserInfo(
    var userId: String? = "",
    var loginToken: String? = "",//用户token
    var userType: Int? = -1, // 0 正式用户  -1 试玩用户
    var accountType: String? = "",//ZC代表真实用户        DC代表演示用户
    var accountId: String? = "",//真实用户显示accountId    演示用户显示derivativedAccountId

    var currencyType: String? = "",//账户基础货币
    var mt4Token: String? = "",
    var mt4PWD: String? = "",
    var mt4State: String? = "",//代表新用户是否登陆过毫生,1：登陆过毫生  2：，没登陆过毫生
    var countryCode: String? = "",//这里面存放的是：国家Code 比如中国的话：中国
    var areaCode: String? = "", // 国家的电话前缀，如:+86
    var serverId: String? = "5", //服务器id
    var serverAccountId: String? = "", //真实交易账户

    var masterPortfolioId: String? = "",//mt5的id
    var isSignal: String? = "", //是否已经创建Signal
    var createdTime: String? = "",
    var userTel: String? = "", //您当前的电话号码
    var email: String? = "",//邮箱

    var userNick: String? = "", //用户昵称
    var realName: String? = "",//用户真实姓名
    var userPic: String? = "",//Nickname icon

    var platform: String? = "",//"platform" -> MT4 / 5
    var isFastClose: String? = "", //是否开启快速平仓的

    var isOpenRealAccount: String? = "",//是否开通过真实账户的．注册的时候isOpenRealAccount=N，执行过一次开户流程后get用户信息就是Y
    var password: String? = "",

    var openAccountType: Int? = -1,//开户类型
    var hasStAccount: Boolean? = false//支持多账户的，确定是否有st账户


) {

    fun isIB(): Boolean {
        // Both the default -1 and null yield false; only 0 matches.
        return userType == 0;
    }

    fun isLogin(): Boolean {
        // A null or empty accountId counts as logged out; no other field is checked.
        return accountId?.isNotEmpty() ?: false
    }

    /**
     * mt4State 为 "5" 时表示 st 登录成功
     */
    fun isStLogin(): Boolean {
        // The literal comes first, so a null mt4State yields false instead of failing, and only
        // the exact string "5" matches.
        return "5" == mt4State
    }

    fun isMt5(): Boolean {
        // A null, empty or any other platform value yields false.
        return "5" == platform;
    }

}
