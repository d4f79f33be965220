/*
 * Variant of the price-change sheet that gives the hour, day and month rows one shared drawable
 * background after the base class has built the content. Its Builder is the concrete form of the
 * base class's abstract builder.
 */
package cn.com.torrovo.trade.kchart.pop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData

@SuppressLint("ViewConstructor")
class BottomKLinePriceChangeDialog(context: Context, data: ShareProductData?) :
    BottomKLinePriceChangeDialogMain(context, data) {

    /**
     * Runs at the end of the base onCreateContent, so the bars already have their units when these
     * backgrounds are applied.
     */
    override fun initBackgrounds() {
        super.initBackgrounds()

        mContentBinding.hourLayout.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c262930_r4)
        mContentBinding.dayLayout.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c262930_r4)
        mContentBinding.monthLayout.setBackgroundResource(R.drawable.draw_shape_c0a1e1e1e_c262930_r4)
    }

    class Builder(activity: Activity) : BottomKLinePriceChangeDialogMain.Builder(activity)
}
