/*
 * Shows a bottom sheet with a title, a close icon and a scrollable selection list built from
 * items. Choosing a row records its index, reports it to onItemSelectListener and closes the
 * sheet. onCreate needs its order: the adapter is created first, refreshView then pushes the
 * select mode and selected index into it, and click listeners come last, since initListeners
 * reaches the adapter through a null-safe call and would attach nothing before it exists.
 */
package cn.com.torrovo.common.view.dialog

import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.common.base.dialog.BaseBottomDialog
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import unnamed.PopupBaseListBottomBinding
import unnamed.SelectListAdapter
import unnamed.ThemeUtils

class BaseListBottomDialog(context: Context) :
    BaseBottomDialog<PopupBaseListBottomBinding>(context) {

    private var title: String = ""
    /**
     * Read when onCreate builds the adapter, so it should be filled before the dialog is created.
     */
    var items: ArrayList<Any> = ArrayList()
    private var selectMode: Int = 0
    private var selectedPosition: Int = 0
    private var dismissOnClick: Boolean = true
    var onItemSelectListener: OnItemSelectListener? = null
    private var adapter: SelectListAdapter? = null

    fun refreshView() {
        mBinding.tvTitle.text = title
        // 计算列表高度并设置
        mBinding.rvList.post {
            adjustListHeight()
        }

        adapter?.setSelectMode(selectMode)
        adapter?.setSelectIndex(selectedPosition)
        adapter?.notifyDataSetChanged()

    }

    override fun onCreate() {
        super.onCreate()
        initAdapter()
        refreshView()
        initListeners()
    }

    override fun getBackgroundColor(context: Context): Int {
        return ThemeUtils.getAttrColor(context, R.attr.mainLayoutBg)
    }

    override val layoutId: Int get() {
        return R.layout.popup_base_list_bottom
    }

    override fun inflateBinding(): PopupBaseListBottomBinding {
        return PopupBaseListBottomBinding.bind(popupImplView)
    }

    private fun initListeners() {
        adapter?.setOnItemClickListener(object : SelectListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, action: Int) {
                // Action 1 only closes the sheet. Any other action stores the position first, so
                // selectedPosition matches what the listener is told.
                if (action == 1) {
                    dismiss()
                } else {
                    selectedPosition = position
                    onItemSelectListener?.onItemSelect(position)
                    dismiss()
                }
            }

        })

        mBinding.ivClose.setOnClickListener { v: android.view.View? ->
            dismiss()
        }
    }

    private fun initAdapter() {
        adapter = SelectListAdapter(context, items)
        mBinding.rvList.layoutManager = WrapContentLinearLayoutManager(context)
        mBinding.rvList.adapter = adapter
    }

    // Caps the list at the height of six rows
    private fun adjustListHeight() {
        // Six or fewer rows keep the wrap-content height.
        if (items.size <= 6) {
            return
        }
        mBinding.rvList.getChildAt(0)?.let {
            // Assumes every row is as tall as the first: a 48 px first row gives a 288 px list,
            // and later rows scroll.
            val height = it.height * 6
            mBinding.rvList.layoutParams = mBinding.rvList.layoutParams?.apply {
                this.height = height
            }
        }
    }

    interface OnItemSelectListener {
        /**
         * Has an empty default body, so implementers may leave it out.
         */
        fun onItemSelect(position: Int) {}
    }
}
