/*
 * Full-screen notice with two layouts on one binding: a maintenance message with a linked support
 * email, or a server-migration notice with a button to account management. updateMode picks the
 * layout and starts as maintenance. setUpdateContent and showServerMigration store their data,
 * switch the mode and rebind at once, and onContentCreated binds whichever mode is set when the
 * content is first created. A null argument to either setter is ignored and leaves the mode and
 * content as they were.
 */
package cn.com.torrovo.common.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.view.system.LinkSpanTextView
import cn.com.torrovo.data.init.ServerMigrationObj
import cn.com.torrovo.page.user.accountManager.activity.AccountManagerActivity
import cn.com.torrovo.widget.dialog.base.FullScreenDialog
import unnamed.AppConfig
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.DialogConfig
import unnamed.DialogFullScreenMaintenanceBinding
import unnamed.ImageLoader
import unnamed.ThemeUtils
import unnamed.ViewClickUtils
import unnamed.ifNull

@SuppressLint("ViewConstructor")
open class FullScreenMaintenanceDialogMain(activity: Activity, config: DialogConfig) :
    FullScreenDialog<DialogFullScreenMaintenanceBinding>(
        activity, DialogFullScreenMaintenanceBinding::inflate, config.onCreateListener, config.onDismissListener
    ) {
    override fun isFullScreenMode() = true
    private var updateContent: String? = null
    private var serverMigration: ServerMigrationObj? = null
    private var updateMode: Boolean = true
    /**
     * Lazy and open so a subclass can supply its own link color. It is read only when setupContent
     * builds the support link.
     */
    open val ce35728: Int by lazy {
        ContextCompat.getColor(context, R.color.ce35728)
    }

    private fun setupContent() {
        mContentBinding.tvTitle.text = context.getText(R.string.server_maintenance)
        // Null and empty text both hide the info group, and tvInfoContent still gets an empty
        // string.
        mContentBinding.contentGroup.visibility = if (!TextUtils.isEmpty(updateContent)) View.VISIBLE else View.GONE
        ImageLoader.loadImage(
            context,
            ThemeUtils.getAttrResId(context, R.attr.bgServerMaintenance),
            mContentBinding.ivBackground)
        mContentBinding.tvInfoTitle.text = context.getString(R.string.app_maintenance_from)
        mContentBinding.tvInfoContent.text = updateContent ?: ""
        // The same value is formatted into the support message and then passed to setLinkSpan with
        // ce35728.
        val customerServiceNumber = AppConfig.getSupportEmail()
        mContentBinding.tvSupport.text = context.getString(R.string.dialog_maintenance_customer_service_msg_x, customerServiceNumber)
        LinkSpanTextView.setLinkSpan(mContentBinding.tvSupport, customerServiceNumber, ce35728)
        // Account management is offered only in migration mode. It is hidden here so that
        // switching back to maintenance hides it again.
        mContentBinding.tvAccountManager.visibility = View.GONE
    }

    override fun onContentCreated() {
        super.onContentCreated()
        if (updateMode) {
            setupContent()
        } else {
            bindMigrationContent()
        }
    }

    fun setUpdateContent(updateContent: String?): FullScreenMaintenanceDialogMain {
        updateContent?.let {
            updateMode = true
            this.updateContent = it
            setupContent()
        }
        return this
    }

    fun showServerMigration(bean: ServerMigrationObj?): FullScreenMaintenanceDialogMain {
        bean?.let {
            updateMode = false
            this.serverMigration = bean
            bindMigrationContent()
        }
        return this
    }
    /**
     * Abstract although createDialog is concrete; FullScreenMaintenanceDialog.Builder is the
     * subclass to instantiate. createDialog ignores its context argument and uses the builder's
     * activity and config.
     */
    abstract class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        override fun createDialog(context: Context): BaseDialog =
            FullScreenMaintenanceDialog(activity, config)

        /**
         * Locks the dialog so that back press, outside touch and drag cannot dismiss it, and it is
         * destroyed on dismiss. The cast holds because createDialog returns a
         * FullScreenMaintenanceDialog.
         */
        override fun build(): FullScreenMaintenanceDialog {
            setDestroyOnDismiss(true)
            setDismissOnBackPressed(false)
            setDismissOnTouchOutside(false)
            setEnableDrag(false)
            return super.create() as FullScreenMaintenanceDialog
        }
    }

    fun isMigrationMode(): Boolean {
        return !updateMode
    }

    fun bindMigrationContent() {
        mContentBinding.tvTitle.text = context.getText(R.string.server_maintenance)
        mContentBinding.contentGroup.visibility = if (serverMigration != null) View.VISIBLE else View.GONE
        ImageLoader.loadImage(context, ThemeUtils.getAttrResId(context,R.attr.bgServerMaintenance), mContentBinding.ivBackground)
        // The server name goes on the first line and the maintenance-from string on the second, so
        // a server named A gives a two-line title that starts with A.
        mContentBinding.tvInfoTitle.text = "${serverMigration?.maintainServerName.ifNull()}\n${context.getString(R.string.server_maintenance_form)}"
        mContentBinding.tvInfoContent.text = serverMigration?.maintainMsg.ifNull()
        mContentBinding.tvSupport.text = context.getString(R.string.for_any_questions_please_support_team)
        mContentBinding.tvAccountManager.visibility = View.VISIBLE

        // Registered on every bind, so each call to showServerMigration sets the handler on the
        // same button again.
        ViewClickUtils.clickNoRepeat(mContentBinding.tvAccountManager) {
            context?.startActivity(
                Intent(context, AccountManagerActivity::class.java)
            )
        }
    }
}
