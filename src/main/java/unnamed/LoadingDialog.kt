package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * 居中转圈的加载框，不可取消，背景不变暗
 */
class LoadingDialog(context: Context) : Dialog(context) {

    init {
        val container = FrameLayout(context)
        val progressBar = ProgressBar(context)
        container.addView(
            progressBar,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        setContentView(container)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0f)
        }
    }

    /**
     * Lays the dialog's window over [anchor], so the spinner shows in the middle of that view
     * (a popup, say) rather than of the screen; the view must be laid out.
     */
    fun attach(anchor: View): LoadingDialog {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        window?.let { window ->
            val params = window.attributes
            params.gravity = Gravity.TOP or Gravity.START
            params.x = location[0]
            params.y = location[1]
            params.width = anchor.width
            params.height = anchor.height
            window.attributes = params
        }
        return this
    }
}
