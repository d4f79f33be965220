/*
 * Draws a row of step markers for an account-opening flow and highlights the steps already passed.
 * stepNum and stepNumTotal come from the step_open_account attributes and can be changed by the
 * setters. Each change reruns updateSteps on the lazily inflated binding. Only totals of 2 and 6
 * change the layout.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import cn.com.selnorix.R
import unnamed.ScreenUtils
import unnamed.StepOpenAccountBinding

class StepOpenAccountView : LinearLayout {

    /**
     * 当前所在步骤
     */
    private var stepNum = 1

    /**
     * 总共需要的步骤
     */
    private var stepNumTotal = 5

    /**
     * Inflated into this view the first time updateSteps runs.
     */
    private val parentBinding: StepOpenAccountBinding? by lazy {
        StepOpenAccountBinding.inflate(LayoutInflater.from(context), this, true)
    }


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.step_open_account)
        stepNum = array.getInteger(R.styleable.step_open_account_step_num, stepNum)
        stepNumTotal = array.getInteger(R.styleable.step_open_account_step_num_total, stepNumTotal)
        updateSteps()
        array.recycle()
    }

    /**
     * Layout changes for one total are never undone, so switching totals later keeps earlier
     * hidden steps and margins.
     */
    private fun updateSteps() {
        //如果是两步 隐藏多余的步骤
        if (stepNumTotal == 2) {
            parentBinding?.step2?.visibility = View.GONE
            parentBinding?.step3?.visibility = View.GONE
            parentBinding?.step4?.visibility = View.GONE
            var layoutParams = parentBinding?.step1?.layoutParams as LayoutParams
            layoutParams.marginStart = ScreenUtils.dp2px(20)
            parentBinding?.step1?.layoutParams = layoutParams
        }
        // With six steps, step5 is shown and all five markers get a 10 dp start margin.
        if (stepNumTotal == 6) {
            parentBinding?.step5?.visibility = View.VISIBLE
            arrayListOf<View?>(parentBinding?.step1, parentBinding?.step2, parentBinding?.step3, parentBinding?.step4, parentBinding?.step5).forEach {
                if (it != null) {
                    var layoutParams = it.layoutParams as LayoutParams
                    layoutParams.marginStart = ScreenUtils.dp2px(10)
                    it.layoutParams = layoutParams
                }
            }
        }

        //前 stepNum - 1 个步骤设置选中背景
        var bg = R.drawable.draw_shape_ce35728_cdeffffff_r2
        // Example: stepNum 3 highlights indexes 0 and 1 (step1, step2), and stepNum 1 highlights
        // none. Backgrounds are only set, never cleared, so lowering stepNum keeps earlier
        // highlights.
        if (stepNum <= 6) {
            arrayListOf<View?>(parentBinding?.step1, parentBinding?.step2, parentBinding?.step3, parentBinding?.step4, parentBinding?.step5).forEachIndexed { index, view ->
                if (index < stepNum - 1) {
                    view?.setBackgroundResource(bg)
                }
            }
        }
    }

    /**
     * Reapplies the full layout and highlights for the new step.
     */
    fun setStepNum(num: Int) {
        stepNum = num
        updateSteps()
    }

    fun setStepNumTotal(num: Int) {
        stepNumTotal = num
        updateSteps()
    }
}
