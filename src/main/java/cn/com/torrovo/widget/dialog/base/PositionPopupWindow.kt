package cn.com.torrovo.widget.dialog.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.window.OnBackInvokedDispatcher
import androidx.annotation.RequiresApi
import com.lxj.xpopup.core.PositionPopupView
import unnamed.BaseDialog
import androidx.viewbinding.ViewBinding

@SuppressLint("ViewConstructor")
open class PositionPopupWindow<VB : ViewBinding> protected constructor(context: Context) : PositionPopupView(context),
    BaseDialog {
    /**
     * mContentBinding is lateinit. addInnerContent() and getContentViewBinding() read it, so a subclass must
     * assign it before either runs, or the access throws UninitializedPropertyAccessException.
     */
    lateinit var mContentBinding: VB
    var onCreateListener: ((VB) -> Unit)? = null
    var onDismissListener: (() -> Unit)? = null

    // 自定义宽度 0为不自定义
    var customPopupWidth = 0

    // 自定义高度 0为不自定义
    var customPopupHeight = 0

    // 自定义最大宽度 0为不自定义
    var customMaxWidth = 0

    // 自定义最大高度 0为不自定义
    var customMaxHeight = 0

    /**
     * 在 Android 13 (API 33) 及以上版本注册返回拦截回调
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun registerBackCallback() {
        dialog?.onBackInvokedDispatcher?.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT
        ) {
            if (onBackPressed()) return@registerOnBackInvokedCallback
            // 允许返回关闭且外部回调未处理时关闭弹窗
            popupInfo.takeIf { it.isDismissOnBackPressed }?.let {
                // The popup closes when xPopupCallback is null or onBackPressed(this) returns anything but true. Only a
                // true result keeps it open.
                if (it.xPopupCallback?.onBackPressed(this) != true) {
                    dismissOrHideSoftInput()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // onContentInit runs before onCreateListener, so the listener sees content the subclass
        // has already set up.
        onContentInit()
        onCreateListener?.invoke(mContentBinding)
        // The back-callback API exists only from API 33, which registerBackCallback requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerBackCallback()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        onDismissListener?.invoke()
    }

    override fun addInnerContent() {
        positionPopupContainer.addView(mContentBinding.root)
    }

    open fun onContentInit() {

    }

    override fun getContentViewBinding(): VB {
        return mContentBinding
    }

    override fun dismissDialog() {
        super.dismiss()
    }


    override fun showDialog() {
        // showDialog does nothing while popupInfo is null; dismissDialog here has no such guard.
        if (popupInfo == null) return
        super.show()
    }

    override fun getPopupWidth(): Int {
        // A value of 0 falls back to the inherited size. Any other value, including a negative
        // one, replaces it. The three getters below follow the same rule.
        return if (customPopupWidth == 0) super.getPopupWidth() else customPopupWidth
    }

    override fun getPopupHeight(): Int {
        return if (customPopupHeight == 0) super.getPopupHeight() else customPopupHeight
    }

    override fun getMaxWidth(): Int {
        return if (customMaxWidth == 0) super.getMaxWidth() else customMaxWidth
    }

    override fun getMaxHeight(): Int {
        return if (customMaxHeight == 0) super.getMaxHeight() else customMaxHeight
    }

}
