package unnamed

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import cn.com.torrovo.R
import cn.com.torrovo.page.user.question.AsicQuestionnaireActivity

/**
 * Asks the user, whose live account waits for the ASIC questionnaire, to take it now; starting opens
 * the questionnaire over [activity], which gets its result (101 once passed).
 */
class OpenAccountDialog(private val activity: Activity) {

    fun show() {
        if (activity.isFinishing || activity.isDestroyed) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.asic_questionnaire)
            .setMessage(R.string.please_finish_the_questionnaire)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.start) { _, _ ->
                activity.startActivityForResult(Intent(activity, AsicQuestionnaireActivity::class.java), 0)
            }
            .show()
    }
}
