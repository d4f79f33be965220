/*
 * Runs the invitation screen: the user picks one of their accounts, the presenter fetches that
 * account's QR code and activity picture into a share card, and the card is turned into an image
 * and shared. The presenter owns the account list, current account and invite data, while this
 * activity mirrors the current account into the selector label and the card. Sharing goes through
 * the presenter's permission step. It continues in onRequestPermissionsResult only when no
 * requested permission was denied.
 */
package cn.com.selnorix.profile.activity.invitations

import android.content.pm.PackageManager
import android.graphics.Outline
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewOutlineProvider
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.popup.BottomSelectPopup
import cn.com.selnorix.common.view.share.SharePopup
import cn.com.selnorix.data.ib.InvitationsObj
import unnamed.AccountPopupAdapter
import unnamed.BitmapUtils
import unnamed.DimenUtils
import unnamed.ImageLoader
import unnamed.ImageOptions
import unnamed.InvitationsBinding
import unnamed.InvitationsView
import unnamed.PreferenceHelper
import unnamed.SimpleTextWatcher
import unnamed.SpUtils
import unnamed.ToastUtils

class InvitationsActivity : BaseFrameActivity<InvitationsPresenter, InvitationsModel>(), InvitationsView {

    /**
     * Writes the trimmed text to SpUtils under shareTitle after every edit, so the stored value
     * follows each keystroke.
     */
    class ShareTitleWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            SpUtils.put("shareTitle", s.toString().trim())
        }
    }

    var shareTitleWatcher: SimpleTextWatcher? = null

    override fun initParam() {
        super.initParam()
        shareTitleWatcher = ShareTitleWatcher()
    }

    /**
     * Inflated on first access, which happens in onCreate through setContentView.
     */
    val binding by lazy { InvitationsBinding.inflate(layoutInflater) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    val accountAdapter by lazy { AccountPopupAdapter(null, false) }
    /**
     * The popup and share dialog are built lazily on first use and then reused for later opens.
     */
    val accountPopup by lazy { BottomSelectPopup.create(this, getString(R.string.select_an_account), accountAdapter) }
    val sharePopup by lazy { SharePopup(this, 4102, false) }
    override fun initView() {
        super.initView()
        binding.layoutTitle.tvTitle.text = getString(R.string.invite)
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.tvShare.setOnClickListener(this)

        // Clips the share card to a rectangle with 10dp rounded corners, recomputed from the
        // view's current size each time the outline is requested.
        binding.layoutShare.clShare.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, DimenUtils.dp2px(context, 10).toFloat())
            }
        }
        binding.layoutShare.clShare.clipToOutline = true
        binding.layoutShare.ivShareBg.setImageResource(R.drawable.background_share_ib)
        mPresenter.getAccountList()
    }

    override fun showCurrentAccount() {
        binding.viewSelectAccount.visibility = View.VISIBLE
        binding.viewSelectAccount.setOnClickListener(this)
        binding.tvAccount.text = mPresenter.currentAccount.orEmpty()
        binding.layoutShare.tvAccountNo.text = getString(R.string.account_no) + ": " + mPresenter.currentAccount
    }

    fun showAccountList() {
        val accountList = mPresenter.accountList
        // With no accounts the popup is never shown and only a toast appears.
        if (accountList.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.no_account_list))
            return
        }
        accountAdapter.setData(accountList)
        accountAdapter.selectedAccount = mPresenter.currentAccount.orEmpty()
        accountAdapter.notifyDataSetChanged()
        accountPopup?.adapter = accountAdapter
        accountPopup?.show()
        // The click listener is set again on every open. A tap applies the chosen row and closes
        // the popup.
        accountAdapter.setOnItemClickListener { _, _, position ->
            kotlin.run { selectAccount(position) }
            accountPopup?.dismiss()
        }
    }

    override fun selectAccount(position: Int?) {
        val accountList = mPresenter.accountList
        // A null position falls back to the first row, and an index outside the list returns
        // without changing anything.
        val item = accountList?.getOrNull(position ?: 0) ?: return
        mPresenter.currentAccount = item.acountCd
        binding.tvAccount.text = mPresenter.currentAccount.orEmpty()
        binding.layoutShare.tvAccountNo.text = getString(R.string.account_no) + ": " + mPresenter.currentAccount
        // After the current account changes, a new QR code request is sent for it, and the choice
        // is stored under invitation_last_select_account.
        mPresenter.queryInvitationsQRCode()
        PreferenceHelper.put("invitation_last_select_account", mPresenter.currentAccount)
    }

    override fun showInvitationsData(bean: InvitationsObj?) {
        bean ?: return
        // The default invite image is used both while the QR code loads and when loading fails.
        ImageLoader.loadWithOption(
            this, bean.qrcodeUrl, binding.layoutShare.ivQrCode,
            ImageOptions().placeholder(R.drawable.icon_invite_default_code).error(R.drawable.icon_invite_default_code)
        )
        val listActivityPic = bean.listActivityPic
        // Without activity pictures the background set in initView stays. Otherwise the first
        // picture replaces it.
        if (listActivityPic.isNullOrEmpty()) return
        ImageLoader.load(this, listActivityPic.getOrNull(0), binding.layoutShare.ivShareBg)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.ivLeft -> finish()
            R.id.viewSelectAccount -> showAccountList()
            R.id.tvShare -> {
                val acc = mPresenter.currentAccount
                // Sharing needs a non-blank current account before any permission request starts.
                if (acc.isNullOrBlank()) {
                    ToastUtils.show(getString(R.string.please_select_an_account_to_share))
                } else {
                    mPresenter.initPermission()
                }
            }
        }
    }

    override fun shareInvitation() {
        // The share card view is turned into a bitmap and sent with the account, the invite code
        // and the referee URL, which is null when no invite data has loaded.
        val bitmap = BitmapUtils.capture(binding.layoutShare.clShare)
        sharePopup.share(
            bitmap = bitmap,
            accountName = mPresenter.currentAccount,
            inviteCode = mPresenter.inviteCode,
            inviteUrl = mPresenter.inviteData?.refereeUrl
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 85 is handled here. Any denied result shows a settings toast and
        // stops. An empty grantResults array passes the loop, so sharing still runs.
        if (requestCode == 85) {
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.show(getString(R.string.please_give_us_settings))
                    return
                }
            }
            shareInvitation()
        }
    }
}
