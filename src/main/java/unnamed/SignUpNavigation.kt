package unnamed

import android.app.Activity
import android.content.Intent
import cn.com.torrovo.MainActivity

/** After signing up: opens the main screen, on top of which the sign-up flow is then closed. */
fun NavigationTarget.navigate(activity: Activity) {
    activity.startActivity(Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
}
