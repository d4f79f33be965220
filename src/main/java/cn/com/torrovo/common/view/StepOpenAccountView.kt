/*
 * Draws a row of up to five step indicators: steps up to stepNum get the selected background and
 * the rest get the unselected one. The current and total steps come from attributes in init.
 * Either setter redraws at once, so they can be called in any order.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import unnamed.StepOpenAccountBinding

class StepOpenAccountView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Counts from 1. Values below 2 still mark step 1, because step 1 is always selected.
     */
    private var stepNum = 1
    private var stepNumTotal = 5
    /**
     * Loaded on first use and shared by every indicator that needs it.
     */
    private val selectedDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.draw_shape_c1e1e1e_cebffffff_r100)
    }
    private val unselectedDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100)
    }

    /**
     * Inflated when updateStepTotal first touches it during init.
     */
    private val binding: StepOpenAccountBinding by lazy {
        StepOpenAccountBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setStepNum(stepNum: Int) {
        this.stepNum = stepNum
        updateStepViews()
    }

    fun setStepNumTotal(stepNumTotal: Int) {
        this.stepNumTotal = stepNumTotal
        updateStepTotal()
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.step_open_account)
        stepNum = array.getInteger(R.styleable.step_open_account_step_num, stepNum)
        stepNumTotal = array.getInteger(R.styleable.step_open_account_step_num_total, stepNumTotal)
        updateStepTotal()
        array.recycle()
    }

    fun updateStepTotal() {
        // Only a total of exactly 2 changes visibility, hiding steps 3 to 5, and no total makes
        // those steps visible again.
        if (stepNumTotal == 2) {
            binding.stepView3.visibility = GONE
            binding.stepView4.visibility = GONE
            binding.stepView5.visibility = GONE
        }
        updateStepViews()
    }

    fun updateStepViews() {
        // For example, stepNum 3 selects steps 1 to 3 and leaves 4 and 5 unselected, while any
        // value above 5 selects all five.
        binding.stepView1.background = selectedDrawable
        binding.stepView2.background = if (stepNum >= 2) selectedDrawable else unselectedDrawable
        binding.stepView3.background = if (stepNum >= 3) selectedDrawable else unselectedDrawable
        binding.stepView4.background = if (stepNum >= 4) selectedDrawable else unselectedDrawable
        binding.stepView5.background = if (stepNum >= 5) selectedDrawable else unselectedDrawable
    }
}
