/*
 * Shows a centred event image loaded from imgUrl, with a close icon. Tapping the image or the icon
 * runs that element's callback and then dismisses. onContentCreated loads the image and binds both
 * clicks. The public setters replace the URL or a callback and reload or rebind at once, so they
 * can change a dialog that is already built. loadImage logs any exception from ImageLoader instead
 * of passing it on.
 */
package cn.com.torrovo.widget.dialog.business

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import cn.com.torrovo.databinding.DialogCenterMainEventBinding
import cn.com.torrovo.widget.dialog.base.CenterDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.ImageLoader
import unnamed.LogUtil

@SuppressLint("ViewConstructor")
class CenterMainEventDialog constructor(
    context: Context,
    private var imgUrl: String?,
    private var onImageListener: (() -> Unit)?,
    private var onCloseListener: (() -> Unit)?,
) : CenterDialog<DialogCenterMainEventBinding>(context, DialogCenterMainEventBinding::inflate) {

    /**
     * 依次加载图片并绑定图片点击和关闭点击事件。
     */
    override fun onContentCreated() {
        super.onContentCreated()

        loadImage()
        bindListeners()
    }

    /**
     * 绑定图片点击和关闭点击监听。
     */
    private fun bindListeners() {
        bindImageClick()
        bindCloseButton()
    }

    /**
     * 绑定关闭按钮：点击后执行关闭回调，并手动关闭弹窗。
     */
    fun bindCloseButton() {
        mContentBinding.ivClose.setOnClickListener {
            // The callback runs before dismissDialog, and a null callback still dismisses.
            onCloseListener?.invoke()
            dismissDialog()
        }
    }

    /**
     * 绑定图片点击事件：点击后执行图片点击回调，并手动关闭弹窗。
     */
    fun bindImageClick() {
        mContentBinding.ivEvent.setOnClickListener {
            onImageListener?.invoke()
            dismissDialog()
        }
    }

    /**
     * 设置并刷新图片地址。
     */
    fun setImgUrl(imgUrl: String?): CenterMainEventDialog = apply {
        this.imgUrl = imgUrl
        loadImage()
    }

    /**
     * 加载图片。
     * 捕获加载异常并打印日志。
     */
    fun loadImage() {
        try {
            // A null imgUrl is passed on to ImageLoader unchanged.
            ImageLoader.loadImage(context, imgUrl, mContentBinding.ivEvent)
        } catch (e: Exception) {
            LogUtil.log("MainEventDialog --- initView --- " + "Exception: ${e.message}")
        }
    }

    /**
     * 设置关闭按钮点击回调并重新绑定关闭监听。
     */
    fun setOnCloseListener(onCloseListener: (() -> Unit)?): CenterMainEventDialog = apply {
        this.onCloseListener = onCloseListener
        // Rebinding replaces the earlier click listener, so the new callback takes effect on the
        // next tap.
        bindCloseButton()
    }

    /**
     * 设置图片点击回调并重新绑定图片点击监听。
     */
    fun setOnImageListener(onImageListener: (() -> Unit)?): CenterMainEventDialog = apply {
        this.onImageListener = onImageListener
        bindImageClick()
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        private var imgUrl: String? = null
        private var onImageListener: (() -> Unit)? = null
        private var onCloseListener: (() -> Unit)? = null

        /**
         * createDialog passes imgUrl and both callbacks as they stand, all null by default. The
         * dialog's own setters can change them after build.
         */
        override fun createDialog(context: Context): BaseDialog =
            CenterMainEventDialog(
                context = context,
                imgUrl = imgUrl,
                onImageListener = onImageListener,
                onCloseListener = onCloseListener,
            )


        override fun build(): CenterMainEventDialog {
            return super.build() as CenterMainEventDialog
        }
    }
}
