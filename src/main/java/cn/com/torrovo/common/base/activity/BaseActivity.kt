/*
 * Base activity that registers itself with ActivityStack for its lifetime and runs the subclass
 * setup hooks in a fixed order after creation. It also keeps one loading dialog per activity for
 * the LoadingView calls, which the base classes invoke on presenter request flows.
 */
package cn.com.torrovo.common.base.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import unnamed.ActivityStack
import unnamed.LoadingDialog
import unnamed.LoadingView

/**
 * 页面基类。子类在 onCreate 中设置内容视图；onPostCreate 时依次调用
 * initParam、initView、initData、initListener。
 */
abstract class BaseActivity : AppCompatActivity(), LoadingView, View.OnClickListener {

    val activityContext: Context get() = this

    /**
     * Created on first use. That can be the hideLoading call from onDestroy even when nothing was
     * ever shown.
     */
    private val loadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy, so stack membership spans the activity's
        // lifetime.
        ActivityStack.getInstance().addActivity(this)
        initStatusBar()
    }

    // 状态栏样式
    open fun initStatusBar() {}

    // 子类以 setOnClickListener(this) 注册的点击
    override fun onClick(v: View) {}

    /**
     * onPostCreate runs after onCreate and onStart, so the content view that the subclass set in
     * onCreate already exists when initView looks up its views.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initParam()
        initView()
        initData()
        initListener()
    }

    // 读取 intent 参数
    open fun initParam() {}

    open fun initView() {}

    open fun initData() {}

    open fun initListener() {}

    override fun showLoading() {
        // A finishing or destroyed activity can no longer host the dialog's window.
        if (isFinishing || isDestroyed || loadingDialog.isShowing) return
        loadingDialog.show()
    }

    /**
     * Dismiss errors are printed and dropped, so a hide during teardown cannot abort onDestroy.
     */
    override fun hideLoading() {
        try {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openActivity(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        // Dismissed while the activity's window still exists, before the stack entry is removed.
        hideLoading()
        ActivityStack.getInstance().removeActivity(this)
        super.onDestroy()
    }
}
