/*
 * Bottom sheet that lists HintLocalData rows under a title, with an optional underlined link below
 * them. onCreate builds the views from title, hideTitle, linkText and dataList, so these must hold
 * their values before the popup is created. dataList is lateinit, and reading it before it is
 * assigned throws. The sheet's height is capped at 75% of the screen.
 */
package cn.com.torrovo.common.view.popup

import android.annotation.SuppressLint
import android.graphics.Paint
import cn.com.torrovo.R
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import com.lxj.xpopup.core.BottomPopupView
import unnamed.DensityUtil
import unnamed.InfoListAdapter
import unnamed.XpopupBottomInfoListBinding

@SuppressLint("ViewConstructor")
class InfoBottomListXPopup protected constructor() : BottomPopupView(null) {
    private var hideTitle = false
    private var title: String? = null
    lateinit var dataList: ArrayList<HintLocalData>
        private set
    private var linkText: String? = null

    private var onConfirmListener: (() -> Unit)? = null

    override fun onCreate() {
        super.onCreate()

        val binding = XpopupBottomInfoListBinding.bind(popupImplView)

        binding.tvTitle.apply {
            // A null or empty title keeps the layout's own title text.
            if (!title.isNullOrEmpty()) {
                text = title
            }
            if (hideTitle) {
                visibility = GONE
            }
        }

        binding.recyclerView.apply {
            layoutManager = WrapContentLinearLayoutManager(this@InfoBottomListXPopup.context)
            adapter = InfoListAdapter(this@InfoBottomListXPopup.context, dataList)
        }

        binding.tvLink.apply {
            // The click listener is set even without link text, but a GONE view gets no taps, so
            // onConfirmListener only fires while the link is shown.
            visibility = if (linkText.isNullOrEmpty()) GONE else VISIBLE
            if (!linkText.isNullOrEmpty()) {
                text = linkText
                paintFlags = Paint.UNDERLINE_TEXT_FLAG // 有下划线
                paint.setAntiAlias(true) // 不锯齿
            }
            setOnClickListener {
                onConfirmListener?.invoke()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.xpopup_bottom_info_list
    }

    override fun getMaxHeight(): Int {
        // For example, a 2000 px screen caps the sheet at 1500 px.
        return (DensityUtil.getScreenHeight() * 0.75).toInt()
    }
}
