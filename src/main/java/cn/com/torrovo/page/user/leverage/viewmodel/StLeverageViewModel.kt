package cn.com.torrovo.page.user.leverage.viewmodel

/**
 * 跟单账户的杠杆，显示为 "1:N"（由 [LeverageViewModel] 生成）
 */
class StLeverageViewModel : LeverageViewModel()
