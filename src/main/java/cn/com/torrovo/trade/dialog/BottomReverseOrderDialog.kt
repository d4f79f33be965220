/*
 * A variant of BottomReverseOrderDialogMain that only restyles it, with a different content
 * background and a different ce35728 color.
 */
package cn.com.torrovo.trade.dialog

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cn.com.torrovo.R

class BottomReverseOrderDialog(
    activity: FragmentActivity,
    mainOrderId: String,
) :
    BottomReverseOrderDialogMain(
        activity,
        mainOrderId,
    ) {

    class BottomReverseOrderDialogBuilder(activity: Activity) : BottomReverseOrderDialogMain.Builder(activity)

    override fun setupViews() {
        /**
         * The background is set after the base setupViews runs, so it replaces any background
         * applied there.
         */
        super.setupViews()
        mContentBinding.contentLayout.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c262930_r4)
    }

    override val ce35728: Int by lazy {
        ContextCompat.getColor(activity, R.color.cf44040)
    }

}
