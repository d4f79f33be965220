/*
 * Shows a two-stage attached popup over an anchor view: showNavigation first opens a small
 * CloseDialog at the anchor, and that popup's beforeShow hook builds and shows the
 * NavigationDialog list. The companion object keeps both popups and a pending click callback in
 * static fields, so a callback registered before or after the menu exists reaches it. Dismissing
 * the menu clears both references, so the next call rebuilds them. The list shows four fixed
 * entries through NavigationAdapter, reports the tapped position and then closes itself.
 * ScaleAnimator and RotateAnimator drive the show and hide motion of the menu and the close popup.
 */
package cn.com.selnorix.common.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.OvershootInterpolator
import androidx.annotation.Keep
import cn.com.selnorix.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.core.BasePopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.AnimatorBase
import unnamed.BaseItemAdapter
import unnamed.DimensionUtils
import unnamed.NavigationBinding
import unnamed.PopupBuilder
import unnamed.PopupListener
import unnamed.PopupPosition
import unnamed.ScreenUtils
import unnamed.ThemeManager

@SuppressLint("ViewConstructor")
class NavigationDialog(context: Context) : AttachPopupView(context) {

    /**
     * Set in onCreate from popupImplView and null before the popup is created.
     */
    private var binding: NavigationBinding? = null
    private val adapter by lazy { NavigationAdapter() }

    /**
     * This order fixes the positions passed to the click callback: 0 deposit, 1 withdraw, 2
     * transfer, 3 funds. Icons are theme attributes, resolved to resources only when
     * NavigationAdapter binds each row.
     */
    private val dataList by lazy {
        arrayListOf(
            NavigationData(R.attr.icMainDeposit, context.getString(R.string.deposit)),
            NavigationData(R.attr.icMainWithdraw, context.getString(R.string.withdraw)),
            NavigationData(R.attr.icMainTransfer, context.getString(R.string.transfer)),
            NavigationData(R.attr.icMainFunds, context.getString(R.string.funds)),
        )
    }
    private var itemClickListener: ((Int) -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        binding = NavigationBinding.bind(popupImplView)
        binding?.apply {
            recyclerView.apply {
                // Rounds the list's corners with a 10 dp radius, computed from the view's current
                // size on each outline query. The clipToOutline line below makes the children clip
                // to that shape.
                outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setRoundRect(
                            0, 0, view.width, view.height,
                            DimensionUtils.dpToPx(this@NavigationDialog.context, 10)
                        )
                    }
                }
                clipToOutline = true
                adapter = this@NavigationDialog.adapter
            }
            adapter.setData(dataList)
            // The listener gets the row position, so a tap on the second row calls the callback
            // with 1. The popup then dismisses itself whether or not a callback was set.
            adapter.setOnItemClickListener { adapter, view, position ->
                itemClickListener?.invoke(position)
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_navigation
    }


    /**
     * Only the latest callback is kept, and earlier ones are replaced.
     */
    fun setItemClickPosition(click: (Int) -> Unit) {
        itemClickListener = click
    }


    class CloseDialog(context: Context) : AttachPopupView(context) {
        override fun onCreate() {
            super.onCreate()
            // Tapping anywhere on the content closes this popup.
            popupContentView.setOnClickListener {
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        override fun getImplLayoutId(): Int {
            return R.layout.dialog_close

        }

    }

    @Keep
    data class NavigationData(
        val iconRes: Int,
        val title: String,
    )

    companion object {
        /**
         * These static fields are shared by every call to showNavigation and registerItemClick.
         */
        private var instance: NavigationDialog? = null
        private var closeDialogInstance: CloseDialog? = null
        private var pendingClickCallback: ((Int) -> Unit)? = null

        /**
         * The callback is stored as well as applied, so a menu built later in CreateListener picks
         * it up.
         */
        fun registerItemClick(click: (Int) -> Unit) {
            pendingClickCallback = click
            instance?.setItemClickPosition(click)
        }

        fun showNavigation(view: View, context: Context) {
            // Attached to the menu. Dismissing the menu clears both references, which makes the
            // next showNavigation build fresh popups. Showing the menu dismisses the close popup.
            class ClearListener : PopupListener() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    closeDialogInstance = null
                    instance = null
                }

                override fun onShow(popupView: BasePopupView) {
                    super.onShow(popupView)
                    closeDialogInstance?.dismiss()
                }
            }

            class CreateListener(
                private val context: Context,
                private val view: View,
            ) : PopupListener() {
                /**
                 * Runs before the close popup appears and builds the menu at the same anchor. It
                 * reapplies any pending callback before showing the menu, so a new menu is built
                 * each time the close popup opens.
                 */
                override fun beforeShow(popupView: BasePopupView) {
                    super.beforeShow(popupView)
                    instance = PopupBuilder.Builder(context)
                        .atView(view)
                        .offsetY(ScreenUtils.dp2px(12).toInt())
                        .dismissOnTouchOutside(true)
                        .hasShadowBg(false)
                        .listener(listener = ClearListener())
                        .animator(ScaleAnimator())
                        .asCustom(NavigationDialog(context)) as NavigationDialog
                    pendingClickCallback?.let { instance?.setItemClickPosition(it) }
                    instance?.show()
                }
            }

            // A close popup is built when either reference is missing, which after a dismissal is
            // both; otherwise the existing one is reused. It sits above the anchor, shifted up by
            // the anchor's height.
            if (instance == null || closeDialogInstance == null) {
                closeDialogInstance = PopupBuilder.Builder(context)
                    .atView(view)
                    .offsetY(-view.height)
                    .position(PopupPosition.Top)
                    .dismissOnTouchOutside(true)
                    .listener(listener = CreateListener(context, view))
                    .animator(RotateAnimator())
                    .asCustom(CloseDialog(context)) as CloseDialog
            }
            // show is only called when this field of the close popup is non-null.
            if (closeDialogInstance?.a_4 != null) closeDialogInstance?.show()
        }
    }

    class NavigationAdapter :
        BaseItemAdapter<NavigationData>(
            R.layout.item_naviagation
        ) {

        /**
         * Resolves the icon attribute through ThemeManager against the context, so the icons
         * follow the active theme.
         */
        override fun convert(holder: BaseViewHolder, data: NavigationData) {
            holder.setImageResource(
                R.id.icon,
                ThemeManager.get().getAttrResId(context, data.iconRes)
            )
                .setText(R.id.title, data.title)
        }
    }

    class ScaleAnimator : AnimatorBase() {
        /**
         * Called through post in prepare, after layout, because the measured size is zero until
         * then. The pivot sits at the right edge and 50 dp below the bottom, so the menu grows
         * from that point.
         */
        private fun applyPivot(animator: ScaleAnimator) {
            val targetView = animator.targetView
            if (targetView != null) {
                targetView.pivotX = targetView.measuredWidth.toFloat()
                animator.targetView?.pivotY =
                    animator.targetView!!.measuredHeight.toFloat() + ScreenUtils.dp2px(50).toFloat()
            }
        }

        override fun animateOut() {
            targetView!!.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(350L)
                .withLayer()
                .start()
        }

        /**
         * Scales and fades in over 350 ms. The overshoot tension of 1.6 makes the scale pass 1
         * briefly before settling. withLayer uses a hardware layer while the animation runs.
         */
        override fun animateIn() {
            targetView!!.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setInterpolator(OvershootInterpolator(1.6f))
                .setDuration(350L)
                .withLayer()
                .start()
        }

        /**
         * Starts fully shrunk and transparent so that animateIn has something to grow from.
         */
        override fun prepare() {
            targetView!!.scaleX = 0f
            targetView!!.scaleY = 0f
            targetView!!.alpha = 0f
            val animator = this
            targetView!!.post { applyPivot(animator) }
        }
    }

    class RotateAnimator : AnimatorBase() {
        private fun hideView(animator: RotateAnimator) {
            animator.targetView!!.visibility = View.GONE
        }

        private fun showView(animator: RotateAnimator) {
            animator.targetView!!.visibility = View.VISIBLE
        }

        private fun enableView(animator: RotateAnimator) {
            animator.targetView!!.isEnabled = true
        }

        /**
         * Turns to -90 degrees in 175 ms and only then hides the view, so the rotation is visible
         * before the view disappears.
         */
        override fun animateOut() {
            val animator = this
            targetView!!.animate()
                .rotation(-90f)
                .setDuration(175L)
                .withEndAction { hideView(animator) }
                .start()
        }

        /**
         * The view becomes visible at the start and is enabled only when the rotation to 0 ends,
         * so it stays disabled during the 175 ms turn.
         */
        override fun animateIn() {
            val animator = this
            targetView!!.animate()
                .rotation(0f)
                .setDuration(175L)
                .withStartAction { showView(animator) }
                .withEndAction { enableView(animator) }
                .start()
        }

        /**
         * Starts turned by -90 degrees and disabled, and animateIn reverses both.
         */
        override fun prepare() {
            targetView!!.rotation = -90f
            targetView!!.isEnabled = false
        }
    }
}
