/*
 * Shows a maintenance notice inside a scroll view. A layout with a title, content, time text and
 * an image is inflated into it, and the three texts start from XML attributes. initViews looks up
 * the views and binds the stored texts. Later, the setters replace the texts and setTopMargin
 * moves the image down.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import cn.com.torrovo.R
import unnamed.DensityUtil
import unnamed.updateText

class HintMaintenanceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var timeView: TextView
    private lateinit var maintenanceImage: ImageView

    private var titleText: String? = null
    private var contentText: String? = null
    private var timeText: String? = null

    init {
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.HintMaintenanceView,
        )

        // An absent attribute leaves the text null, which a TextView shows as empty.
        titleText = typedArray.getString(R.styleable.HintMaintenanceView_maintenance_view_title)

        contentText = typedArray.getString(R.styleable.HintMaintenanceView_maintenance_view_content)

        timeText = typedArray.getString(R.styleable.HintMaintenanceView_maintenance_view_time)

        initViews()
        // 回收资源
        typedArray.recycle()
    }

    /**
     * Also callable again once the view is in place: the layout is attached only the first time,
     * later calls bind the texts anew.
     */
    fun initViews() {
        // The child-count check keeps a second call from inflating another copy, since a scroll
        // view holds only one direct child.
        if (childCount == 0) View.inflate(context, R.layout.layout_hint_maintenance, this)
        titleView = findViewById(R.id.tvTitle)
        titleView.text = titleText
        contentView = findViewById(R.id.tvContent)
        contentView.text = contentText
        timeView = findViewById(R.id.tvMaintenanceTime)
        timeView.text = timeText
        maintenanceImage = findViewById(R.id.ivMaintenance)
    }

    fun setContentText(contentStr: String) {
        contentView.updateText(contentStr)
    }

    fun setTimeText(timeStr: String) {
        timeView.updateText(timeStr)
    }

    fun setTitleText(titleStr: String) {
        titleView.updateText(titleStr)
    }

    /**
     * Defaults to 60 dp. Assigning layoutParams back makes the image lay out again with the new
     * margin.
     */
    fun setTopMargin(topMargin: Int = DensityUtil.dp2px(60).toInt()) {
        if (::maintenanceImage.isInitialized) {
            val layoutParams = maintenanceImage.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = topMargin
            maintenanceImage.layoutParams = layoutParams
        }
    }
}
