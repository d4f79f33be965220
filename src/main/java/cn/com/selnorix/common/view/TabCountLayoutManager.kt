/*
 * Grid layout manager with a caller-chosen column count and no scrolling on either axis;
 * setTabData passes it the tab count.
 */
package cn.com.selnorix.common.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class TabCountLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollHorizontally(): Boolean = false

    override fun canScrollVertically(): Boolean = false
}
