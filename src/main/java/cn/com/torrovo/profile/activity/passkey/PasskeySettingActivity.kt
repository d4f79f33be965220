/*
 * Manages the passkey settings screen: it loads the user's passkeys, shows them in a list, and
 * lets the user rename, delete or add one. Data comes back through three LiveData streams on the
 * view model. Those callbacks swap between two lazily inflated views: a learn-more panel when
 * there are no passkeys, and a list when there are some. Adding a passkey takes several steps. A
 * local check from the repository runs first, then a server check of limits, then a check that 2FA
 * is on, and only then does the verification page open. Changes to the list trigger a fresh fetch
 * and an EventBus notice for the security page.
 */
package cn.com.torrovo.profile.activity.passkey

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.common.view.system.LinkSpanTextView
import cn.com.torrovo.data.account.CheckPassKeyAnd2fa
import cn.com.torrovo.data.account.PasskeyBean
import cn.com.torrovo.data.account.PasskeyBeanList
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.profile.activity.passkey.viewmodel.PasskeySettingViewModel
import cn.com.torrovo.profile.activity.twoFactorAuth.activity.TFABindActivity
import cn.com.torrovo.widget.dialog.BottomActionDialog
import cn.com.torrovo.widget.dialog.BottomInputDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.launch
import unnamed.FeatureFlags
import unnamed.LearnMoreBinding
import unnamed.PasskeyListAdapter
import unnamed.PasskeyListBinding
import unnamed.PasskeyRepository
import unnamed.PasskeySettingBinding
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.onClick
import unnamed.setOnItemChildClickNoRepeat
import org.greenrobot.eventbus.EventBus

class PasskeySettingActivity : BaseMvvmActivity<PasskeySettingBinding, PasskeySettingViewModel>() {
    private val limit = 10

    /**
     * Built on first use with this activity. It is only needed when the add button calls
     * checkPasskeyAuth.
     */
    private val passkeyRepository by lazy { PasskeyRepository(this) }

    /**
     * One adapter instance is shared by setupPasskeyList, which attaches it once, and
     * showPasskeyList, which replaces its data on every refresh.
     */
    val passkeyListAdapter by lazy { PasskeyListAdapter() }

    // 记录检查结果（是否可以继续创建passkey以及是否开启了2fa）
    private var checkResult : CheckPassKeyAnd2fa.Obj? = null
    
    /**
     * These four stay null until their ViewStub is inflated. That null check is how showEmptyState
     * and showPasskeyList decide whether to inflate or just toggle visibility.
     */
    private var learnMoreView: View? = null
    private var passkeyListView: View? = null
    private var learnMoreBinding: LearnMoreBinding? = null
    private var passkeyListBinding: PasskeyListBinding? = null

    /**
     * Opting in to the event bus lets onMsgEvent below receive string tags posted by other
     * screens.
     */
    override fun isEventBusEnabled() : Boolean{
        return true
    }

    override fun initView() {
        // 初始化标题
        binding.titleBar.setTitle(getString(R.string.passkey))
            .setEndIconDrawable(getDrawable(ThemeUtils.getAttrColor(this, R.attr.icon1Faq)))
            .setEndIconClickListener{ onHelpIconClick() }

        // The screen starts on the learn-more panel until the first list response arrives with
        // entries.
        showEmptyState()
    }

    override fun initData2() {
        super.initData2()
        requestPasskeyList()
    }

    override fun onMsgEvent(eventTag: String) {
        super.onMsgEvent(eventTag)
        // Only the passkey result tag is handled here. Any other tag reaches just the super call.
        when(eventTag){
            "notice_passkey_result" -> {
                // 更新列表
                requestPasskeyList()
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()

        // 监听 passkey 列表数据变化
        viewModel.liveDataPasskeyList.observe(this) {
            onPasskeyListChanged(it)
        }

        // 监听删除 或 重命名 passkey 结果
        viewModel.liveDataPasskeyRemoveOrRename.observe(this) {
            onRemoveOrRenameResult(it)
        }

        // 监听 passkey 和 2fa信息
        viewModel.liveDataCheckPassKeyAnd2fa.observe(this) {
            onCheckResult(it)
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()

        // 添加passkey按钮
        binding.addPasskeyButton.onClick{
            // The check runs in a coroutine, so this callback fires later, on the lifecycle scope,
            // and only if the activity is still alive.
            checkPasskeyAuth { canCreate ->
                onPasskeyCheckResult(canCreate)
            }
        }
    }

    private fun onPasskeyCheckResult(canCreate: Boolean) {
        if (canCreate){
            checkPasskeyAndTwoFactor()
        }else {
            showAlreadyHasPasskeyDialog()
        }
    }

    /**
     * 查询passkey 和 2fa 绑定状态
     */
    fun checkPasskeyAndTwoFactor(){
        viewModel.checkPasskeyAnd2faApi()
    }

    private fun showAlreadyHasPasskeyDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.your_device_currently_a_passkey))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .build().showDialog()
    }

    /**
     * 显示没有passkey的学习更多
     */
    fun showEmptyState() {
        if (learnMoreView == null) {
            // A ViewStub can be inflated only once, so the null check guards this. On later calls
            // the else branch only changes visibility. The first inflation leaves passkeyListView
            // as it is.
            learnMoreView = binding.emptyStub.inflate()
            learnMoreBinding = learnMoreView?.let { LearnMoreBinding.bind(it) }
            learnMoreBinding?.apply {
                LinkSpanTextView.setLinkSpan(learnMoreTv, getString(R.string.learn_more_about_passkeys),0,true,false) {
                    onLearnMoreClick()
                }
            }
        } else {
            learnMoreView?.visibility = View.VISIBLE
            passkeyListView?.visibility = View.GONE
        }
    }

    /**
     * 点击 learn more about passkeys
     */
    private fun onLearnMoreClick() {
        openLearnMorePage()
    }

    /**
     * 获取passkey列表
     */
    fun requestPasskeyList() {
         viewModel.getPasskeyListApi()
    }

    /**
     * passkey 列表数据变化：为空显示学习更多，否则展示列表
     */
    private fun onPasskeyListChanged(passkeyBeanList: PasskeyBeanList) {
        // An empty list shows the learn-more panel. A null obj skips both branches, so the screen
        // stays as it was.
        if (passkeyBeanList.obj?.isEmpty() == true) {
            showEmptyState()
            return
        }
        passkeyBeanList.obj?.let { showPasskeyList(it) }
    }

    /**
     * 展示passkey列表
     */
    fun showPasskeyList(passkeyList : ArrayList<PasskeyBean>) {
        if (passkeyListView == null) {
            passkeyListView = binding.listStub.inflate()
            passkeyListBinding = passkeyListView?.let { PasskeyListBinding.bind(it) }
            setupPasskeyList()
        } else {
            passkeyListView?.visibility = View.VISIBLE
        }
        // Runs after the first inflation and on every later refresh. The learn-more view is hidden
        // last, and that step does nothing if it was never inflated.
        passkeyListAdapter.setList(passkeyList)
        learnMoreView?.visibility = View.GONE
    }

    private fun setupPasskeyList() {
        passkeyListBinding?.apply {
            recyclerView.layoutManager = WrapContentLinearLayoutManager(this@PasskeySettingActivity)
            recyclerView.adapter = passkeyListAdapter

            // 删除 / 编辑 passkey 事件
            passkeyListAdapter.setOnItemChildClickNoRepeat{ adapter,view,position ->
                val passRemoveBean = passkeyListAdapter.data.getOrNull(position)
                // getOrNull drops a click whose position no longer exists in the data, for example
                // after a refresh has shortened the list.
                if (passRemoveBean == null) return@setOnItemChildClickNoRepeat

                when(view.id){
                    R.id.deleteIv -> {
                        // 删除
                        showRemoveConfirmDialog(passRemoveBean)
                    }
                    R.id.editIv -> {
                        // 编辑
                        showRenameDialog(passRemoveBean)
                    }
                }
            }

        }
    }

    /**
     * 点击帮助图标
     */
    private fun onHelpIconClick() {
        openLearnMorePage()
    }

    /**
     * 跳转到 learn more about passkeys 页面
     */
    private fun openLearnMorePage() {
        NewHtmlActivity.startPage(this,FeatureFlags.VFSC_WHAT_IS_A_PASSKEY_ON_METATRADER_4.url)
    }

    /**
     * 重命名 passkey弹窗
     */
    fun showRenameDialog(passkeyBean: PasskeyBean){
        BottomInputDialog.BottomInputDialogBuilder(this)
            .setTitle(getString(R.string.rename_passkey)) // 标题
            .setDefaultText(passkeyBean.displayName) // 默认值
            .setMaxLength(40)// 最大长度
            .setSingleButton(false)
            .setEndText(getString(R.string.save)) // 确定按钮
            .setOnEndListener{ dialog, text ->
                val clearContentStr = text.toString().trim()
                // Blank input returns without dismissing, so the dialog stays open. For example, "
                // " trims to "", and nothing is sent.
                if (TextUtils.isEmpty(clearContentStr)) return@setOnEndListener
                viewModel.passkeyRenameApi(passkeyBean,clearContentStr)
                dialog.dismissDialog()
            }
            .setAutoOpenSoftInput(true)
            .build().showDialog()
    }

    /**
     * 返回check结果
     */
    private fun onCheckResult(checkPassKeyAnd2fa: CheckPassKeyAnd2fa.Obj) {
        // Stored before ensureTwoFactorBound reads it and before it goes into the bundle.
        // Assigning it later would leave those two reading the previous check.
        checkResult = checkPassKeyAnd2fa
        // The checks run in order: the account limit first, then whether this device already has a
        // passkey, and only then 2FA. The first match stops the flow.
        if (checkPassKeyAnd2fa.overLimitUser == true){    // 每次添加设备，请检查是否已达到限制
            ToastUtils.showToast(getString(R.string.you_have_reached_the_please_new_one))
        } else {
            if (checkPassKeyAnd2fa.currentDeviceHasSet == true) {    // 【当前设备】已经创建passkey
                showDeviceLimitDialog()
            } else {
                /**
                 *  判断是否已开启2FA
                 *  1.未开启 -> 跳转2FA
                 *  2.已开启 -> 进入认证页面
                 */
                if (ensureTwoFactorBound()) {
                    // 已开启2FA，进入认证页面
                    val bundle = Bundle().apply {
                        // The receiving activity has to read the same key, "param_passkey_check",
                        // to get the check result.
                        putSerializable("param_passkey_check", checkResult)
                    }
                    startActivityDelayed(
                        PasskeyAuthVerificationActivity::class.java,
                        bundle
                    )
                }
            }
        }
    }

    fun showDeviceLimitDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
            .setContent(getString(R.string.users_can_only_device_once))
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.ok))
            .build().showDialog()
    }

    /**
     * 删除或重命名成功
     */
    private fun onRemoveOrRenameResult(tag: String) {
        // The list is refreshed for both delete and rename. Only the "delete_passkey" tag shows a
        // toast, so any other tag is handled silently as a rename.
        requestPasskeyList()

        if (tag == "delete_passkey") {
            ToastUtils.showToast(getString(R.string.remove_passkey_success))
        }

        // 安全中心重新拉取信息
        EventBus.getDefault().post("notice_security_refresh")
    }

    /**
     * 检查是否开的2FA
     */
    fun ensureTwoFactorBound(): Boolean {
        // Both a null checkResult and a twoFactorUser that is null or false count as not bound. In
        // that case the 2FA binding page opens with "setting", and false is returned so the caller
        // does not also open the verification page.
        return if (checkResult?.twoFactorUser == true) {
            true
        } else {
            TFABindActivity.launch(this, "setting")
            false
        }
    }

    fun showRemoveConfirmDialog(passkeyBean: PasskeyBean) {
        BottomActionDialog.Builder(this)
            .setTitle(getString(R.string.remove_passkey))
            .setContent(getString(R.string.do_you_want_to_this_passkey))
            .setHighlightContent(passkeyBean.displayName) // 当前显示的passkey名字
            .setSingleButton(true)
            .setSingleButtonText(getString(R.string.delete))
            .setSingleButtonListener {
                // The dialog supplies the clicked button as the lambda argument, and it is passed
                // on together with the passkey to delete.
                removePasskey(passkeyBean,it)
            }
            .build()
            .showDialog()
    }

    private fun removePasskey(passkeyBean: PasskeyBean, it: TextView) {
        // Success is reported back through liveDataPasskeyRemoveOrRename, which is handled by
        // onRemoveOrRenameResult.
        viewModel.passkeyRemoveApi(passkeyBean)
    }

    /**
     * 检查当前设备是否可以继续创建passkey
     */
    fun checkPasskeyAuth(onResult: (Boolean) -> Unit) {
        // 在页面生命周期协程中执行检查
        lifecycleScope.launch {
            // The suspend call runs in lifecycleScope and is cancelled if the activity is
            // destroyed first. When it returns false, the already-has-passkey dialog is shown
            // instead of the server check.
            val result = passkeyRepository.canCreatePasskey()
            onResult(result)
        }
    }
}
