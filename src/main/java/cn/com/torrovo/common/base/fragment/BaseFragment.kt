/*
 * Base fragment that runs the subclass setup hooks once its view exists. It keeps a loading dialog
 * bound to the host activity, created on the first showLoading and dropped along with the view, so
 * a recreated view gets a new dialog.
 */
package cn.com.torrovo.common.base.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import unnamed.LoadingDialog
import unnamed.LoadingView

/**
 * Fragment 基类。子类在 onCreateView 中返回自己的视图；onViewCreated 时依次调用
 * initParam、initView、initData、initListener。
 */
abstract class BaseFragment : Fragment(), LoadingView, View.OnClickListener {

    private var loadingDialog: LoadingDialog? = null

    /**
     * super.onViewCreated runs first. The hooks then see the view that onCreateView returned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initParam()
        initView()
        initData()
        initListener()
    }

    // 读取 arguments 参数
    open fun initParam() {}

    open fun initView() {}

    open fun initData() {}

    open fun initListener() {}

    override fun showLoading() {
        // A detached fragment has no activity to host the dialog, so the call does nothing.
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        // Built at most once per view lifetime, against the activity that hosts it now.
        val dialog = loadingDialog ?: LoadingDialog(activity).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    override fun hideLoading() {
        try {
            // The dialog is null when it was never shown, so this call is then a no-op.
            loadingDialog?.takeIf { it.isShowing }?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        val intent = Intent(requireContext(), cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * The result arrives in this fragment's onActivityResult with the same requestCode.
     */
    fun openActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = Intent(requireContext(), cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    // 子类以 setOnClickListener(this) 注册的点击
    override fun onClick(v: View) {}

    override fun onDestroyView() {
        hideLoading()
        // Cleared so that the next view builds a dialog for its own activity instead of keeping
        // the old one.
        loadingDialog = null
        super.onDestroyView()
    }
}
