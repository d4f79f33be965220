/*
 * XPopup bottom sheet that lists items, optionally marks one as selected, and reports the tapped
 * index before closing. The Builder gathers the title, items, selection and item type, and
 * createDialog passes them into the private constructor. When onCreate runs, the sheet sets up the
 * title area, builds SelectListAdapter with the list and normalized selection, hooks the close
 * view, and on Android 13 and later registers a back callback. selectIndex is always either inside
 * the list's range or -1.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import cn.com.torrovo.R
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomSelectListBinding
import unnamed.SelectListAdapter
import unnamed.dp2px
import unnamed.getScreenHeight
import unnamed.setupCloseView

@SuppressLint("ViewConstructor")
class BottomSelectListDialog private constructor(
    context: Context,
    var title: String?,
    var dataList: ArrayList<Any?>,
    var selectIndex: Int,
    var itemType: Int,
    var onItemClickListener: ((Int) -> Unit)?
) : BottomPopupView(context), BaseDialog {

    /**
     * adapter is null until onCreate. Calls to setSelectedIndex or setOnItemClickListener before
     * then only store values, which setupRecyclerView picks up later.
     */
    var adapter: SelectListAdapter? = null
    var titleView: TextView? = null
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Inflated against bottomPopupContainer without attaching; addInnerContent() adds the root to bottomPopupContainer.
     */
    var contentBinding = DialogBottomSelectListBinding.inflate(inflater, bottomPopupContainer, false)

    override fun onCreate() {
        super.onCreate()
        initView()
        setupCloseView(contentBinding.b)
        registerBackCallback()
    }

    private fun initView() {
        setTitleInner(title)
        setupRecyclerView()
    }

    private fun registerBackCallback() {
        // OnBackInvokedDispatcher only exists from API 33 (TIRAMISU), and no callback is
        // registered when dialog is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.let {
                it.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT
                ) {
                    when {
                        // While onBackPressed() is true, a back gesture is consumed with no action.
                        onBackPressed() -> Unit
                        // If back dismissal is enabled, an xPopupCallback that returns true from
                        // onBackPressed takes over. Any other result, including having no
                        // callback, falls through to dismissOrHideSoftInput().
                        popupInfo.isDismissOnBackPressed -> if (popupInfo.xPopupCallback?.onBackPressed(this) != true) dismissOrHideSoftInput()
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = SelectListAdapter(context, dataList)
        // Bound right after the adapter exists, because bindItemClickListener does nothing while
        // adapter is null.
        bindItemClickListener()
        contentBinding.c.layoutManager = WrapContentLinearLayoutManager(context)
        contentBinding.c.adapter = adapter
        // Normalizes the constructor index before the adapter sees it. For example, 5 with 3 items
        // becomes -1.
        updateSelectIndex(selectIndex)
        adapter?.setData(dataList, selectIndex, itemType)
    }

    fun updateSelectIndex(selectIndex: Int) {
        // With 3 items, 0 to 2 are kept as they are, while 3 or -2 become -1.
        this.selectIndex = if (selectIndex in 0 until dataList.size) {
            selectIndex
        } else {
            -1
        }
    }

    fun setSelectedIndex(selectIndex: Int): BottomSelectListDialog = apply {
        updateSelectIndex(selectIndex)
        // Passes the normalized field, not the raw argument, so the adapter only ever receives an
        // in-range index or -1.
        adapter?.setSelectIndex(this.selectIndex)
    }

    fun setOnItemClickListener(onItemClickListener: ((Int) -> Unit)?): BottomSelectListDialog = apply {
        this.onItemClickListener = onItemClickListener
        // Rebinding lets a listener set after onCreate take effect.
        bindItemClickListener()
    }

    fun bindItemClickListener() {
        // The listener is looked up when the click happens, and the sheet dismisses after every
        // item tap, even when no listener is set.
        adapter?.setOnItemClickListener { i ->
            this.onItemClickListener?.invoke(i)
            this.dismiss()
        }
    }

    private fun setTitleInner(title: String?) {
        val params = contentBinding.c.layoutParams as? ViewGroup.MarginLayoutParams
        // With a non-empty title, d is shown, the text goes into the R.id.tvTitle view, and c gets
        // a 4dp top margin. With a null or empty title, d is hidden and the margin is 18dp.
        if (!TextUtils.isEmpty(title)) {
            contentBinding.d.visibility = VISIBLE
            titleView = contentBinding.root.findViewById(R.id.tvTitle)
            titleView?.text = title
            params?.topMargin = 4.dp2px().toInt()
        } else {
            contentBinding.d.visibility = GONE
            params?.topMargin = 18.dp2px().toInt()
        }
        contentBinding.c.layoutParams = params
    }

    override fun addInnerContent() {
        // contentBinding was inflated at construction, so its root already exists when
        // BottomPopupView asks for the body here.
        bottomPopupContainer.addView(contentBinding.root)
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at three quarters of the screen height. For example, a 2000px screen
        // gives 1500.
        return (getScreenHeight() * 0.75).toInt()
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun show(): BasePopupView {
        // 弹窗配置为空时不显示
        if (popupInfo == null) return this
        return super.show()
    }

    override fun getContentViewBinding() = contentBinding

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {

        var title: String? = null
        /**
         * -1 means no selection, the same value updateSelectIndex uses for an out-of-range index.
         */
        var selectIndex = -1
        var itemType: Int = 0
        /**
         * createDialog passes this same list instance, so a later setDataList also changes a built
         * dialog's dataList.
         */
        var dataList = ArrayList<Any?>(0)
        var onItemClickListener: ((Int) -> Unit)? = null

        /**
         * Delegates to super.build() rather than the override, and both return the same object
         * cast to BottomSelectListDialog.
         */
        override fun create(): BottomSelectListDialog {
            return super.build() as BottomSelectListDialog
        }

        override fun build(): BottomSelectListDialog = super.build() as BottomSelectListDialog

        override fun createDialog(context: Context): BaseDialog {
            return BottomSelectListDialog(
                context,
                title,
                dataList,
                selectIndex,
                itemType,
                onItemClickListener
            )
        }

        fun setTitle(title: String?): Builder = apply {
            this.title = title
        }

        fun setDataList(list: List<Any?>?): Builder = apply {
            // Null or empty input clears the list; otherwise the contents are replaced, not
            // appended.
            if (!list.isNullOrEmpty()) {
                dataList.clear()
                dataList.addAll(list)
            } else {
                dataList.clear()
            }
        }

        fun setSelectedIndex(selectIndex: Int): Builder = apply {
            this.selectIndex = selectIndex
        }

        fun setItemType(itemType: Int): Builder = apply {
            this.itemType = itemType
        }

        fun setOnItemClickListener(onItemClickListener: ((Int) -> Unit)?): Builder = apply {
            this.onItemClickListener = onItemClickListener
        }
    }
}
