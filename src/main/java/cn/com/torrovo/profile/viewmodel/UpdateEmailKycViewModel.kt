package cn.com.torrovo.profile.viewmodel

/**
 * The change-e-mail page: the withdrawal restriction that a change of e-mail brings, shown above
 * the form (requested as on the change-password page, [ChangeLoginPwdKycViewModel]).
 */
class UpdateEmailKycViewModel : ChangeLoginPwdKycViewModel()
