package unnamed

import android.app.Activity
import android.content.Intent

/** A dialog button that starts [intent] from [activity] for a result under [requestCode]. */
class ActivityIntentClickListener(
    private val intent: Intent?,
    private val activity: Activity,
    private val requestCode: Int,
) : IntentClickListener() {

    override fun startIntent() {
        intent?.let { activity.startActivityForResult(it, requestCode) }
    }
}
