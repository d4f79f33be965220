/*
 * Lays items out in a fixed five-column grid and reports no scrolling on either axis.
 */
package cn.com.selnorix.common.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class FiveSpanLayoutManager(context: Context) : GridLayoutManager(context, 5) {
    override fun canScrollHorizontally(): Boolean = false

    override fun canScrollVertically(): Boolean = false
}
