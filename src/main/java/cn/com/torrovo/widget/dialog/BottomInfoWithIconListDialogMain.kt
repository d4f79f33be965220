/*
 * Shows a bottom popup with an optional title, a list of icon rows built from HintLocalData, and
 * an optional underlined link. The content binding is inflated when the popup is constructed and
 * attached in addInnerContent. onCreate then fills the title, list and link, applies the popup
 * style and registers a system back callback. The nested builder collects title, link text, link
 * callback and list data, and createDialog passes them to a BottomInfoWithIconListDialog. The
 * dialog receives the builder's own ArrayList instance, so later setDataList calls on that builder
 * change the list the dialog holds.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import unnamed.DensityUtil.dp
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import cn.com.torrovo.R
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import com.lxj.xpopup.core.BottomPopupView
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomInfoBinding
import unnamed.IconListAdapter
import unnamed.applyPopupStyle
import unnamed.dp2px
import unnamed.getScreenHeight

/**
 * 底部信息对话框，支持标题、带图标的列表项和单个链接操作。
 *
 * @property title 对话框标题，空或空字符时隐藏标题容器
 * @property dataList 列表项数据
 * @property linkText 底部链接文本，空或空字符时隐藏链接视图
 * @property onLinkListener 链接点击回调，参数为链接文本视图
 * @constructor 创建底部信息对话框实例
 * @see BaseDialog
 * @see BaseDialogBuilder
 */
@SuppressLint("ViewConstructor")
open class BottomInfoWithIconListDialogMain(
    context: Context,
    var title: CharSequence?,
    val dataList: ArrayList<HintLocalData>,
    var linkText: CharSequence?,
    var onLinkListener: ((TextView) -> Unit)?,
) : BottomPopupView(context), BaseDialog {

    /** 布局填充器。 */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /** 内容视图绑定实例。 */
    var mContentBinding: DialogBottomInfoBinding =
        DialogBottomInfoBinding.inflate(inflater, bottomPopupContainer, false)

    /** 列表适配器。 */
    private var adapter: IconListAdapter? = null

    /** 标题文本视图。 */
    private var titleView: TextView? = null

    override fun onCreate() {
        super.onCreate()
        // Content is populated before styling and before back registration, so applyPopupStyle
        // works on views that already hold their title, list and link.
        populate()
        applyPopupStyle(mContentBinding.b)
        registerBackCallback()
    }

    override fun addInnerContent() {
        // The binding was inflated against bottomPopupContainer with attach set to false, which
        // gives it matching layout params; it only joins the view tree here.
        bottomPopupContainer.addView(mContentBinding.root)
    }

    override fun dismissDialog() {
        // Show and dismiss both do nothing until popupInfo is set.
        if (popupInfo == null) return
        super.dismiss()
    }

    override fun showDialog() {
        if (popupInfo == null) return
        super.show()
    }

    override fun getMaxHeight(): Int {
        // Caps the popup at three quarters of the screen height, truncated toward zero; for
        // example, a 2340 px screen gives 1755 px.
        return (getScreenHeight() * 0.75).toInt()
    }

    override fun getContentViewBinding(): DialogBottomInfoBinding {
        return mContentBinding
    }

    /**
     * 注册系统返回键回调（Android 13 及以上）。
     */
    private fun registerBackCallback() {
        // OnBackInvokedDispatcher exists only from API 33, so on older releases no callback is
        // registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // If the popup has no dialog yet, the safe call skips registration entirely.
            dialog?.onBackInvokedDispatcher?.apply {
                registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                    // If onBackPressed() is true, the event is dropped. Otherwise, when popupInfo.isDismissOnBackPressed is set, a
                    // non-null popupInfo.xPopupCallback can consume the event by returning true from onBackPressed.
                    // Only when it does not is dismissOrHideSoftInput() called.
                    if (onBackPressed()) return@registerOnBackInvokedCallback
                    if (popupInfo.isDismissOnBackPressed) {
                        popupInfo.xPopupCallback?.run {
                            if (onBackPressed(this@BottomInfoWithIconListDialogMain)) return@registerOnBackInvokedCallback
                        }
                        dismissOrHideSoftInput()
                    }
                }
            }
        }
    }

    /**
     * 填充对话框内容。
     */
    open fun populate() {
        setTitleInner(title)
        setupRecyclerView()
        setupLink()
    }

    /**
     * 配置列表视图。
     */
    private fun setupRecyclerView() {
        // Uses the wrap-content layout manager so the list can size to its rows inside a popup
        // whose height is capped by getMaxHeight.
        mContentBinding.c.layoutManager = WrapContentLinearLayoutManager(context)
        adapter = IconListAdapter(context, dataList)
        mContentBinding.c.adapter = adapter
        // The adapter was just constructed with dataList, so this refresh redraws rows that are
        // already bound.
        adapter?.notifyDataSetChanged()
    }

    /**
     * 配置链接文本和点击事件。
     */
    private fun setupLink() {
        bindLinkText()
        bindLinkClick()
    }

    /**
     * 绑定链接文本。
     */
    private fun bindLinkText() {
        val isLinkEmpty = linkText.isNullOrEmpty()
        // Null and empty link text both hide the view, which also makes its click listener
        // unreachable.
        mContentBinding.d.visibility = if (isLinkEmpty) View.GONE else View.VISIBLE
        mContentBinding.d.text = linkText
        // The underline flag is ORed into the existing paint flags so other flags are kept; for
        // empty text the flags are left untouched.
        if (!isLinkEmpty) mContentBinding.d.paintFlags = Paint.UNDERLINE_TEXT_FLAG or mContentBinding.d.paintFlags
    }

    /**
     * 绑定链接点击事件。
     */
    private fun bindLinkClick() {
        mContentBinding.d.setOnClickListener {
            // The callback receives the link view before the popup is dismissed.
            onLinkListener?.invoke(mContentBinding.d)
            dismissDialog()
        }
    }

    /**
     * 设置标题内容和容器间距。
     */
    private fun setTitleInner(title: CharSequence?) {
        val layoutParams = mContentBinding.c.layoutParams as? ViewGroup.MarginLayoutParams
        // With a title, the list sits 8 dp below the title container; without one, the container
        // is GONE and the list gets 18 dp of top margin instead.
        if (!TextUtils.isEmpty(title)) {
            mContentBinding.e.visibility = View.VISIBLE
            // The title TextView is looked up by id inside the inflated root rather than through a
            // binding field.
            titleView = mContentBinding.root.findViewById(R.id.tvTitle)
            titleView?.text = title
            layoutParams?.topMargin = 8.dp
        } else {
            mContentBinding.e.visibility = View.GONE
            layoutParams?.topMargin = 18.dp
        }

        mContentBinding.c.layoutParams = layoutParams
    }

    /**
     * 底部信息对话框构建器。
     *
     * @param activity 提供上下文环境的宿主 [Activity]。
     * @see BottomInfoWithIconListDialogMain
     */
    abstract class BottomInfoWithIconListDialogMainBuilder(activity: Activity) : BaseDialogBuilder<BottomInfoWithIconListDialogMainBuilder>(activity) {

        /** 对话框标题。 */
        private var title: CharSequence? = null

        /** 底部链接文本。 */
        private var linkText: CharSequence? = null

        /** 链接点击回调。 */
        private var onLinkListener: ((TextView) -> Unit)? = null

        /** 列表项数据集合。 */
        private val dataList: ArrayList<HintLocalData> = ArrayList(0)

        /**
         * 获取当前 [BottomInfoWithIconListDialog]。
         */
        open fun getDialog(): BottomInfoWithIconListDialog {
            // The cast assumes build() returns the dialog created by createDialog.
            return build() as BottomInfoWithIconListDialog
        }

        /**
         * 设置列表项数据集合。
         *
         * @param dataList 列表项数据集合，为 `null` 或空时清空数据。
         */
        fun setDataList(dataList: List<HintLocalData>?) = apply {
            // The builder keeps a single list instance and replaces its contents; for example,
            // passing null or an empty list leaves it empty, and passing three items leaves
            // exactly those three.
            if (dataList.isNullOrEmpty()) {
                this.dataList.clear()
            } else {
                this.dataList.apply {
                    clear()
                    addAll(dataList)
                }
            }
        }

        /**
         * 设置链接点击回调。
         */
        fun setOnLinkListener(onLinkListener: ((TextView) -> Unit)?) = apply {
            this.onLinkListener = onLinkListener
        }

        /**
         * 设置链接文本。
         *
         * @param linkText 链接文本，为空时隐藏链接。
         */
        fun setLinkText(linkText: CharSequence?) = apply {
            this.linkText = linkText
        }

        /**
         * 设置对话框标题。
         */
        fun setTitle(title: CharSequence?) = apply {
            this.title = title
        }

        /**
         * 创建对话框实例。
         */
        override fun createDialog(context: Context): BaseDialog {
            // The subclass receives the current builder values and the builder's dataList object
            // itself.
            return BottomInfoWithIconListDialog(
                context,
                title,
                dataList,
                linkText,
                onLinkListener
            )
        }
    }
}
