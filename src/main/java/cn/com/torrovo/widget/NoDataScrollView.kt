/*
 * Shows an empty-data placeholder inside a NestedScrollView: an image, an optional title, a
 * message and an optional bottom button, all inflated from one layout. Construction reads the
 * icon, message and button text from XML attributes. initViews then fills the views in an order
 * that lets a layout-supplied icon replace the theme default. Afterwards, updateHintTitle switches
 * between image mode and title mode, updateBottomButton changes the button, and applyDefaultStyle
 * resets everything. The bottom button reference stays null until non-empty text is set, so every
 * button method depends on that call coming first.
 */
package cn.com.torrovo.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import cn.com.torrovo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.DensityUtil
import unnamed.ThemeUtils

/**
 * 空数据
 *
 * 布局使用方式
 *
 *     <cn.com.torrovo.widget.NoDataScrollView
 *         android:id="@+id/filter_no_data_filter"
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"
 *         android:visibility="gone"/>
 *     app:ndsv_hintMessage="title"
 *     app:ndsv_icon="@drawable/custom_icon"
 *     app:ndsv_bottomButtonText= "bottomText"
 *
 * 注意事项
 *
 *     结构组成 图片 文字说明 下方按钮三种情况的组合，
 *       各自显示的逻辑自行处理
 *
 *
 * 对外方法
 *
 *      1.setIconResource
 *      2.setIconDrawable
 */
class NoDataScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Filled from the ndsv_hintMessage attribute, which may store null, so readers fall back to an
     * empty string.
     */
    private var hintMessage: String? = ""
    private var bottomButtonText: String? = ""
    private lateinit var iconView: ImageView
    private lateinit var titleView: TextView
    private lateinit var messageView: TextView
    /**
     * Stays null until updateBottomButton receives non-empty text; hideBottomButton and the click
     * listener setter do nothing while it is null.
     */
    private var bottomButton: TextView? = null
    private var iconDrawable: Drawable? = null

    init {
        //获取xml中定义的属性
        val array = context.obtainStyledAttributes(attrs, R.styleable.NoDataScrollView)
        hintMessage = array.getString(R.styleable.NoDataScrollView_ndsv_hintMessage)
        bottomButtonText = array.getString(R.styleable.NoDataScrollView_ndsv_bottomButtonText)
        iconDrawable = array.getDrawable(R.styleable.NoDataScrollView_ndsv_icon)
        initViews()
        array.recycle()
    }

    /**
     * 初始化视图部分
     */
    private fun initViews() {
        inflate(context, R.layout.layout_no_data_scroll_view, this)
        iconView = findViewById(R.id.ivIconNd)
        val resId = ThemeUtils.getAttrResId(context, R.attr.imgNoDataBase)

        // The default image comes from the theme attribute imgNoDataBase and is replaced further
        // down when the layout supplied an icon.
        iconView.setImageResource(resId)
        titleView = findViewById(R.id.tvTitleNd)

        messageView = findViewById(R.id.tvMsgNd)
        messageView.text = hintMessage ?: ""

        updateBottomButton(bottomButtonText)
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable)
        }
    }

    /**
     * Hides the button but keeps its text and reference, and a later non-empty updateBottomButton
     * call makes it visible again.
     */
    fun hideBottomButton() {
        bottomButton?.let {
            it.visibility = View.GONE
        }
    }

    //==============================================
    //tips : 下方按钮的显示进行单独处理
    //==============================================

    fun updateBottomButton(text: String?) {
        //存在
        if (!TextUtils.isEmpty(text)) {

            //判断当前是否是第一次添加
            if (bottomButton == null) {//第一次添加
                //将视图从不可见切换为可见状态
                findViewById<View>(R.id.tvNextNd).visibility = VISIBLE

                // Looked up only once, after tvNextNd is made visible; later calls reuse the
                // reference and only change the text.
                bottomButton = findViewById(R.id.tvBottomBtn)
                bottomButton?.text = text

            } else {//不是第一次添加
                bottomButton?.text = text
            }
            bottomButton?.visibility = VISIBLE
        } else {
            //走这里说明当前现实 空数据 不显示添加按钮的情况
            bottomButton?.text = text
        }
    }

    //==============================================
    //tips : 两种设空显示（图片/标题） 方式
    //1.添加图片
    //2.添加标题
    //==============================================
    fun updateHintTitle(hintTitle: String?) {
        // The cast requires the message view's parent to be a LinearLayout; the params are edited
        // in place and reassigned so the new margin is laid out.
        val messageLayoutParams = messageView.layoutParams as LinearLayout.LayoutParams
        // With a title the icon is hidden and the message sits 4dp below the title; an empty or
        // null title restores the icon and uses a 12dp gap.
        if (!TextUtils.isEmpty(hintTitle)) {
            titleView.text = hintTitle
            titleView.visibility = View.VISIBLE
            iconView.visibility = View.GONE
            messageLayoutParams.topMargin = DensityUtil.dp2px(4).toInt()
        } else {
            titleView.visibility = View.GONE
            iconView.visibility = View.VISIBLE
            messageLayoutParams.topMargin = DensityUtil.dp2px(12).toInt()
        }
        messageView.layoutParams = messageLayoutParams
    }

    //==============================================
    //tips :set方法
    //==============================================
    fun setBottomBtnText(text: String?) {
        updateBottomButton(text)
    }

    fun setBottomBtnViewClickListener(listener: (() -> Unit)?) {
        // Replaces any earlier listener, and clicks reach the analytics tracker even when listener
        // is null. Call this after setting non-empty button text, otherwise nothing is attached.
        bottomButton?.setOnClickListener { view ->
            listener?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    fun setHintMessage(hintMessage: String?) {
        messageView.text = hintMessage ?: ""
    }

    /**
     * The plain empty state: the theme's default image with the message under it, no title, no
     * bottom button, and the default top margin.
     */
    fun applyDefaultStyle() {
        iconView.setImageResource(ThemeUtils.getAttrResId(context, R.attr.imgNoDataBase))
        // Null takes the else branch of updateHintTitle: the title is gone, the icon is shown and
        // the message margin is 12dp.
        updateHintTitle(null)
        hideBottomButton()
        setTopMargin()
    }


    fun setIconDrawable(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
    }

    fun setIconResource(resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setTopMargin(topMargin: Int = DensityUtil.dp2px(60).toInt()) {
        if (!::iconView.isInitialized) {
            return
        }
        // Changes only the icon's top margin, and the cast needs the layout to give the icon
        // margin-capable params.
        val params = iconView.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = topMargin
        iconView.layoutParams = params
    }
}
