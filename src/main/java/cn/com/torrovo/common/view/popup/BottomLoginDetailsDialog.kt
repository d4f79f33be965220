/*
 * Lists accounts through a LoginHistoryAdapter in a bottom dialog. Tapping a row stores that row's
 * title as the adapter's selected title. The send button hands the HistoryItem matching that title
 * to the send listener. The Builder collects the adapter and both listeners and passes them to the
 * constructor.
 */
package cn.com.torrovo.common.view.popup

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogBottomLoginDetailsBinding
import unnamed.HistoryItem
import unnamed.LoginHistoryAdapter
import unnamed.ViewClickUtils

/**
 * Login details: the user picks one of the accounts that [adapter] lists and has its login details
 * sent by e-mail. Each time the dialog shows, the account list is asked for again.
 */
class BottomLoginDetailsDialog(
    context: Context,
    private val adapter: LoginHistoryAdapter?,
    private val onSendClickListener: ((HistoryItem?) -> Unit)?,
    private val onQueryAccountListener: (() -> Unit)?,
) : BottomDialog<DialogBottomLoginDetailsBinding>(
    context, DialogBottomLoginDetailsBinding::inflate, context.getString(R.string.login_details)
) {

    override fun onCreateContent() {
        super.onCreateContent()
        mContentBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        mContentBinding.recyclerView.adapter = adapter
        // The selection is kept as a title, not a position; tapping a row that is not a
        // HistoryItem sets it to null.
        adapter?.setOnItemClickListener { _, _, position ->
            adapter.setSelectedTitle((adapter.getItemOrNull(position) as? HistoryItem)?.title)
        }
        // The send listener gets null when nothing is selected or when no row in the current data
        // carries the selected title.
        ViewClickUtils.clickNoRepeat(mContentBinding.tvSend) {
            onSendClickListener?.invoke(selectedItem())
        }
    }

    override fun onShow() {
        super.onShow()
        onQueryAccountListener?.invoke()
    }

    private fun selectedItem(): HistoryItem? {
        // The item is looked up by title in the adapter's current data, so the selection survives
        // a refreshed list if the same title is still there; when titles repeat, the first match
        // wins.
        val title = adapter?.selectedTitle ?: return null
        return adapter.data.firstOrNull { (it as? HistoryItem)?.title == title } as? HistoryItem
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        private var adapter: LoginHistoryAdapter? = null
        private var onSendClickListener: ((HistoryItem?) -> Unit)? = null
        private var onQueryAccountListener: (() -> Unit)? = null

        fun setAdapter(adapter: LoginHistoryAdapter): Builder = apply { this.adapter = adapter }

        fun setOnSendClickListener(listener: (HistoryItem?) -> Unit): Builder =
            apply { onSendClickListener = listener }

        fun setOnQueryAccountListener(listener: () -> Unit): Builder =
            apply { onQueryAccountListener = listener }

        override fun createDialog(context: Context): BaseDialog =
            BottomLoginDetailsDialog(context, adapter, onSendClickListener, onQueryAccountListener)

        override fun build(): BottomLoginDetailsDialog = create() as BottomLoginDetailsDialog
    }
}
