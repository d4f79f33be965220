/*
 * Shows a bottom sheet with an optional title, an optional divider view and a list whose adapter
 * the caller supplies. The constructor values are applied to the views in onCreate. The setters
 * store a new value and also update the views if they are already bound. createPopup builds the
 * sheet with a navigation-bar color and a height cap.
 */
package cn.com.selnorix.common.view.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.selnorix.R
import com.lxj.xpopup.core.BottomPopupView
import unnamed.PopupBottomListBinding
import unnamed.PopupBuilder
import unnamed.ThemeManager
import unnamed.screenWidth

/**
 * 底部弹出框 数据由外面定
 */
class BottomSelectPopup(
    context: Context,
    private var title: CharSequence?,
    private var adapter: RecyclerView.Adapter<*>?,
    private val showIntervalView: Boolean
) : BottomPopupView(context) {
    /**
     * Stays null until onCreate, so the setters change only stored state before then.
     */
    private var binding: PopupBottomListBinding? = null

    override fun onCreate() {
        super.onCreate()
        binding = PopupBottomListBinding.bind(popupImplView)
        binding?.apply {
            // Null, empty or whitespace-only titles hide the title view.
            if (title.isNullOrBlank()) {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
                titleView.text = title
            }
            intervalView.visibility = if (showIntervalView) View.VISIBLE else View.GONE
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_bottom_list_with_title
    }

    /**
     * Stored so that onCreate uses it if this runs first; after binding it also replaces the live
     * adapter.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
        binding?.apply {
            recyclerView?.adapter = adapter
        }
    }

    /**
     * Only changes a bound view and is not stored, so before onCreate the constructor flag
     * decides.
     */
    fun setIntervalViewShow(isShow: Boolean) {
        binding?.apply {
            intervalView?.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    fun setTitle(title: CharSequence?) {
        this.title = title
        binding?.apply {
            titleView?.text = title
        }
    }


    companion object {
        fun createPopup(
            context: Context?,
            title: CharSequence? = null,
            adapter: RecyclerView.Adapter<*>? = null,
            showIntervalView: Boolean = false
        ): BottomSelectPopup? {
            // Returns null for a null context. The height cap is three quarters of the screen
            // width: 1080 px gives 810.
            return context?.let {
                PopupBuilder.Builder(it)
                    .navigationBarColor(ThemeManager.instance.getColor(it, R.attr.color_cffffff_c272727))
                    .maxHeight((screenWidth * 0.75).toInt())
                    .asCustom(BottomSelectPopup(it, title, adapter, showIntervalView)) as BottomSelectPopup
            }
        }
    }
}
