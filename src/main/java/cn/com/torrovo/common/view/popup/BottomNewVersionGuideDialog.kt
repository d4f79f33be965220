/*
 * Shows a bottom sheet that pages through guide entries in a ViewPager2, with a dot indicator and
 * one button that advances to the next page. The Builder collects the page list and the finish
 * callback and passes them, with its config, to the constructor. onCreateContent then binds the
 * list to the adapter and indicator. A page-change callback keeps currentPage and the button label
 * in step with the pager. The button reads currentPage to decide between moving forward one page
 * and, on the last page, calling the finish callback and dismissing.
 */
package cn.com.torrovo.common.view.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogConfig
import unnamed.GuidePageAdapter
import unnamed.NewVersionGuideBinding

@SuppressLint("ViewConstructor")
class BottomNewVersionGuideDialog(
    activity: Activity,
    private val dataList: MutableList<NewGuideInfo>?,
    config: DialogConfig,
    callback: (() -> Unit)?
) : BottomDialog<NewVersionGuideBinding>(
    activity,
    NewVersionGuideBinding::inflate,
    null,
    config.onCreateListener,
    config.onDismissListener,
    maxHeight = config.maxHeight
) {
    /**
     * Runs only when the button is tapped on the last page, just before dismiss; when it is null,
     * that tap only dismisses.
     */
    private var onFinish: (() -> Unit)? = callback
    /**
     * Mirrors the pager's selected position and is written only by onPageSelected; it starts at 0
     * to match the first page.
     */
    private var currentPage = 0

    private val adapter: GuidePageAdapter by lazy { GuidePageAdapter() }

    override fun onCreateContent() {
        super.onCreateContent()

        val mBinding = this@BottomNewVersionGuideDialog.mContentBinding

        mBinding.viewPager.adapter = adapter
        // With a null list the pager gets an empty adapter, and neither the button listener nor
        // the page callback is registered, so the button does nothing.
        dataList?.let {
            adapter.setList(it)
            mBinding.indicator.setCount(it.size)
            mBinding.indicator.isVisible = it.size > 1
            mBinding.tvNext.setOnClickListener {
                // With 3 pages, taps on pages 0 and 1 move to 1 and 2, and a tap on page 2 (size -
                // 1) finishes; a one-page guide finishes on the first tap.
                if (currentPage == dataList.size - 1) {
                    onFinish?.invoke()
                    dismiss()
                } else {
                    mBinding.viewPager.currentItem = currentPage + 1
                }
            }

            mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    currentPage = position
                    mBinding.indicator.updateSelected(position)
                    // The last page shows the explore_now label and every other page shows next,
                    // so the label matches what the button will do.
                    mBinding.tvNext.text = this@BottomNewVersionGuideDialog.context.getString(if (position == dataList.size - 1) R.string.explore_now else R.string.next)
                }
            })
        }
    }

    class Builder(hostActivity: Activity) : BaseDialogBuilder<Builder>(hostActivity) {

        internal var dataList: MutableList<NewGuideInfo>? = null

        internal var onFinish: (() -> Unit)? = null

        fun setOnFinish(callback: (() -> Unit)?): Builder {
            onFinish = callback
            return this
        }

        fun setDataList(list: MutableList<NewGuideInfo>?): Builder {
            dataList = list
            return this
        }

        /** The guide's pages from the server's images, in their seq order. */
        fun setImageList(imgList: List<NewVersionGuideBean>?): Builder =
            setDataList(imgList?.sortedBy { it.seq ?: 0 }?.map { NewGuideInfo(it.imgUrl, it.name, it.description) }?.toMutableList())

        /**
         * The config also supplies the create and dismiss listeners and the max height that the
         * constructor passes to BottomDialog.
         */
        override fun createDialog(context: Context): BaseDialog {
            return BottomNewVersionGuideDialog(activity, dataList, config, onFinish)
        }

        override fun build(): BottomNewVersionGuideDialog {
            return super.build() as BottomNewVersionGuideDialog
        }
    }
}
