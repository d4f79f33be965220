/*
 * Shows a bottom sheet listing title-and-content hint entries, with an optional heading and an
 * optional underlined link. Every constructor passes through the (context, dataList) one that
 * stores dataList, and the others then set title, linkText or hideTitle. onCreate reads those
 * fields to configure the views, and the link listener is read at click time. Height is capped at
 * three quarters of the screen width.
 */
package cn.com.selnorix.common.view.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import com.lxj.xpopup.core.BottomPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.HintListAdapter
import unnamed.PopupInfoListBinding
import unnamed.screenWidth

/**
 * 展示文本信息的底部弹框
 */
@SuppressLint("ViewConstructor")
class InfoBottomListXPopup : BottomPopupView {
    val dataList: ArrayList<HintLocalData>
    /**
     * Set only by the single-entry constructor.
     */
    private var hideTitle: Boolean = false
    /**
     * Empty means the title view keeps the text from the layout.
     */
    private var title: String = ""
    /**
     * Empty means the link view is hidden.
     */
    private var linkText: String = ""
    private var linkClickListener: (() -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        PopupInfoListBinding.bind(popupImplView).apply {
            // An empty title leaves the title view untouched rather than blanking it.
            if (!TextUtils.isEmpty(title)) {
                titleView.text = title
            }
            // Runs after the text step, so hideTitle wins even when a title was also set.
            if (hideTitle) {
                titleView.visibility = View.GONE
            }
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = HintListAdapter(context, dataList)
            linkView.visibility = if (TextUtils.isEmpty(linkText)) View.GONE else View.VISIBLE
            if (!TextUtils.isEmpty(linkText)) {
                linkView.text = linkText
                // Assigning replaces every other paint flag, which clears anti-aliasing; the next
                // line turns it back on.
                linkView.paintFlags = Paint.UNDERLINE_TEXT_FLAG
                linkView.paint.isAntiAlias = true
            }
            // Attached even when the link is hidden; a null listener only triggers the tracking
            // call.
            linkView.setOnClickListener { view ->
                linkClickListener?.invoke()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.xpopup_bottom_info_list
    }

    override fun getMaxHeight(): Int {
        // For example, 1080 px of screen width gives a maximum of 810 px.
        return (screenWidth * 0.75).toInt()
    }

    /**
     * 设置链接点击事件
     */
    fun setLinkClickListener(callback: (() -> Unit)?): InfoBottomListXPopup {
        // Returns this so it can be chained after construction.
        this.linkClickListener = callback
        return this
    }

    /**
     * 单个信息（隐藏标题）
     *
     */
    constructor(context: Context, contentTitle: String, content: String) : this(
        context, arrayListOf(
            HintLocalData(contentTitle, content)
        )
    ) {
        // Wraps the pair in a one-element list and hides the heading, so only the entry's own
        // title shows.
        hideTitle = true
    }

    /**
     * 批量信息
     */
    constructor(context: Context, title: String, dataList: ArrayList<HintLocalData>) : this(
        context, dataList
    ) {
        this.title = title
    }

    /**
     * 批量信息（可以是单个也可以是多个）
     */
    constructor(context: Context, dataList: ArrayList<HintLocalData>) : super(context) {
        // Every other constructor ends here, so dataList is always set.
        this.dataList = dataList
    }

    /**
     * 批量信息（可以是单个也可以是多个），并加有问描述的链接
     */
    constructor(context: Context, dataList: ArrayList<HintLocalData>, linkStr: String) : this(
        context, dataList
    ) {
        this.linkText = linkStr
    }

    /**
     * 批量信息（可以是单个也可以是多个），并加有带标题和问描述的链接
     */
    constructor(
        context: Context,
        title: String,
        dataList: ArrayList<HintLocalData>,
        linkStr: String
    ) : this(context, dataList, linkStr) {
        this.title = title
    }
}
