/*
 * Shows a centred popup with a checkbox and cancel and confirm buttons, and reports the checkbox
 * state only through confirm. Each checkbox click flips selected and swaps the left compound
 * drawable between two lazily loaded icons, so each icon is loaded only on the first toggle that
 * needs it. Cancel and confirm both call n(), but only confirm first passes selected to the
 * callback stored by setCallback.
 */
package cn.com.selnorix.common.view.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import com.lxj.xpopup.core.CenterPopupView
import unnamed.AutoRejectBinding

class AutoRejectDialog(context: Context) : CenterPopupView(context) {

    private var binding: AutoRejectBinding? = null

    private var callback: ((isSelected: Boolean) -> Unit)? = null

    /**
     * Starts false and is never reset, so confirm reports whatever the last toggle left; two
     * clicks give false again.
     */
    private var selected = false

    private val selectDrawable: Drawable?
        get() = selectedDrawable

    private val unSelectDrawable: Drawable?
        get() = unselectedDrawable

    // 使用 lazy 懒加载 Drawable 资源
    private val unselectedDrawable by lazy {
        createUnselectedDrawable(context)
    }

    private val selectedDrawable by lazy {
        createSelectedDrawable(context)
    }

    private fun createUnselectedDrawable(context: Context): Drawable? {
        val drawable = ContextCompat.getDrawable(
            context,
            R.drawable.draw_shape_oval_stroke_c661d1d1d_c66ffffff_s14
        )
        // setBounds is needed because setCompoundDrawables draws with the drawable's current
        // bounds, which start at zero size; if the resource is missing, null is returned and the
        // left icon is removed.
        return drawable?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
    }

    private fun createSelectedDrawable(context: Context): Drawable? {
        val drawable =
            ContextCompat.getDrawable(context, R.drawable.right_icon_checkbox_agree_selected)
        return drawable?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
    }

    override fun A() {
        super.A()
        binding = AutoRejectBinding.bind(popupImplView).also { xb ->
            xb.checkbox.setOnClickListener {
                selected = !selected
                if (selected) {
                    xb.checkbox.setCompoundDrawables(selectDrawable, null, null, null)
                } else {
                    xb.checkbox.setCompoundDrawables(unSelectDrawable, null, null, null)
                }

            }
            xb.cancelButton.setOnClickListener {
                n()
            }
            xb.confirmButton.setOnClickListener {
                // A null callback is skipped, so confirm still reaches n(); the cancel button
                // calls n() without reporting anything.
                callback?.invoke(selected)
                n()
            }
        }
    }

    fun setCallback(callback: ((isSelected: Boolean) -> Unit)?) {
        this.callback = callback
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_auto_reject
    }


}
