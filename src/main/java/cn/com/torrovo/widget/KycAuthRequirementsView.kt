/*
 * Shows a single requirements text that comes from an XML attribute or from setRequirements. When
 * the text is null or empty, both the text view and the binding root are hidden.
 */
package cn.com.torrovo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.KycAuthRequirementsBinding

/**
 * 认证要求模块。
 */
class KycAuthRequirementsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        KycAuthRequirementsBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        this.readAttributes(context, attrs)
    }

    /**
     * 刷新可见性
     */
    private fun refreshVisibility() {
        // The root follows the text's visibility, so an empty requirement hides the whole block.
        binding.root.visibility = if (binding.requirementsText.visibility == View.GONE) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * 读取自定义属性
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {

        context.obtainStyledAttributes(
            attrs, R.styleable.KycAuthRequirementsView, 0, 0
        ).apply {
            // If the attribute is missing, getString returns null, so the view starts hidden.
            setRequirements(getString(R.styleable.KycAuthRequirementsView_requirements))
            recycle()
        }

    }

    /**
     * 设置认证要求文本
     */
    fun setRequirements(requirements: CharSequence?) {
        // The parameter takes a CharSequence, so styled text keeps its spans here.
        binding.requirementsText.text = requirements
        binding.requirementsText.visibility = if (requirements.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // This must run after the text visibility is set, because refreshVisibility reads it.
        refreshVisibility()
    }

}
