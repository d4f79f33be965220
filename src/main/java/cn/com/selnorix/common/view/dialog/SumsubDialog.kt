/*
 * Shows a centered consent popup whose title and detail name the app, with a checkbox that must be
 * checked before the right button acts. Its Builder keeps the two callbacks and, for a non-null
 * context, shows the popup at most 280 dp wide. The dark theme is off and the popup is not
 * destroyed on dismiss. A change listener makes the checkbox drawable follow its checked state, so
 * tapping either the box or the label updates it.
 */
package cn.com.selnorix.common.view.dialog

import android.content.Context
import cn.com.selnorix.R
import com.lxj.xpopup.core.CenterPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.PopupBuilder
import unnamed.ScreenUtils
import unnamed.SumsubBinding

class SumsubDialog(
    context: Context,
    private val leftClick: (() -> Unit)?,
    private val rightClick: (() -> Unit)?,
    ) : CenterPopupView(context) {
        private var binding: SumsubBinding? = null

        override fun onCreate() {
            super.onCreate()
            binding= SumsubBinding.bind(popupImplView)
            binding?.apply {
                // Both texts are format strings filled in with the app_name resource.
                titleView.text=context.getString(R.string.allow_x_to_verification_function,context.getString(R.string.app_name))
                detailView.text= context.getString(R.string.x_sumsub_dialog_detail,context.getString(R.string.app_name))
                // Changing isChecked here fires the change listener below, which swaps the
                // drawable.
                agreeView.setOnClickListener {
                    agreeCheckBox.isChecked =!agreeCheckBox.isChecked
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                leftButton.setOnClickListener {
                    this@SumsubDialog.dismiss()
                    leftClick?.invoke()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                agreeCheckBox.setOnCheckedChangeListener { button, isCheck ->
                    if (isCheck) {
                        agreeCheckBox.setButtonDrawable(R.drawable.right_icon_checkbox_agree_selected)
                    } else {
                        agreeCheckBox.setButtonDrawable(R.drawable.draw_shape_oval_stroke_c661d1d1d_c66ffffff_s14)
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(button)
                }
                // While the box is unchecked, the tap is tracked and nothing else happens, so the
                // popup stays open without a message.
                rightButton.setOnClickListener {
                    if (!agreeCheckBox.isChecked) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        return@setOnClickListener
                    }
                    rightClick?.invoke()
                    this@SumsubDialog.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }

            }
        }

        override fun getImplLayoutId(): Int {
            return R.layout.dialog_sumsub_agree
        }
        class Builder(){
           private var rightClick: (() -> Unit)?=null
           private var leftClick: (() -> Unit)?=null

            fun setLeftClick(click:()-> Unit):Builder{
                leftClick = click
                return this
            }
            fun setRightClick(click:()-> Unit):Builder{
                rightClick = click
                return this
            }
            /**
             * Does nothing when context is null. The callbacks are passed in the constructor's
             * order, left first.
             */
            fun show(context:Context?){
                context?.let {
                    PopupBuilder.Builder(it)
                        .maxWidth(ScreenUtils.dp2px(280).toInt())
                        .isDarkTheme(false)
                        .isDestroyOnDismiss(false)
                        .asCustom(SumsubDialog(it,leftClick,rightClick))
                        .show()
                }
            }
        }

    }
