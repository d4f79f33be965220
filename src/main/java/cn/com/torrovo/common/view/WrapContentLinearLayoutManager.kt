package cn.com.torrovo.common.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 列表的 LinearLayoutManager：RecyclerView 为 wrap_content 时按内容量高度（自动测量）
 */
open class WrapContentLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    override fun isAutoMeasureEnabled(): Boolean = true
}
