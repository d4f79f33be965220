/*
 * Presents a centered confirmation popup with optional texts, a close view, two buttons and an
 * agree checkbox, built through its nested Builder. Builder collects the texts and the two
 * callbacks. Given a non-null context, it passes them to the constructor and shows the popup at
 * most 280 dp wide. In onCreate each non-null text replaces the layout's text, and the agreement
 * state is tracked in isSelected, which starts as selected. The left button writes "0" to the
 * account setting when the box is selected, and the right button acts only while it is selected.
 */
package cn.com.selnorix.common.view.dialog

import android.content.Context
import android.view.View
import cn.com.selnorix.R
import com.lxj.xpopup.core.CenterPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.AppComponent
import unnamed.PopupBuilder
import unnamed.QuickCloseOrderBinding
import unnamed.ScreenUtils
import unnamed.ToastUtils

/**
 * Each string may be null, in which case the matching view keeps whatever text its layout gives
 * it.
 */
class QuickCloseOrderDialog(
    context: Context,
    private val titleStr: String?,
    private val subTitleStr: String?,
    private val detailStr: String?,
    private val subDetailStr: String?,
    private val leftButtonStr: String?,
    private val rightButtonStr: String?,
    private val agreeStr: String?,
    private val promptStr: String?,
    private val showCloseButton: Boolean,
    private val rightClick: (() -> Unit)?,
    private val leftClick: (() -> Unit)?
    ) : CenterPopupView(context) {
        private var binding: QuickCloseOrderBinding? = null

        override fun onCreate() {
            super.onCreate()
            binding= QuickCloseOrderBinding.bind(popupImplView)
            binding?.apply {
                closeView.visibility=if (showCloseButton)View.VISIBLE else View.GONE
                titleStr?.let {
                    titleView.text=it
                }
                subTitleStr?.let {
                    subTitleView.text=it
                }
                detailStr?.let {
                    detailView.text=it
                }
                subDetailStr?.let {
                    subDetailView.text=it
                }
                leftButtonStr?.let {
                    leftButton.text=it
                }
                rightButtonStr?.let {
                    rightButton.text=it
                }
                agreeStr?.let {
                    agreeView.text=it
                }
                promptStr?.let {
                    promptView.text=it
                }
                // The agreement state lives in isSelected, not in the checked state, and every
                // later check of it reads isSelected.
                agreeCheckBox.isSelected=true
                // Tapping the label flips the selected state and swaps the drawable to match, as
                // tapping the checkbox does.
                agreeView.setOnClickListener {
                    agreeCheckBox.isSelected = !agreeCheckBox.isSelected
                    agreeCheckBox.setButtonDrawable(if (agreeCheckBox.isSelected) R.drawable.right_icon_checkbox_agree_selected else R.drawable.draw_shape_oval_stroke_c661d1d1d_c66ffffff_s14)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                // With the box selected, the account setting's value becomes "0" and the row is
                // updated through the DAO before the popup closes. With it unselected, nothing is
                // stored. Unlike the right button, this one dismisses first and then runs its
                // callback.
                leftButton.setOnClickListener {
                    if (agreeCheckBox.isSelected){
                        val setting = AppComponent.instance().accountSetting()
                        setting.value = "0"
                        AppComponent.instance().database().accountSettingDao().update(setting)
                    }
                    this@QuickCloseOrderDialog.dismiss()
                    leftClick?.invoke()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                // Toggles isSelected by hand and picks the drawable that matches the new state.
                agreeCheckBox.setOnClickListener {
                    agreeCheckBox.isSelected = !agreeCheckBox.isSelected
                    if (agreeCheckBox.isSelected) {
                        agreeCheckBox.setButtonDrawable(R.drawable.right_icon_checkbox_agree_selected)
                    } else {
                        agreeCheckBox.setButtonDrawable(R.drawable.draw_shape_oval_stroke_c661d1d1d_c66ffffff_s14)
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                // With the box unselected, a toast asks the user to accept the terms and the popup
                // stays open. Otherwise the callback runs and then the popup closes.
                rightButton.setOnClickListener {
                    if (!agreeCheckBox.isSelected){
                        ToastUtils.show(context.getString(R.string.please_accept_the_terms_conditions))
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        return@setOnClickListener
                    }
                    rightClick?.invoke()
                    this@QuickCloseOrderDialog.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }

            }
        }

        override fun getImplLayoutId(): Int {
            return R.layout.dialog_quick_close_order
        }
        /**
         * Texts are public properties that are set directly. Callbacks go through the setters,
         * which return the builder for chaining.
         */
        class Builder(){
           var titleText: String?=null
           var subTitleText: String?=null
            var detailText: String?=null
            var subDetailText: String?=null
            var leftButtonText: String?=null
            var rightButtonText: String?=null
            var agreeText: String?=null
            var promptText: String?=null
            var showCloseButton: Boolean = false
           private var rightClick: (() -> Unit)?=null
           private var leftClick: (() -> Unit)?=null

            fun setLeftClick(click: () -> Unit):Builder{
                leftClick = click
                return this
            }
            fun setRightClick(click: () -> Unit):Builder{
                rightClick = click
                return this
            }
            /**
             * Does nothing when context is null. Each call builds a new popup from the current
             * field values.
             */
            fun show(context:Context?){
                context?.let {
                    PopupBuilder.Builder(it)
                        .maxWidth(ScreenUtils.dp2px(280).toInt())
                        .asCustom(QuickCloseOrderDialog(it,titleText,subTitleText,detailText,subDetailText,leftButtonText,rightButtonText,agreeText,promptText,showCloseButton,leftClick=leftClick,rightClick=rightClick))
                        .show()
                }
            }
        }

    }
