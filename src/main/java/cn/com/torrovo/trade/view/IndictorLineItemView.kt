/*
 * Treats three left and right view pairs as one single-choice group for line width. Tapping either
 * half of a pair clears every pair, selects both halves of the tapped one and reports its index.
 * Index 0 is max, 1 is center and 2 is min, and getCurrentSelectedType turns the index into that
 * string. setSelectedIndex changes the selection without calling the listener.
 */
package cn.com.torrovo.trade.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.ViewIndictorLineItemBinding
import unnamed.clickNoRepeat

@SuppressLint("NotifyDataSetChanged")
open class IndictorLineItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewIndictorLineItemBinding by lazy { ViewIndictorLineItemBinding.inflate(LayoutInflater.from(context), this) }
    val mBinding: ViewIndictorLineItemBinding
        get() = binding

    private var lineWidthClickListener: ((Int) -> Unit)? = null

    // 线条视图对的集合
    private val linePairs by lazy {
        // List order defines the indices; building this lazily in init is also what inflates the
        // binding.
        listOf(
            mBinding.maxLeft to mBinding.maxRight,
            mBinding.centerLeft to mBinding.centerRight,
            mBinding.minLeft to mBinding.minRight
        )
    }

    init {
        setupClickListeners()
    }

    private fun setupClickListeners() {
        linePairs.forEach { (line, _) ->
            line.clickNoRepeat {
                // Every pair is cleared first so that only one pair stays selected.
                linePairs.forEach { (l, r) ->
                    l.isSelected = false; r.isSelected = false
                }
                line.isSelected = true
                // The tapped view's pair is found so its partner half is selected too.
                linePairs.first { it.first == line }.second.isSelected = true
                lineWidthClickListener?.invoke(getCurrentSelectedIndex())
            }
        }

        // 右侧也加同样的点击监听
        linePairs.forEach { (_, right) ->
            right.clickNoRepeat {
                linePairs.forEach { (l, r) ->
                    l.isSelected = false; r.isSelected = false
                }
                right.isSelected = true
                linePairs.first { it.second == right }.first.isSelected = true
                lineWidthClickListener?.invoke(getCurrentSelectedIndex())
            }
        }
    }

    /**
     * 获取当前选中的索引
     * @return 选中项的索引，0-2，未选中时返回 -1
     */
    fun getCurrentSelectedIndex(): Int = linePairs.indexOfFirst { (left, right) ->
        left.isSelected || right.isSelected
    }

    /**
     * 获取当前选中的类型字符串
     * @return "max", "center", "min" 或 null
     */
    fun getCurrentSelectedType(): String? {
        val index = getCurrentSelectedIndex()
        return when (index) {
            0 -> "max"
            1 -> "center"
            2 -> "min"
            else -> null
        }
    }

    fun setOnLineWidthClickListener(lineWidthClickListener: ((Int) -> Unit)?) {
        this.lineWidthClickListener = lineWidthClickListener
    }

    /**
     * An index outside 0 to 2 leaves every pair unselected.
     */
    fun setSelectedIndex(index: Int) {
        // 仅选中 index 对应的一组
        linePairs.forEachIndexed { i, (left, right) ->
            left.isSelected = i == index
            right.isSelected = i == index
        }
    }
}
