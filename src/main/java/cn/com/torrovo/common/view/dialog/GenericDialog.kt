/*
 * Builds a configurable centered XPopup dialog with an optional title, subtitle, detail text,
 * icons, either two buttons or one, and a bottom text line. The Builder collects the settings, and
 * show() passes them to the constructor and displays the dialog through XPopup. onCreate() then
 * binds the layout and applies each value that is not null; a null leaves that view as the layout
 * defines it. Click handlers follow one pattern: they dismiss or not according to autoDismiss (the
 * left button also checks isLeftDismiss), then run the caller's callback. Every dismiss() call
 * also fires dismissListener.
 */
package cn.com.torrovo.common.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import unnamed.DensityUtil
import unnamed.DialogGenericBinding
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import unnamed.clickNoRepeat
import androidx.core.content.res.ResourcesCompat

/**
 * Each constructor value is applied only when it is not null, so one class covers many dialog
 * shapes without separate layouts.
 */
@SuppressLint("ViewConstructor")
class GenericDialog(
    context: Context,
    private val titleString: CharSequence?,
    private val titleEndAttrRes: Int?,
    private val titleEndAttrResClick: (() -> Unit)?,
    private val detailString: CharSequence?,
    private val detailLinkInfo: List<LinkInfo>?,
    private val closeIconClick: (() -> Unit)?,
    private val isShowCloseIcon: Boolean,
    private val iconRes: Int?,
    private val leftButtonString: CharSequence?,
    private val rightButtonString: CharSequence?,
    private val oneButtonString: CharSequence?,
    private val bottomString: CharSequence?,
    private val bottomTextColor: Int?,
    private val isOneButton: Boolean?,
    private val leftClick: (() -> Unit)?,
    private val rightClick: (() -> Unit)?,
    private val bottomClick: (() -> Unit)?,
    private val oneButtonClick: (() -> Unit)?,
    private val dismissListener: (() -> Unit)?,
    private val isLeftDismiss: Boolean?,
    private val autoDismiss: Boolean,
    private val hideButton: Boolean,
    private val subTitleString: CharSequence?,
    private val subTitleTextColor: Int?,
    private val subTitleClick: (() -> Unit)?,
    private val titleTextColor: Int?,
    private val titleTextSize: Number?,
    private val detailTextSize: Number?,
    private val detailTextColor: Int?,
    private val subTitleTextSize: Number?,
    private val oneButtonBackground: Int?
) : CenterPopupView(context) {

    /**
     * Stays null until onCreate() binds popupImplView; all view setup and click wiring happen
     * inside onCreate().
     */
    private var binding: DialogGenericBinding? = null

    override fun onCreate() {
        super.onCreate()
        binding = DialogGenericBinding.bind(popupImplView)
        binding?.apply {
            ivClose.visibility = if (isShowCloseIcon) View.VISIBLE else View.GONE
            iconRes?.let {
                ivIcon.visibility = View.VISIBLE
                ivIcon.setImageResource(it)
            }
            // When the close icon is hidden and ivIcon is still GONE (iconRes did not make it
            // visible), the header row is shrunk to 20dp, converted to pixels, so an empty header
            // leaves only a small gap. This check relies on ivIcon being GONE in the layout by
            // default.
            if (ivClose.visibility == View.GONE && ivIcon.visibility == View.GONE) {
                val layoutParams = llTitleLayout.layoutParams
                layoutParams.height = DensityUtil.dp2px(20).toInt()
                llTitleLayout.layoutParams = layoutParams
            }


            // The title's color and size are applied only when a title exists, so setting them
            // without a title has no effect. TextView.textSize is read in sp, so a titleTextSize
            // of 18 gives 18sp.
            titleString?.let {
                titleContainer.visibility = View.VISIBLE
                tvTitle.text = it
                titleTextColor?.let {
                    tvTitle.setTextColor(it)
                }
                titleTextSize?.let {
                    tvTitle.textSize = it.toFloat()
                }
            }
            titleEndAttrRes?.let {
                // Bounds must be set by hand because setCompoundDrawablesRelative draws the
                // drawable at its current bounds; without setBounds the end icon would have zero
                // size.
                val drawable = ContextCompat.getDrawable(context, it)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                tvTitle.setCompoundDrawablesRelative(null, null, drawable, null)
                // The whole title text view becomes the click target, not only the end icon. The
                // callback runs first, and dismiss() follows only when autoDismiss is true.
                tvTitle.clickNoRepeat { titleEndAttrResClick?.invoke()
                    if (autoDismiss) dismiss()
                }
            }
            detailString?.let {
                tvDetail.visibility = View.VISIBLE
                tvDetail.text = it
                detailTextSize?.let {
                    tvDetail.textSize = it.toFloat()
                }
                detailTextColor?.let {
                    tvDetail.setTextColor(it)
                }
            }

            detailLinkInfo?.forEach {

            }

            // A null isOneButton counts as two-button mode. In single-button mode the left and
            // right buttons are INVISIBLE rather than GONE, so they still take up layout space; in
            // two-button mode the single button is GONE.
            if (isOneButton == true) {
                btnLeft.visibility = View.INVISIBLE
                btnRight.visibility = View.INVISIBLE
                btnOneButton.visibility = View.VISIBLE
            } else {
                btnLeft.visibility = View.VISIBLE
                btnRight.visibility = View.VISIBLE
                btnOneButton.visibility = View.GONE
            }

            // Runs after the button-mode choice, so hideButton wins: all three buttons are GONE
            // whatever isOneButton says.
            if (hideButton) {
                btnLeft.visibility = View.GONE
                btnRight.visibility = View.GONE
                btnOneButton.visibility = View.GONE
            }

            // Button labels are set even on hidden buttons, so changing the mode later would not
            // need the text to be set again.
            leftButtonString?.let {
                btnLeft.text = it
            }

            rightButtonString?.let {
                btnRight.text = it
            }

            oneButtonString?.let {
                btnOneButton.text = it
            }

            bottomString?.let {
                tvBottom.visibility = View.VISIBLE
                tvBottom.text = it
                bottomTextColor?.let {
                    tvBottom.setTextColor(it)
                }
            }

            // Replaces only the single button's background; the left and right buttons keep their
            // layout backgrounds.
            oneButtonBackground?.let {
                btnOneButton.setBackgroundResource(it)
            }

            // The subtitle is shown in tvBuy, which is also the view whose click runs
            // subTitleClick.
            subTitleString?.let {
                tvBuy.visibility = View.VISIBLE
                tvBuy.text = it
                subTitleTextColor?.let {
                    tvBuy.setTextColor(it)
                }
                subTitleTextSize?.let {
                    tvBuy.textSize = it.toFloat()
                }
            }

            // The dialog dismisses when isLeftDismiss is true, or otherwise when autoDismiss is
            // true. When both are false the dialog stays open. leftClick always runs after any
            // dismiss().
            btnLeft.clickNoRepeat {
                if (isLeftDismiss == true) {
                    dismiss()
                } else if (autoDismiss) {
                    dismiss()
                }
                leftClick?.invoke()
            }

            // When autoDismiss is true, dismiss() runs before the callback, so the callback runs while
            // the dialog is already dismissing.
            btnRight.clickNoRepeat {
                if (autoDismiss) {
                    dismiss()
                }
                rightClick?.invoke()
            }

            // The single button, the bottom text and the subtitle follow the right button's order:
            // an optional dismiss() when autoDismiss is true, then the callback.
            btnOneButton.clickNoRepeat {
                if (autoDismiss) {
                    dismiss()
                }
                oneButtonClick?.invoke()
            }
            tvBottom.clickNoRepeat {
                if (autoDismiss) {
                    dismiss()
                }
                bottomClick?.invoke()
            }

            tvBuy.clickNoRepeat {
                if (autoDismiss) {
                    dismiss()
                }
                subTitleClick?.invoke()
            }

            // The close icon always dismisses, whatever autoDismiss is. Its callback runs before
            // dismiss().
            ivClose.clickNoRepeat {
                closeIconClick?.invoke()
                dismiss()
            }

            // The font is applied to the detail view even when no detail text was given and the
            // view stays hidden.
            tvDetail.typeface = ResourcesCompat.getFont(
                context,
                R.font.gilroy_regular
            )
        }
    }

    /**
     * XPopup inflates this layout as popupImplView, which onCreate() binds.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_generic
    }

    /**
     * Every path that reaches dismiss(), including the close icon, fires dismissListener after
     * super.dismiss().
     */
    override fun dismiss() {
        super.dismiss()
        dismissListener?.invoke()
    }

    /**
     * Defaults: close icon hidden, two-button mode, autoDismiss on, and neither an outside touch
     * nor the back button dismisses. So, by default, only the dialog's own controls close it.
     */
    class Builder {
        private var title: CharSequence? = null
        private var titleEndAttrRes: Int? = null
        private var titleEndAttrResClick: (() -> Unit)? = null
        private var detailString: CharSequence? = null
        private var detailLinkInfo: List<LinkInfo>? = null
        private var subTitleString: CharSequence? = null
        private var subTitleTextColor: Int? = null
        private var titleTextColor: Int? = null
        private var titleTextSize: Number? = null
        private var detailTextSize: Number? = null
        private var detailTextColor: Int? = null
        private var subTitleTextSize: Number? = null
        private var showCloseIcon = false
        private var iconRes: Int? = null
        private var leftButtonString: CharSequence? = null
        private var rightButtonString: CharSequence? = null
        private var oneButtonString: CharSequence? = null
        private var bottomString: CharSequence? = null
        private var bottomTextColor: Int? = null
        private var isOneButton: Boolean? = false
        private var oneButtonBackground: Int? = null
        private var closeIconClick: (() -> Unit)? = null
        private var leftClick: (() -> Unit)? = null
        private var rightClick: (() -> Unit)? = null
        private var bottomClick: (() -> Unit)? = null
        private var oneButtonClick: (() -> Unit)? = null
        private var subTitleClick: (()-> Unit)? = null
        private var dismissListener: (() -> Unit)? = null
        /**
         * With the defaults isLeftDismiss = true and autoDismiss = true, the left button handler
         * calls dismiss() once.
         */
        private var isLeftDismiss = true
        private var dismissOnTouchOutside = false
        private var dismissOnBackPressed = false
        private var autoDismiss = true
        private var hideButton = false

        /**
         * Passed to the popup callback and called with the shown popup view once XPopup reports it
         * as shown.
         */
        private var onShowListener: ((BasePopupView) -> Unit)? = null

        fun setTitle(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        fun setTitleEndAttrRes(titleEndAttrRes: Int?): Builder {
            this.titleEndAttrRes = titleEndAttrRes
            return this
        }

        fun setTitleEndAttrResClick(titleEndAttrResClick: (() -> Unit)?): Builder {
            this.titleEndAttrResClick = titleEndAttrResClick
            return this
        }

        fun setDetailString(detailString: CharSequence?): Builder {
            this.detailString = detailString
            return this
        }

        /**
         * Takes a non-null Boolean, although the field it sets is nullable and starts as false.
         */
        fun setOneButton(isOneButton: Boolean): Builder {
            this.isOneButton = isOneButton
            return this
        }

        fun setOneButtonClick(oneButtonClick: (() -> Unit)?): Builder {
            this.oneButtonClick = oneButtonClick
            return this
        }

        fun setOneButtonString(oneButtonString: CharSequence?) : Builder {
            this.oneButtonString = oneButtonString
            return this
        }

        fun setShowCloseIcon(showCloseIcon: Boolean) : Builder{
            this.showCloseIcon = showCloseIcon
            return this
        }

        /**
         * Returns null and shows nothing when context is null. Otherwise it builds the popup with
         * the dismiss rules and show callback, wraps a new GenericDialog in asCustom, and casts
         * the result of show() back to GenericDialog so the caller can keep a handle.
         */
        fun show(context: Context?): GenericDialog? {
            if (context == null) return null
            return XPopup.Builder(context)
                .dismissOnTouchOutside(dismissOnTouchOutside)
                .dismissOnBackPressed(dismissOnBackPressed)
                .setPopupCallback(object : SimpleCallback() {
                    // super.onShow runs before the caller's listener, so the library's own show
                    // handling is finished first.
                    override fun onShow(popupView: BasePopupView) {
                        super.onShow(popupView)
                        onShowListener?.invoke(popupView)
                    }
                }).asCustom(
                    GenericDialog(
                        context,
                        title,
                        titleEndAttrRes,
                        titleEndAttrResClick,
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
                        hideButton = hideButton,
                        subTitleString = subTitleString,
                        subTitleTextColor = subTitleTextColor,
                        subTitleClick = subTitleClick,
                        titleTextColor = titleTextColor,
                        titleTextSize = titleTextSize,
                        detailTextSize = detailTextSize,
                        detailTextColor = detailTextColor,
                        subTitleTextSize = subTitleTextSize,
                        oneButtonBackground = oneButtonBackground
                    )
                ).show() as GenericDialog
        }
    }
}
