/*
 * Shows a bottom sheet with a title and a list of string options. Tapping an option reports its
 * index through itemClick and then dismisses the sheet. The close view is hidden, so choosing an
 * option or a dismissal by the popup itself closes it.
 */
package cn.com.selnorix.common.view.popup

import android.content.Context
import android.view.View
import cn.com.selnorix.R
import com.lxj.xpopup.core.BottomPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.PopupCameraBinding
import unnamed.StringAdapter

/**
 * 相机底部选择弹窗
 */
class CameraBottomPop : BottomPopupView {
    val title: String
    val dataList: ArrayList<String>
    /**
     * May be null; tapping an option still dismisses.
     */
    private val itemClick: ((Int) -> Unit)?

    override fun onCreate() {
        super.onCreate()
        PopupCameraBinding.bind(popupImplView).apply {
            titleView.text = title
            // Hidden, but its listener is still attached below.
            closeView.visibility = View.GONE
            val adapter = StringAdapter()
            recyclerView.adapter = adapter
            // The adapter receives dataList as passed in.
            adapter.setNewInstance(dataList)
            closeView.setOnClickListener { view ->
                this@CameraBottomPop.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            // The index is reported before dismiss.
            adapter.setOnItemClickListener { _, _, position ->
                itemClick?.invoke(position)
                this@CameraBottomPop.dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_camera_bottom
    }

    constructor(
        context: Context,
        title: String,
        dataList: ArrayList<String>,
        itemClick: ((Int) -> Unit)?,
    ) : super(context) {
        this.title = title
        this.dataList = dataList
        this.itemClick = itemClick
    }
}
