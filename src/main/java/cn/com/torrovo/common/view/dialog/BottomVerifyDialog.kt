/*
 * Builds a bottom verification sheet from optional parts: an icon or Lottie animation, a title,
 * content text, a main button, a link and a custom view. The Builder only stores values, and
 * createDialog hands them to the private constructor. onCreateContent replays them through the
 * public setters, which can also be called later on a shown dialog and return it for chaining. A
 * null value hides its view, except for the button text, which keeps the layout's text. The button
 * and the link each run their callback, if any, and then dismiss the sheet.
 */
package cn.com.torrovo.common.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomVerifyBinding
import unnamed.ViewClickUtils

@SuppressLint("ViewConstructor")
class BottomVerifyDialog private constructor(
    activity: Activity,
    val icon: Int?,
    val lottieIcon: Int?,
    val title: CharSequence?,
    val content: CharSequence?,
    val buttonStr: CharSequence?,
    val linkStr: CharSequence?,
    val buttonClick: (() -> Unit)?,
    val linkClick: (() -> Unit)?,
    val customView: View?
) : BottomDialog<DialogBottomVerifyBinding>(activity, DialogBottomVerifyBinding::inflate) {

    override fun onCreateContent() {
        super.onCreateContent()
        mContentBinding.run {
            // setIcon runs before setLottieIcon, so when both are given the animation replaces the
            // static image. If the animation fails to load, the static icon, or its hidden state,
            // stays.
            setIcon(icon)
            lottieIcon?.let { setLottieIcon(it) }
            setTitle(title)
            // The qualified receivers make these names resolve to the dialog's properties rather
            // than to members of the binding, which run makes the receiver.
            setContent(this@BottomVerifyDialog.content)
            setButtonStr(buttonStr)
            setButtonClick(this@BottomVerifyDialog.buttonClick)
            setLinkStr(linkStr)
            setLinkClick(this@BottomVerifyDialog.linkClick)
            setCustomView(this@BottomVerifyDialog.customView)
        }

    }

    fun setIcon(icon: Int?): BottomVerifyDialog = apply {
        mContentBinding.run {
            icon?.run {
                ivIcon.setImageResource(this)
                ivIcon.visibility = VISIBLE
            } ?: run {
                ivIcon.visibility = GONE
            }
        }
    }

    /**
     * Plays the Lottie animation of the raw resource [lottieRes] once in the icon's place.
     */
    fun setLottieIcon(lottieRes: Int): BottomVerifyDialog = apply {
        // Loads the composition synchronously on the calling thread. A null result returns early
        // and leaves the icon view untouched.
        val composition = LottieCompositionFactory.fromRawResSync(context, lottieRes).value ?: return@apply
        val drawable = LottieDrawable()
        drawable.composition = composition
        mContentBinding.ivIcon.setImageDrawable(drawable)
        mContentBinding.ivIcon.visibility = VISIBLE
        drawable.playAnimation()
    }

    fun setTitle(title: CharSequence?): BottomVerifyDialog = apply {
        mContentBinding.run {
            title?.run {
                tvTitle.text = this
                tvTitle.visibility = VISIBLE
            } ?: run {
                tvTitle.visibility = GONE
            }
        }
    }

    fun setContent(content: CharSequence?): BottomVerifyDialog = apply {
        mContentBinding.run {
            content?.run {
                tvContent.text = this
                tvContent.visibility = VISIBLE
            } ?: run {
                tvContent.visibility = GONE
            }
        }
    }

    fun setButtonStr(buttonStr: CharSequence?): BottomVerifyDialog = apply {
        buttonStr?.run {
            mContentBinding.tvButton.text = this
        }
    }

    fun setButtonClick(buttonClick: (() -> Unit)?): BottomVerifyDialog = apply {
        // The sheet closes even when no callback was given, because dismissDialog sits outside the
        // null-safe invoke.
        ViewClickUtils.clickNoRepeat(mContentBinding.tvButton) {
            buttonClick?.invoke()

            dismissDialog()
        }
    }

    fun setLinkStr(linkStr: CharSequence?): BottomVerifyDialog = apply {
        mContentBinding.run {
            linkStr?.run {
                tvLink.text = this
                tvLink.visibility = VISIBLE
            } ?: run {
                tvLink.visibility = GONE
            }
        }
    }

    fun setLinkClick(linkClick: (() -> Unit)?): BottomVerifyDialog = apply {
        ViewClickUtils.clickNoRepeat(mContentBinding.tvLink) {
            linkClick?.invoke()
            dismissDialog()
        }
    }

    fun setCustomView(customView: View?): BottomVerifyDialog = apply {
        mContentBinding.run {
            customView?.run {
                // The view is added, not swapped, so a second call keeps the earlier view. Android
                // rejects a view that already has a parent.
                flCustomView.addView(this)
                flCustomView.visibility = VISIBLE
            } ?: run {
                flCustomView.visibility = GONE
            }
        }
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {

        private var icon: Int? = null
        private var lottieIcon: Int? = null
        private var title: CharSequence? = null
        private var content: CharSequence? = null
        private var buttonStr: CharSequence? = null
        private var linkStr: CharSequence? = null
        private var buttonClick: (() -> Unit)? = null
        private var linkClick: (() -> Unit)? = null
        private var customView: View? = null

        /**
         * 设置图标
         */
        fun setIcon(icon: Int?): Builder = apply {
            this.icon = icon
        }

        /**
         * 设置 Lottie 动画图标（raw 资源）
         */
        fun setLottieIcon(lottieRes: Int): Builder = apply {
            this.lottieIcon = lottieRes
        }

        /**
         * 设置标题
         */
        fun setTitle(title: CharSequence?): Builder = apply {
            this.title = title
        }

        /**
         * 设置内容
         */
        fun setContent(content: CharSequence?): Builder = apply {
            this.content = content
        }

        /**
         * 设置按钮文字
         */
        fun setButtonStr(buttonStr: CharSequence?): Builder = apply {
            this.buttonStr = buttonStr
        }

        /**
         * 设置链接文字
         */
        fun setLinkStr(linkStr: CharSequence?): Builder = apply {
            this.linkStr = linkStr
        }

        /**
         * 设置按钮点击事件
         */
        fun setButtonClick(buttonClick: (() -> Unit)?): Builder = apply {
            this.buttonClick = buttonClick
        }


        /**
         * 设置链接点击事件
         */
        fun setLinkClick(linkClick: (() -> Unit)?): Builder = apply {
            this.linkClick = linkClick
        }

        /**
         * 设置自定义View
         */
        fun setCustomView(customView: View?): Builder = apply {
            this.customView = customView
        }

        /**
         * Copies the stored values into the dialog at creation, so Builder setters called
         * afterwards do not reach a dialog that already exists.
         */
        override fun createDialog(context: Context): BaseDialog =
            BottomVerifyDialog(
                activity,
                icon,
                lottieIcon,
                title,
                content,
                buttonStr,
                linkStr,
                buttonClick,
                linkClick,
                customView
            )

        /**
         * The cast relies on createDialog above returning a BottomVerifyDialog.
         */
        override fun build(): BottomVerifyDialog = super.create() as BottomVerifyDialog
    }
}
