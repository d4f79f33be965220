/*
 * Shows a centered dialog that lists avatar images in a three-column grid and lets the user pick
 * one. Tapping a cell records its url in the adapter as the current choice. Confirm hands that url
 * to the registered callback and closes the dialog; cancel closes it without calling back. setData
 * and setSelectItem work on the adapter directly, so they can be called before the dialog is
 * shown.
 */
package cn.com.selnorix.common.view.popup

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.data.strategy.SelectAllPicBean
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.lxj.xpopup.core.CenterPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.AvatarAdapter
import unnamed.PopupAvatarSelectBinding
import unnamed.dp2Px

/**
 * 头像选择弹窗,居中弹出
 */
class AvatarSelectPopup(context: Context) : CenterPopupView(context) {
    /**
     * The adapter does not depend on the binding, so data and the current choice can be set before
     * onCreate runs.
     */
    private val adapter: AvatarAdapter by lazy { AvatarAdapter() }
    private var binding: PopupAvatarSelectBinding? = null
    /**
     * When no callback is set, confirm only dismisses.
     */
    private var confirmCallback: ((String?) -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        binding = PopupAvatarSelectBinding.bind(popupImplView)
        binding?.apply {
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            recyclerView.addItemDecoration(GridSpacingItemDecoration(3, 20.dp2Px(), true))
            recyclerView.adapter = adapter
            // getOrNull returns null for a position outside the list, and setSelectedUrl then
            // receives null.
            adapter.setOnItemClickListener { _, _, position ->
                val data = adapter.data.getOrNull(position) as SelectAllPicBean.Obj?
                this@AvatarSelectPopup.adapter.setSelectedUrl(data?.url)
                // The whole list is redrawn so that both the old and the new choice update.
                this@AvatarSelectPopup.adapter.notifyDataSetChanged()
            }
            cancelView.setOnClickListener { view ->
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            // The url is read from the adapter at click time and may be null. The callback runs
            // before dismiss.
            confirmView.setOnClickListener { view ->
                confirmCallback?.invoke(this@AvatarSelectPopup.adapter.getSelectedUrl())
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_avatar_select
    }

    fun setConfirmCallback(callback: ((String?) -> Unit)?) {
        confirmCallback = callback
    }

    fun setData(dataList: List<SelectAllPicBean.Obj>) {
        adapter.setNewInstance(dataList)
    }

    fun setSelectItem(url: String) {
        adapter.setSelectedUrl(url)
        adapter.notifyDataSetChanged()
    }
}
