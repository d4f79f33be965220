package unnamed

import cn.com.torrovo.data.account.LoginBean

/** A page that logs the user in, as its presenter drives it. */
interface LoginView {
    /** The login with [email] and [password] answered [loginBean]. */
    fun onLoginResult(email: String?, password: String?, loginBean: LoginBean)
}
