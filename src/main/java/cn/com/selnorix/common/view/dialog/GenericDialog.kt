/*
 * Builds a configurable centred popup. The Builder collects an optional title, subtitle, detail
 * text with appended links, icons, up to three buttons and a bottom text, and passes them
 * positionally to the constructor. show() wraps the dialog with PopupBuilder options and casts the
 * result of G() back. In A(), a null setting leaves its view untouched, while a non-null one makes
 * the view visible and styles it. Every clickable view is wired through throttleClick. The n()
 * override runs dismissListener after super.n(), so the listener fires on each n() call made by
 * those handlers.
 */
package cn.com.selnorix.common.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import unnamed.GenericDialogBinding
import unnamed.FontUtils
import unnamed.LinkInfo
import unnamed.PopupBuilder
import unnamed.PopupCallback
import unnamed.dp
import unnamed.throttleClick

/**
 * The parameter order must match the positional call in Builder.show(). Neighbouring parameters
 * often share a type, such as CharSequence?, Int?, Number? or click lambdas, so swapping two would
 * still compile but show the wrong text or run the wrong handler.
 */
@SuppressLint("ViewConstructor")
class GenericDialog(
    context: Context?,
    private val titleString: CharSequence?,
    private val titleEndAttrRes: Int?,
    private val titleEndAttrResClick: (() -> Unit?)?,
    private val detailString: CharSequence?,
    private val detailLinkInfo: List<LinkInfo>?,
    private val closeIconClick: (() -> Unit?)?,
    private val isShowCloseIcon: Boolean,
    private val iconRes: Int?,
    private val leftButtonString: CharSequence?,
    private val rightButtonString: CharSequence?,
    private val oneButtonString: CharSequence?,
    private val bottomString: CharSequence?,
    private val bottomTextColor: Int?,
    private val isOneButton: Boolean?,
    private val leftClick: (() -> Unit?)?,
    private val rightClick: (() -> Unit?)?,
    private val bottomClick: (() -> Unit?)?,
    private val oneButtonClick: (() -> Unit?)?,
    private val dismissListener: (() -> Unit)?,
    private val isLeftDismiss: Boolean?,
    private val autoDismiss: Boolean,
    private val hideButton: Boolean,
    private val subTitleString: CharSequence?,  // 中部标题内容
    private val subTitleTextColor: Int?, // 中部标题颜色
    private val subTitleClick: (() -> Unit?)?, // 中部标题点击事件
    private val titleTextColor: Int?, // 标题颜色
    private val titleTextSize: Number?, // 标题字体大小
    private val detailTextSize: Number?, // 描述字体大小
    private val detailTextColor: Int?, // 描述颜色
    private val subTitleTextSize: Number?

) :
    CenterPopupView(context) {

    /**
     * Assigned in A() and null before then.
     */
    private var binding: GenericDialogBinding? = null


    override fun A() {
        super.A()
        binding = GenericDialogBinding.bind(popupImplView).also { fc ->

            fc.closeIcon.visibility = if (isShowCloseIcon) View.VISIBLE else View.GONE
            // titleIcon is only ever made visible; when iconRes is null it keeps the visibility
            // the layout gives it.
            if (iconRes != null) {
                fc.titleIcon.visibility = View.VISIBLE
                fc.titleIcon.setImageResource(iconRes)
            }
            // The spacer shrinks to 20 dp only when both top icons are GONE. For example,
            // showCloseIcon false and iconRes null make closeIcon GONE, and the result then
            // depends on titleIcon's layout default.
            if (fc.closeIcon.visibility == View.GONE && fc.titleIcon.visibility == View.GONE) {
                val layoutParams = fc.spacer.layoutParams
                layoutParams.height = 20.dp().toInt()
                fc.spacer.layoutParams = layoutParams
            }
            // Title colour and size are applied only inside this branch, so setting them without a
            // title has no effect.
            if (titleString != null) {
                fc.titleContainer.visibility = View.VISIBLE
                fc.titleText.text = titleString

                if (titleTextColor != null) {
                    fc.titleText.setTextColor(titleTextColor)
                }

                if (titleTextSize != null) {
                    // TextView's textSize setter takes sp, and toFloat accepts any Number, so 18
                    // and 18.5 both work.
                    fc.titleText.textSize = titleTextSize.toFloat()
                }

            }
            // This branch does not depend on titleString: the end icon and its click are attached
            // to titleText even when no title was set.
            if (titleEndAttrRes != null) {
                // Bounds come from the intrinsic size because setCompoundDrawablesRelative uses
                // the current bounds. A null drawable leaves no end icon, but the click below is
                // still attached.
                val drawable = ContextCompat.getDrawable(context, titleEndAttrRes)?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
                fc.titleText.setCompoundDrawablesRelative(null, null, drawable, null)
                // The whole title text is clickable, not just the icon. Here the click callback
                // runs before n(), which is the reverse of the button handlers below.
                fc.titleText.throttleClick {
                    this.titleEndAttrResClick?.invoke()
                    if (autoDismiss) n()
                }
            }
            if (detailString != null) {
                fc.detailText.visibility = View.VISIBLE
                fc.detailText.text = detailString
                // Size and colour reach detailText only together with detailString; without detail
                // text they are ignored.
                detailTextSize?.let {
                    fc.detailText.textSize = detailTextSize.toFloat()
                }
                detailTextColor?.let {
                    fc.detailText.setTextColor(detailTextColor)
                }
            }
            // Links are appended after the detail text, so they follow it. Entries with null text
            // are skipped. They are appended even when detailString is null, and in that case this
            // code does not change detailText's visibility.
            if (detailLinkInfo != null) {
                detailLinkInfo.forEach {
                    it.text?.let { t ->
                        fc.detailText.appendLink(
                            t,
                            it.color,
                            it.size,
                            false,
                            it.onClick
                        )
                    }
                }
            }
            // isOneButton is nullable, and null falls to the two-button branch like false. In
            // one-button mode the left and right buttons become INVISIBLE rather than GONE, so
            // they keep their layout space.
            if (isOneButton == true) {
                fc.leftButton.visibility = View.INVISIBLE
                fc.rightButton.visibility = View.INVISIBLE
                fc.oneButton.visibility = View.VISIBLE
            } else {
                fc.leftButton.visibility = View.VISIBLE
                fc.rightButton.visibility = View.VISIBLE
                fc.oneButton.visibility = View.GONE
            }

            // 优先级更高
            if (hideButton) {
                fc.leftButton.visibility = View.GONE
                fc.rightButton.visibility = View.GONE
                fc.oneButton.visibility = View.GONE
            }
            // Texts are set even on hidden buttons; a null string keeps the layout's own text.
            if (leftButtonString != null) {
                fc.leftButton.text = leftButtonString
            }
            if (rightButtonString != null) {
                fc.rightButton.text = rightButtonString
            }
            if (oneButtonString != null) {
                fc.oneButton.text = oneButtonString
            }
            if (bottomString != null) {
                fc.bottomText.visibility = View.VISIBLE
                fc.bottomText.text = bottomString
                // The colour is applied only when bottom text is given, so setBottomTextColor
                // alone changes nothing.
                if (bottomTextColor != null) {
                    fc.bottomText.setTextColor(bottomTextColor)
                }
            }
            if (subTitleString != null) {
                fc.subTitleText.visibility = View.VISIBLE
                fc.subTitleText.text = subTitleString
                if (subTitleTextColor != null) {
                    fc.subTitleText.setTextColor(subTitleTextColor)
                }

                if (subTitleTextSize != null) {
                    fc.subTitleText.textSize = subTitleTextSize.toFloat()
                }
            }
            // n() is called once when either flag is true, including with both true (the Builder
            // defaults). Through the n() override, dismissListener then fires before
            // leftClick.
            fc.leftButton.throttleClick {
                if (isLeftDismiss == true) {
                    n()
                } else if (autoDismiss) n()
                leftClick?.invoke()
            }
            // With autoDismiss false, neither n() nor dismissListener runs and only rightClick is
            // invoked; the one, bottom and subtitle handlers follow the same pattern.
            fc.rightButton.throttleClick {
                if (autoDismiss) n()
                rightClick?.invoke()
            }
            fc.oneButton.throttleClick {
                if (autoDismiss) n()
                oneButtonClick?.invoke()
            }
            fc.bottomText.throttleClick {
                if (autoDismiss) n()
                bottomClick?.invoke()
            }
            // The bottom and subtitle handlers are attached even when their text is null and the
            // view keeps its layout visibility.
            fc.subTitleText.throttleClick {
                if (autoDismiss) n()
                subTitleClick?.invoke()
            }
            // The close icon ignores autoDismiss. It always calls n() after closeIconClick, so
            // dismissListener follows closeIconClick.
            fc.closeIcon.throttleClick {
                closeIconClick?.invoke()
                n()
            }
            // Set on every dialog, whether or not detail text or links were given.
            fc.detailText.typeface = FontUtils.getTypeface(context, R.font.at_hauss_retina)
        }
    }

    override fun getImplLayoutId() = R.layout.dialog_generic

    /**
     * Every path that reaches n() runs dismissListener once per call, always after super.n()
     * returns.
     */
    override fun n() {
        super.n()
        dismissListener?.invoke()
    }

    /**
     * Stores settings for one GenericDialog; each setter saves one value and returns this for
     * chaining. show() copies the constructor values at call time, so later setter calls do not
     * change an existing dialog. The exception is onShowListener: the PopupCallback reads it from
     * the Builder when onShow fires.
     */
    class Builder {
        private var title: CharSequence? = null
        private var titleEndIconRes: Int? = null

        @SuppressLint("SuspiciousIndentation")
        private var titleEndIconClick: (() -> Unit?)? = null

        private var onShowListener: ((BasePopupView) -> Unit?)? = null
        private var dismissListener: (() -> Unit)? = null
        private var detailString: CharSequence? = null
        private var detailLinkInfo: List<LinkInfo>? = null
        private var subTitleString: CharSequence? = null

        @ColorInt
        private var subTitleTextColor: Int? = null

        @ColorInt
        private var titleTextColor: Int? = null
        private var titleTextSize: Number? = null
        private var detailTextSize: Number? = null
        private var detailTextColor: Int? = null
        private var subTitleTextSize: Number? = null


        @SuppressLint("SuspiciousIndentation")
        private var subTitleClick: (() -> Unit?)? = null

        @ColorInt
        private var bottomTextColor: Int? = null
        private var showCloseIcon: Boolean = false
        private var hideButton: Boolean = false

        @DrawableRes
        private var iconRes: Int? = null
        private var leftButtonString: CharSequence? = null
        private var rightButtonString: CharSequence? = null
        private var oneButtonString: CharSequence? = null
        /**
         * Nullable here, but its only setter takes a non-null Boolean, so show() passes true or
         * false.
         */
        private var isOneButton: Boolean? = false

        @SuppressLint("SuspiciousIndentation")
        private var closeIconClick: (() -> Unit?)? = null
        private var bottomString: CharSequence? = null

        @SuppressLint("SuspiciousIndentation")
        private var leftClick: (() -> Unit?)? = null

        @SuppressLint("SuspiciousIndentation")
        private var rightClick: (() -> Unit?)? = null

        @SuppressLint("SuspiciousIndentation")
        private var bottomClick: (() -> Unit?)? = null

        @SuppressLint("SuspiciousIndentation")
        private var oneButtonClick: (() -> Unit?)? = null
        /**
         * isLeftDismiss defaults to true. For example, a left click with defaults calls n() once,
         * then dismissListener runs, then leftClick.
         */
        private var isLeftDismiss: Boolean = true
        /**
         * Both default to false and are passed to PopupBuilder's dismissOnTouchOutside and
         * dismissOnBackPressed only inside show().
         */
        private var dismissOnTouchOutside: Boolean = false
        private var dismissOnBackPress: Boolean = false
        /**
         * No setter changes autoDismiss, so show() always passes true.
         */
        private var autoDismiss = true
        fun setTitle(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        fun setTitleEndIconRes(@DrawableRes titleEndIconRes: Int?): Builder {
            this.titleEndIconRes = titleEndIconRes
            return this
        }

        fun setTitleEndIconClick(titleEndIconClick: (() -> Unit?)?): Builder {
            this.titleEndIconClick = titleEndIconClick
            return this
        }

        fun setTitleTextColor(@ColorInt titleTextColor: Int?): Builder {
            this.titleTextColor = titleTextColor
            return this
        }

        fun setTitleTextSize(size: Number?): Builder {
            this.titleTextSize = size
            return this
        }

        /**
         * A null context returns null without building a dialog; otherwise the arguments follow
         * GenericDialog's parameter order exactly.
         */
        fun show(context: Context?): GenericDialog? {
            return if (context == null) {
                null
            } else {
                val popupView = GenericDialog(
                    context,
                    title,
                    titleEndIconRes,
                    titleEndIconClick,
                    detailString,
                    detailLinkInfo,
                    closeIconClick,
                    showCloseIcon,
                    iconRes,
                    leftButtonString,
                    rightButtonString,
                    oneButtonString,
                    bottomString,
                    bottomTextColor,
                    isOneButton,
                    leftClick,
                    rightClick,
                    bottomClick,
                    oneButtonClick,
                    dismissListener,
                    isLeftDismiss,
                    autoDismiss,
                    hideButton,
                    subTitleString,
                    subTitleTextColor,
                    subTitleClick,
                    titleTextColor,
                    titleTextSize,
                    detailTextSize,
                    detailTextColor,
                    subTitleTextSize,
                )
                // The options are set before asCustom. The final cast assumes G() returns the
                // GenericDialog passed to asCustom.
                PopupBuilder.Builder(context) // 外部点击是否朝外
                    .dismissOnTouchOutside(dismissOnTouchOutside) // 返回按钮是否朝外
                    .dismissOnBackPressed(dismissOnBackPress)
                    .setPopupCallback(object : PopupCallback() {
                        override fun onShow(popupView: BasePopupView) {
                            super.onShow(popupView)
                            // This runs after the base onShow and passes the shown popup view to
                            // the listener; a null listener is skipped.
                            onShowListener?.let { it1 ->
                                it1(popupView)
                            }
                        }
                    })
                    .asCustom(popupView).G() as GenericDialog
            }

        }

        fun setOnShowListener(onShowListener: ((BasePopupView) -> Unit?)?): Builder {
            this.onShowListener = onShowListener
            return this
        }

        fun setDismissOnTouchOutside(dismissOnTouchOutside: Boolean): Builder {
            this.dismissOnTouchOutside = dismissOnTouchOutside
            return this
        }

        fun setDismissOnBackPress(dismissOnBackPress: Boolean): Builder {
            this.dismissOnBackPress = dismissOnBackPress
            return this
        }

        fun setHideButton(hide: Boolean): Builder {
            this.hideButton = hide
            return this
        }

        fun setLeftDismiss(isLeftDismiss: Boolean): Builder {
            this.isLeftDismiss = isLeftDismiss
            return this
        }

        fun setSubTitleClick(subTitleClick: (() -> Unit?)?): Builder {
            this.subTitleClick = subTitleClick
            return this
        }

        fun setBottomClick(bottomClick: (() -> Unit?)?): Builder {
            this.bottomClick = bottomClick
            return this
        }

        fun setBottomText(bottomText: CharSequence?): Builder {
            this.bottomString = bottomText
            return this
        }

        fun setBottomTextColor(@ColorInt bottomTextColor: Int): Builder {
            this.bottomTextColor = bottomTextColor
            return this
        }

        fun setCloseIconClick(closeIconClick: (() -> Unit?)?): Builder {
            this.closeIconClick = closeIconClick
            return this
        }

        fun setDetailString(text: CharSequence?): Builder {
            this.detailString = text
            return this
        }

        /**
         * Each call replaces the whole list; calling it with no arguments stores an empty list, so
         * no links are appended.
         */
        fun setDetailLinkInfo(vararg detailLinkInfo: LinkInfo): Builder {
            this.detailLinkInfo = detailLinkInfo.toList()
            return this
        }

        fun setDetailTextSize(textSize: Number?): Builder {
            this.detailTextSize = textSize
            return this
        }

        /**
         * The default argument lets setDismissListener() clear a listener set earlier.
         */
        fun setDismissListener(dismissListener: (() -> Unit)? = null): Builder {
            this.dismissListener = dismissListener
            return this
        }

        /**
         * A non-null iconRes makes titleIcon visible in A(), and that also stops the spacer from
         * shrinking.
         */
        fun setIconRes(@DrawableRes iconRes: Int): Builder {
            this.iconRes = iconRes
            return this
        }

        fun setOneButton(oneButton: Boolean): Builder {
            this.isOneButton = oneButton
            return this
        }

        fun setLeftButtonString(leftButtonString: CharSequence?): Builder {
            this.leftButtonString = leftButtonString
            return this
        }

        fun setLeftClick(leftClick: (() -> Unit?)?): Builder {
            this.leftClick = leftClick
            return this
        }

        fun setOneButtonClick(oneButtonClick: (() -> Unit?)?): Builder {
            this.oneButtonClick = oneButtonClick
            return this
        }

        fun setOneButtonString(oneButtonString: CharSequence?): Builder {
            this.oneButtonString = oneButtonString
            return this
        }

        fun setRightButtonString(rightButtonString: CharSequence?): Builder {
            this.rightButtonString = rightButtonString
            return this
        }

        fun setRightClick(rightClick: (() -> Unit?)?): Builder {
            this.rightClick = rightClick
            return this
        }

        fun setShowCloseIcon(show: Boolean): Builder {
            this.showCloseIcon = show
            return this
        }

        fun setSubTitle(subTitle: CharSequence?): Builder {
            this.subTitleString = subTitle
            return this
        }
    }
}
