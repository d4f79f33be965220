/*
 * Shows a bottom popup with an optional title, an optional spacer and a RecyclerView list. The
 * companion build wraps the popup through XPopup with a themed background, a max height of three
 * quarters of the screen and an onShow hook, and it returns null when no context is given. title
 * and adapter can be set at any time. Before onCreate they are only stored and then applied once
 * popupBinding exists. After onCreate their setters push the new values straight into the views.
 */
package cn.com.torrovo.common.view.popup

import android.content.Context
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import unnamed.PopupBottomListWithTitleBinding
import unnamed.DensityUtil
import com.lxj.xpopup.XPopup
import unnamed.PopupHelper
import com.lxj.xpopup.interfaces.SimpleCallback
import unnamed.getAttrColor

class BottomSelectPopup(
    context: Context,
    titleStr: CharSequence?,
    adapter: RecyclerView.Adapter<*>?,
    val isShowInterval: Boolean
) :
    BottomPopupView(context) {

    companion object {

        /**
         * @param showInterval  是否显示标题下的间隔view
         */
        fun build(
            context: Context?,
            title: CharSequence? = null,
            adapter: RecyclerView.Adapter<*>? = null,
            showInterval: Boolean = false,
            function: (() -> Unit)? = null
        ): BottomSelectPopup? {
            // A null context gives null instead of a popup, so callers must handle that result.
            return context?.let {
                PopupHelper.prepare(
                    XPopup.Builder(context)
                        .setBackgroundColor(context.getAttrColor(R.attr.mainLayoutBg))
                        .maxHeight((DensityUtil.getScreenHeight() * 0.75).toInt())
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onShow(popupView: BasePopupView) {
                                super.onShow(popupView)
                                // Runs on each show, after XPopup's own onShow handling.
                                function?.invoke()
                            }
                        })
                        .asCustom(BottomSelectPopup(context, title, adapter, showInterval))
                ) as BottomSelectPopup
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The binding only exists from here on; before this, the title and adapter setters only
        // store their values and setIntervalViewShow has no effect.
        popupBinding = PopupBottomListWithTitleBinding.bind(popupImplView)
        popupBinding?.apply {
            // A null or blank title hides the title view completely instead of leaving an empty
            // row.
            if (title.isNullOrBlank()) {
                tvTitle.isVisible = false
            } else {
                tvTitle.isVisible = true
                tvTitle.text = title
            }
            intervalView.isVisible = isShowInterval
            recyclerView.layoutManager = WrapContentLinearLayoutManager(context)
            recyclerView.adapter = adapter
        }
    }

    private var popupBinding: PopupBottomListWithTitleBinding? = null

    var title: CharSequence? = titleStr
        set(value) {
            field = value
            // Only the text changes here; whether the title is visible is decided once, in
            // onCreate.
            popupBinding?.tvTitle?.text = value
        }

    var adapter: RecyclerView.Adapter<*>? = adapter
        set(value) {
            field = value
            popupBinding?.recyclerView?.adapter = value
        }

    override fun getImplLayoutId() = R.layout.popup_bottom_list_with_title

    /**
     * Before onCreate this does nothing, and onCreate applies isShowInterval instead.
     */
    fun setIntervalViewShow(isShow: Boolean) {
        popupBinding?.intervalView?.isVisible = isShow
    }
}
