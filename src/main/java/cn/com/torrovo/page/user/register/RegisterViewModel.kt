/*
 * Holds the account type and SMS send type for registration as mutable defaults.
 */
package cn.com.torrovo.page.user.register

import cn.com.torrovo.common.base.mvvm.BaseViewModel

class RegisterViewModel : BaseViewModel() {

    var accountType = 0
    var smsSendType = "1"
}
