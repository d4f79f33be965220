/*
 * A permission row whose title, hint text and icon are chosen from a type string, drawn in either
 * a passed or a not-passed look. The pass, hint_show and type attributes are read in init and
 * applied by updateViews. Afterwards setPass changes the state and recolors the row through
 * updateStyle. The hint line shows only when the row has not passed and hint_show is true.
 */
package cn.com.torrovo.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import unnamed.OpenAccountPermissionBinding
import unnamed.ThemeUtils

@SuppressLint("CustomViewStyleable")
class OpenAccountPermissionText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val binding: OpenAccountPermissionBinding =
        OpenAccountPermissionBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * True selects the highlighted colors and icon; false selects the grey ones.
     */
    private var pass: Boolean = false
    private var hintShow: Boolean = false
    /**
     * "1", "2" and "3" pick specific titles and icons; any other value, including the empty
     * default, takes the last branch.
     */
    private var permissionType: String = ""

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OpenAccount_Permission_Text)
        // 从 TypedArray 获取 pass 属性，默认为 false
        pass = typedArray.getBoolean(R.styleable.OpenAccount_Permission_Text_pass, false)
        // 获取 hintShow 属性，默认为 false
        hintShow = typedArray.getBoolean(R.styleable.OpenAccount_Permission_Text_hint_show, false)
        // 获取 type 属性
        permissionType = typedArray.getString(R.styleable.OpenAccount_Permission_Text_type) ?: ""
        // 应用属性
        updateViews()
        typedArray.recycle()
    }

    // 设置 pass 属性的方法
    fun setPass(pass: Boolean): OpenAccountPermissionText {
        this.pass = pass
        // 更新视图可见性和样式
        binding.tvHint.visibility = if (!pass && hintShow) VISIBLE else GONE
        updateStyle()
        // Returns this so calls can be chained.
        return this
    }

    // 设置 hint 是否显示的方法
    fun setHintVisible(show: Boolean) {
        // Changes only the view and not hintShow, so the next setPass recomputes visibility from
        // the attribute.
        binding.tvHint.visibility = if (show) VISIBLE else GONE
    }

    /**
     * Types "1" and "2" get different titles but share one hint string, and the hint is always
     * wrapped in parentheses.
     */
    private fun updateViews() {
        // 更新文字提示的可见性
        binding.tvHint.visibility = if (!pass && hintShow) VISIBLE else GONE

        // 更新文本颜色和图标
        updateStyle()

        // 更新标题文本内容
        binding.tvTitle.text = when (permissionType) {
            "1" -> context.getString(R.string.trading_account) // 交易账户
            "2" -> context.getString(R.string.deposit) // 入金
            "3" -> context.getString(R.string.signal_trade) // 信号交易
            else -> context.getString(R.string.withdrawal) // 出金
        }

        // 更新文字提示内容
        binding.tvHint.text = "(" + context.getString(
            when (permissionType) {
                "1" -> R.string.permission_hint_open_account_deposit_or_trading_account // 交易账户和入金
                "2" -> R.string.permission_hint_open_account_deposit_or_trading_account // 交易账户和入金
                "3" -> R.string.permission_hint_open_account_trade // 信号交易
                else -> R.string.permission_hint_open_account_withdrawal // 出金
            }
        ) + ")"
    }

    /**
     * Title and hint always get the same color, resolved from theme attributes against the current
     * context, and each type has one icon for passed and one for not passed.
     */
    fun updateStyle() {
        // 根据 pass 属性设置文本颜色
        if (pass) {
            binding.tvTitle.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))  // 高亮颜色
            binding.tvHint.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff))  // 高亮颜色
        } else {
            binding.tvTitle.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff))  // 灰色
            binding.tvHint.setTextColor(ThemeUtils.getAttrColor(context, R.attr.color_c731e1e1e_c61ffffff))  // 灰色
        }

        // 根据 type 与 pass 属性设置图标
        binding.ivIcon.setImageResource(
            when (permissionType) {
                "1" -> if (pass) R.drawable.draw_bitmap_img_source_permission_account_c1e1e1e_cffffff else R.drawable.draw_bitmap_img_source_permission_account_c731e1e1e_c61ffffff // 交易账户
                "2" -> if (pass) R.drawable.draw_bitmap_img_source_permission_deposit_c1e1e1e_cffffff else R.drawable.draw_bitmap_img_source_permission_deposit_c731e1e1e_c61ffffff // 入金
                "3" -> if (pass) R.drawable.draw_bitmap_img_source_permission_trade_c1e1e1e_cffffff else R.drawable.draw_bitmap_img_source_permission_trade_c731e1e1e_c61ffffff // 信号交易
                else -> if (pass) R.drawable.draw_bitmap_img_source_permission_withdrawal_c1e1e1e_cffffff else R.drawable.draw_bitmap_img_source_permission_withdrawal_c731e1e1e_c61ffffff // 出金
            }
        )
    }
}
