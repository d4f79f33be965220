package cn.com.torrovo.page.user.leverage.viewmodel

/**
 * 跟单账户的杠杆，显示为 "1:N"
 */
class StLeverageViewModel : LeverageViewModel() {

    override fun leverageLabel(leverage: String): String = "1:$leverage"
}
