/*
 * Shows a BottomPopupView that lists a main data list in c and an optional secondary list in d
 * through InfoListAdapter, with an optional title and an optional underlined link text e. The
 * constructor stores the arguments and inflates BottomInfoListBinding. addInnerContent attaches
 * the binding's root, and onCreate binds the title, lists, link and click handling before applying
 * the popup style and registering the back callback. setDataList and setTitle change the dialog in
 * place through the stored adapter and binding. The abstract builder collects values and
 * constructs the BottomInfoListDialog subclass.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import com.lxj.xpopup.core.BottomPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.BottomInfoListBinding
import unnamed.DensityUtil
import unnamed.InfoListAdapter
import unnamed.applyPopupStyle

@SuppressLint("ViewConstructor")
open class BottomInfoListDialogMain(
    context: Context,
    title: CharSequence?,
    dataList: ArrayList<Any>,
    linkText: CharSequence?,
    onLinkListener: ((TextView) -> Unit)?,
    subDataList: ArrayList<Any>?
) : BottomPopupView(context), BaseDialog {
    private var titleView: TextView? = null
    /**
     * Holds the adapter given to c, so setDataList can notify it. It is null until setupDataList
     * runs, and subAdapter likewise until setupSubDataList runs with a list.
     */
    private var adapter: InfoListAdapter? = null
    private var subAdapter: InfoListAdapter? = null

    /**
     * 标题
     */
    private var title: CharSequence? = null

    /**
     * 主要数据
     */
    private val dataList: ArrayList<Any>

    /**
     * 浏览详情
     */
    private var linkText: CharSequence? = null

    /**
     * 点击链接文字时回调
     */
    private var onLinkListener: ((TextView) -> Unit)? = null

    /**
     * 次要数据
     */
    private var subDataList: ArrayList<Any>? = null

    private val inflater: LayoutInflater

    /**
     * 内容布局的 binding
     */
    var mContentBinding: BottomInfoListBinding

    init {
        this.title = title
        // The list is kept by reference. The builder passes its own dataList object, so a later
        // builder setDataList call also changes this dialog's list.
        this.dataList = dataList
        this.linkText = linkText
        this.onLinkListener = onLinkListener
        this.subDataList = subDataList
        inflater = LayoutInflater.from(context)
        // The binding is inflated without attaching to bottomPopupContainer. addInnerContent() adds the root later.
        mContentBinding = BottomInfoListBinding.inflate(inflater, bottomPopupContainer, false)
    }

    /**
     * Runs once from onCreate. setupSubDataList comes last and leaves d as the layout defines it
     * when subDataList is null.
     */
    private fun initViews() {
        setTitleInner(title)
        setupDataList()
        bindViews()
        setupSubDataList()
    }

    /**
     * Returns early when dialog.onBackPressed() is true, and otherwise acts only when popupInfo.isDismissOnBackPressed holds. When popupInfo.xPopupCallback
     * exists, dismissOrHideSoftInput() runs unless its onBackPressed returns true. Without xPopupCallback, dismissOrHideSoftInput() runs directly.
     */
    private fun onBackInvoked(dialog: BottomInfoListDialogMain) {
        if (dialog.onBackPressed()) {
            return
        }
        if (dialog.popupInfo.isDismissOnBackPressed) {
            dialog.popupInfo.xPopupCallback?.apply {
                if (!onBackPressed(dialog)) {
                    dialog.dismissOrHideSoftInput()
                }
            } ?: dialog.dismissOrHideSoftInput()
        }
    }

    /**
     * onLinkListener receives e before dismissDialog is called; the click is then reported to the
     * auto-track helper.
     */
    private fun onConfirmClick(dialog: BottomInfoListDialogMain, view: View?) {
        dialog.onLinkListener?.invoke(dialog.mContentBinding.e)
        dialog.dismissDialog()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * A non-empty title shows f, writes the text into the view with id tvTitle, and sets c's top
     * margin to DensityUtil.dp2px(4). A null or empty title hides f and uses
     * DensityUtil.dp2px(18). The margin is changed only when c's layout params are
     * MarginLayoutParams.
     */
    private fun setTitleInner(title: CharSequence?) {
        val set = mContentBinding.c.layoutParams as? ViewGroup.MarginLayoutParams
        if (!TextUtils.isEmpty(title)) {
            mContentBinding.f.visibility = View.VISIBLE
            titleView = mContentBinding.root.findViewById(R.id.tvTitle)
            titleView?.text = title
            set?.topMargin = DensityUtil.dp2px(4).toInt()
        } else {
            mContentBinding.f.visibility = View.GONE
            set?.topMargin = DensityUtil.dp2px(18).toInt()
        }
        mContentBinding.c.layoutParams = set
    }

    /**
     * Views are bound after super.onCreate(), then the popup style is applied, then the back callback is
     * registered.
     */
    override fun onCreate() {
        super.onCreate()
        initViews()
        applyPopupStyle(mContentBinding.b)
        registerBackCallback()
    }

    override fun addInnerContent() {
        bottomPopupContainer.addView(mContentBinding.root)
    }

    /**
     * 兼容 Android 13
     */
    fun registerBackCallback() {
        // Only on API 33 or higher, and only when dialog is non-null, is a callback registered
        // that routes back gestures to onBackInvoked. Otherwise this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            dialog?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(0 /* OnBackInvokedDispatcher.PRIORITY_DEFAULT */) {
                onBackInvoked(this)
            }
        }
    }

    /**
     * Clears and refills the list object in place instead of replacing it, because setupDataList
     * gave the adapter this same object. Passing [x, y] leaves dataList as [x, y], while null or
     * empty leaves it empty. Before setupDataList, adapter is null, so only the list changes.
     */
    fun setDataList(dataList: List<Any>?): BottomInfoListDialogMain {
        if (dataList.isNullOrEmpty()) {
            this.dataList.clear()
        } else {
            this.dataList.clear()
            this.dataList.addAll(dataList)
        }
        adapter?.notifyDataSetChanged()
        return this
    }

    /**
     * 绑定所有按钮等点击事件
     */
    open fun bindClickListeners() {
        // dialog captures this for the click lambda. A subclass override replaces this wiring of e
        // to onConfirmClick.
        val dialog = this
        mContentBinding.e.apply {
            setOnClickListener {
                onConfirmClick(dialog, it)
            }
        }
    }

    /**
     * Maps the BaseDialog dismiss call to the popup's own dismiss.
     */
    override fun dismissDialog() {
        super.dismiss()
    }

    /**
     * 绑定浏览详情
     */
    open fun bindLinkText() {
        // Null or empty linkText hides e. Otherwise e shows the text, and UNDERLINE_TEXT_FLAG is
        // OR-ed into its existing paint flags, which keeps any flags already set.
        mContentBinding.e.apply {
            visibility = if (linkText.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            text = linkText
            if (!linkText.isNullOrEmpty()) {
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
        }
    }

    override fun showDialog() {
        // Returns without showing when popupInfo is null.
        if (popupInfo == null) {
            return
        }
        super.show()
    }

    /**
     * 绑定浏览详情
     * 绑定所有按钮等点击事件
     */
    fun bindViews() {
        bindLinkText()
        bindClickListeners()
    }

    /**
     * 设置数据
     */
    fun setupDataList() {
        // Inside c.apply, the plain name adapter means c's own property. The nested apply is what
        // also stores the same instance in this class's adapter field. The notify after the block
        // uses that field.
        mContentBinding.c.apply {
            layoutManager = WrapContentLinearLayoutManager(this@BottomInfoListDialogMain.context)
            adapter = InfoListAdapter(this@BottomInfoListDialogMain.context, dataList).apply {
                this@BottomInfoListDialogMain.adapter = this
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 设置次要信息
     */
    fun setupSubDataList() {
        // The local copy lets the compiler smart-cast the mutable property to non-null. A null
        // list leaves d untouched.
        val subDataList = subDataList
        if (subDataList != null) {
            mContentBinding.d.apply {
                layoutManager = WrapContentLinearLayoutManager(this@BottomInfoListDialogMain.context)
                adapter = InfoListAdapter(this@BottomInfoListDialogMain.context, subDataList).apply {
                    this@BottomInfoListDialogMain.subAdapter = this
                }
            }
            // subAdapter was assigned just above, so this block always runs here, refreshing the
            // adapter and making d visible.
            subAdapter?.apply {
                notifyDataSetChanged()
                mContentBinding.d.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Updates the view at once as well as the field. This works even before onCreate, because the
     * binding is inflated in init.
     */
    fun setTitle(title: CharSequence?): BottomInfoListDialogMain {
        this.title = title
        setTitleInner(title)
        return this
    }

    /**
     * Caps the popup at three quarters of DensityUtil.getScreenHeight(); for example, 2400 gives
     * 1800, and toInt truncates any fraction.
     */
    override fun getMaxHeight(): Int {
        return (DensityUtil.getScreenHeight() * 0.75).toInt()
    }

    override fun getContentViewBinding(): BottomInfoListBinding {
        return mContentBinding
    }

    /**
     * build() and createDialog() produce BottomInfoListDialog whichever subclass is used, as
     * BottomInfoListDialogBuilder relies on.
     */
    abstract class BottomInfoListDialogMainBuilder(activity: Activity) : BaseDialogBuilder<BottomInfoListDialogMainBuilder>(activity) {
        private var title: CharSequence? = null
        /**
         * Starts empty and is handed to the dialog itself rather than as a copy.
         */
        private var dataList: ArrayList<Any> = ArrayList(0)
        private var linkText: CharSequence? = null
        private var onLinkListener: ((TextView) -> Unit)? = null
        private var subDataList: ArrayList<Any>? = null

        /**
         * Narrows the BaseDialog returned by the inherited create() to BottomInfoListDialog.
         */
        override fun build(): BottomInfoListDialog {
            return super.create() as BottomInfoListDialog
        }

        override fun createDialog(context: Context): BaseDialog {
            return BottomInfoListDialog(
                context,
                title,
                dataList,
                linkText,
                onLinkListener,
                subDataList
            )
        }

        /**
         * 设置数据
         */
        fun setDataList(dataList: List<Any>?): BottomInfoListDialogMainBuilder {
            // Clears and refills the same list object, so a dialog already built from this builder
            // sees the new contents.
            if (dataList.isNullOrEmpty()) {
                this.dataList.clear()
            } else {
                this.dataList.clear()
                this.dataList.addAll(dataList)
            }
            return this
        }

        fun setOnLinkListener(onLinkListener: ((TextView) -> Unit)?): BottomInfoListDialogMainBuilder {
            this.onLinkListener = onLinkListener
            return this
        }

        fun setLinkText(linkText: CharSequence?): BottomInfoListDialogMainBuilder {
            this.linkText = linkText
            return this
        }

        fun setSubDataList(subDataList: ArrayList<Any>?): BottomInfoListDialogMainBuilder {
            this.subDataList = subDataList
            return this
        }

        /**
         * 设置标题
         */
        fun setTitle(title: CharSequence?): BottomInfoListDialogMainBuilder {
            this.title = title
            return this
        }
    }
}
