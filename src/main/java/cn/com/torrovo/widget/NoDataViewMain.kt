/*
 * Shows an empty-data placeholder as a centered vertical LinearLayout: an image, a message and an
 * optional bottom button, all inflated from one layout. The constructor reads the icon, message
 * and button text attributes, then calls the open initViews. Subclasses override initViews to
 * reach extra views after calling super. The setters afterwards update the views directly. The
 * bottom button exists as a reference only once non-empty text has been passed to
 * updateBottomButton.
 */
package cn.com.torrovo.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.torrovo.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.DensityUtil
import unnamed.ImageLoader
import unnamed.ThemeUtils
import unnamed.ViewClickUtils

/**
 * 空数据
 *
 * 布局使用方式
 *
 *     <cn.com.torrovo.widget.NoDataViewMain
 *         android:id="@+id/filter_no_data_filter"
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"
 *         android:visibility="gone"/>
 *         app:ndv_hintMessage="title"
 *         app:ndv_icon="@drawable/custom_icon"
 *         app:ndv_bottomButtonText= "bottomText"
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
open class NoDataViewMain @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Filled from ndv_hintMessage during construction and may be null; only initViews reads it.
     */
    private var hintMessage: String? = ""
    private var bottomButtonText: String? = ""
    private lateinit var iconView: ImageView
    private lateinit var messageView: TextView
    /**
     * Null until updateBottomButton gets non-empty text, and the click listener setter does
     * nothing before that.
     */
    private var bottomButton: TextView? = null
    private var iconDrawable: Drawable? = null


    init {
        //获取xml中定义的属性
        val array = context.obtainStyledAttributes(attrs, R.styleable.NoDataView)
        hintMessage = array.getString(R.styleable.NoDataView_ndv_hintMessage)
        bottomButtonText = array.getString(R.styleable.NoDataView_ndv_bottomButtonText)
        iconDrawable = array.getDrawable(R.styleable.NoDataView_ndv_icon)
        // This open call runs an override before the subclass's own property initializers, so an
        // override must only assign fields that have no initializer.
        initViews()
        array.recycle()
    }

    fun getHintMessageView(): TextView {
        return messageView
    }

    /**
     * 初始化视图部分
     */
    open fun initViews() {
        inflate(context, R.layout.layout_no_data_view, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        iconView = findViewById(R.id.ivIconNd)
        val resId = ThemeUtils.getAttrResId(context, R.attr.imgNoDataBase)
        // The theme image is requested first, and a layout-supplied ndv_icon is set afterwards in
        // this method.
        ImageLoader.loadImage(context, resId, iconView)
        messageView = findViewById(R.id.tvMsgNd)
        messageView.text = hintMessage ?: ""
        updateBottomButton(bottomButtonText)
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable)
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
                findViewById<View>(R.id.viewStubBottomBtn).visibility = VISIBLE
                // Found once; the empty-state font is applied only on this first lookup, and later
                // calls just change the text.
                bottomButton = findViewById(R.id.tvBottomBtn)
                bottomButton?.let { ViewClickUtils.applyEmptyStateFont(it) }
            }
            // Empty or null text later leaves the button shown with that text, since no method in
            // this class hides it.
            bottomButton?.text = text
        } else {
            //走这里说明当前现实 空数据 不显示添加按钮的情况
            bottomButton?.text = text
        }
    }

    //==============================================
    //tips : 外部set方法 内容都是同步刷新的
    //==============================================
    fun setBottomBtnText(text: String?) {
        updateBottomButton(text)
    }

    fun setBottomBtnViewClickListener(listener: (() -> Unit)?) {
        // Replaces any earlier listener, and clicks are also passed to the analytics tracker even
        // with a null listener.
        bottomButton?.setOnClickListener { view ->
            listener?.invoke()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    fun setHintMessage(hintMessage: String?) {
        messageView.text = hintMessage ?: ""
    }

    fun setIconDrawable(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
    }

    fun setIconResource(resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setIconVisible(visible: Boolean) {
        iconView.visibility = if (visible) VISIBLE else GONE
    }

    fun setPaddingTop(paddingTopDp: Int) {
        // Switching gravity from CENTER to CENTER_HORIZONTAL drops vertical centering, so the
        // content starts right under this top padding; left, right and bottom padding are kept.
        val topHeight = DensityUtil.dp2px(paddingTopDp).toInt()
        setGravity(Gravity.CENTER_HORIZONTAL)
        setPadding(getPaddingLeft(), topHeight, getPaddingRight(), getPaddingBottom())
    }
}
