package unnamed

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.user.loginPwd.LoginPwdPresenter
import androidx.activity.result.ActivityResultRegistryOwner
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.lang.ref.WeakReference

/**
 * Logging in with a Google or Facebook account. A login page first binds itself ([login]); the
 * Google account that the user picks is kept as the third-party account and handed to the page's
 * presenter, which logs in with it (or asks to bind it to an account). A Facebook login hands its
 * access token to the presenter in the same way.
 */
object SocialLoginManager {

    /** The request code of the Google account picker, whose result the login pages pass back. */
    const val GOOGLE_SIGN_IN_REQUEST = 1000

    private var host: WeakReference<Any>? = null
    private var context: WeakReference<Context>? = null
    private var callbackManager: CallbackManager? = null
    private var presenter: LoginPwdPresenter? = null

    @JvmStatic
    fun getHelper(): SocialLoginManager = this

    /** Binds the login page ([host]: its activity or fragment) and its presenter. */
    fun login(host: Any, context: Context, callbackManager: CallbackManager, presenter: LoginPwdPresenter) {
        this.host = WeakReference(host)
        this.context = WeakReference(context)
        this.callbackManager = callbackManager
        this.presenter = presenter
    }

    /** Starts the Facebook login over the bound page, whose result goes through [callbackManager]. */
    fun setLoginHelper(callbackManager: CallbackManager) {
        this.callbackManager = callbackManager
        val manager = LoginManager.getInstance()
        manager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                val token = result.accessToken
                SpManager.setTelegramAuthorizeData("")
                SpManager.setThirdpartyId(token.userId)
                SpManager.setThirdpartyType(LoginPlatform.FacebookLoginPlatformType.id.toString())
                SpManager.setThirdpartyAccount(token.token)
                presenter?.thirdLoginTelegramApi(null, null)
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException) {
                ToastUtils.showToast(error.message)
            }
        })
        val permissions = listOf("public_profile", "email")
        when (val page = host?.get()) {
            is Fragment -> manager.logInWithReadPermissions(page, callbackManager, permissions)
            is ActivityResultRegistryOwner -> manager.logInWithReadPermissions(page, callbackManager, permissions)
        }
    }

    /** Opens Google's account picker over the bound page. */
    fun startGoogleLogin() {
        val context = context?.get() ?: return
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build()
        val intent = GoogleSignIn.getClient(context, options).signInIntent
        when (val page = host?.get()) {
            is Fragment -> page.startActivityForResult(intent, GOOGLE_SIGN_IN_REQUEST)
            is Activity -> page.startActivityForResult(intent, GOOGLE_SIGN_IN_REQUEST)
        }
    }

    /** The account that the user picked in Google's account picker (or why there is none). */
    @JvmStatic
    fun handleSignInResult(task: Task<GoogleSignInAccount>) {
        val account = try {
            task.getResult(ApiException::class.java)
        } catch (e: ApiException) {
            LogUtil.w("SocialLoginManager", "google sign-in failed: ${e.statusCode}")
            null
        } ?: return
        // The presenter reads the third-party account from the stored settings; a Telegram
        // authorization left from an earlier login would take its place.
        SpManager.setTelegramAuthorizeData("")
        SpManager.setThirdpartyId(account.id.orEmpty())
        SpManager.setThirdpartyType(LoginPlatform.GoogleLoginPlatformType.id.toString())
        SpManager.setThirdpartyAccount(account.email.orEmpty())
        SpManager.setThirdpartyNickName(account.displayName.orEmpty())
        SpManager.setThirdpartyHeadImage(account.photoUrl?.toString().orEmpty())
        presenter?.thirdLoginTelegramApi(null, null)
    }
}
