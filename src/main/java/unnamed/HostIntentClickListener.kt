package unnamed

import android.content.Intent
import com.google.android.gms.common.api.internal.LifecycleFragment

/** A dialog button that starts [intent] from the fragment [host] for a result under [requestCode]. */
class HostIntentClickListener(
    private val intent: Intent?,
    private val host: LifecycleFragment,
    private val requestCode: Int,
) : IntentClickListener() {

    override fun startIntent() {
        intent?.let { host.startActivityForResult(it, requestCode) }
    }
}
