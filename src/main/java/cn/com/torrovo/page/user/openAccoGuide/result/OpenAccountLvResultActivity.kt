/*
 * Shows the result page after an account-opening step. It reads the step number from the intent
 * extras, asks the presenter for the audit status, and exposes showAccountStatus, showTicket and
 * showBanner through OpenAccountResultView so the screen can be filled in. Every view is reached
 * through a lazily inflated view binding. What the next and link buttons do depends on comparing
 * their displayed text with string resources, so the presenter's texts decide the behaviour.
 */
package cn.com.torrovo.page.user.openAccoGuide.result

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.data.enums.EnumAccountType
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.page.user.sumsub.SumSubJumpHelper
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import unnamed.ActivityOpenAccountLvResultBinding
import unnamed.AnalyticsTracker
import unnamed.ImageLoader
import unnamed.NavigationTarget
import unnamed.OpenAccountResultView
import unnamed.SimpleBannerPageChangeListener
import unnamed.UrlConfig
import com.bumptech.glide.request.RequestOptions
import unnamed.ifNull
import unnamed.ViewClickUtils

class OpenAccountLvResultActivity : BaseFrameActivity<OpenAccountResultPresenter,OpenAccountResultModel>(), OpenAccountResultView {
    /**
     * The binding is inflated the first time getBinding is called. onCreate calls it before
     * setContentView, so every later call returns that same instance.
     */
    private val bindingDelegate = lazy {
        ActivityOpenAccountLvResultBinding.inflate(layoutInflater)
    }

    fun getBinding(): ActivityOpenAccountLvResultBinding = bindingDelegate.value

    override fun showTicket() {
        getBinding().clTicket.visibility=View.VISIBLE
        //抵用券背景部分
        val ticketData = presenter.getTicketData()
        getBinding().layoutTicket.tvTicketStatus.visibility = View.INVISIBLE

        // Coupon types "1" and "6" share the deposit label, and a null or unknown type falls back
        // to the generic voucher label.
        getBinding().layoutTicket.tvTicketName.text = when(ticketData?.couponType){
            "1",
            "6"-> getString(R.string.deposit_coupon)
            "3"-> getString(R.string.cash_voucher)//提现券
            "4"-> getString(R.string.credit_voucher)//信用分
            "5"-> getString(R.string.trade_loss_voucher)// 交易补贴券
            "7"-> getString(R.string.cfd_voucher)// 合约券
            else -> getString(R.string.voucher)
        }
        getBinding().layoutTicket.tvTicketAmount.setText(ticketData?.amountDes ?: "")
        getBinding().layoutTicket.tvTicketDesc.setText(ticketData?.couponDes ?: "")
        // Only an aimUser of 1 shows "all users"; any other value, including null, shows "new
        // users".
        getBinding().layoutTicket.tvTicketUser.setText(if(ticketData?.aimUser == 1) getString(R.string.all_users) else getString(R.string.new_users))
        getBinding().layoutTicket.tvTicketRemainDays.setText(getString(R.string.x_days_remaining,(ticketData?.remainDays.ifNull()).toString()))
        // Three days or fewer turns the remaining-days text to ce35728. For example, 2 is
        // highlighted, while 4 keeps the default colour.
        if (ticketData?.remainDays.ifNull() <= 3){
            getBinding().layoutTicket.tvTicketRemainDays.setTextColor(ContextCompat.getColor(activityContext,R.color.ce35728))
        }
    }

    override fun showBanner() {
        getBinding().clBanner.visibility = View.VISIBLE

        // Each adsense entry adds one URL, and a missing entry or image gives "". This keeps page
        // positions aligned with the adsenseContents indexes that the banner click listener uses.
        val listImgUrl = ArrayList<String>()
        val adsenseContents = presenter.getTicketData()?.adsenseContents
        adsenseContents?.let {
            it.indices.forEach { position ->
                val appJumpDefModel = it.getOrNull(position)
                listImgUrl.add(appJumpDefModel?.imgUrl ?: "")
            }
        }

        getBinding().banner.setDatas(listImgUrl)
        getBinding().indicator.setCount(listImgUrl.size)
        getBinding().banner.start()
    }

    override fun showAccountStatus() {
        // On step "1" with a NO_PASS account, control passes to the SumSub check with "2" and the
        // activity finishes in its callback. The rest of the layout, including hideLoading, is
        // skipped.
        if ("1" == presenter.getStepNum()) {
            if (presenter.getAccountType() == EnumAccountType.NO_PASS) {
                SumSubJumpHelper.checkAndJump(this, "2") { finish() }
                return
            }
        }

        // The coupon tip appears for every account type except NO_PASS.
        getBinding().tvCouponTip.visibility = if (presenter.getAccountType() != EnumAccountType.NO_PASS) View.VISIBLE else View.GONE
        getBinding().layoutPermission.root.visibility = View.VISIBLE

        hideLoading()

        // Each button is hidden when the presenter gives it empty text.
        getBinding().tvLink.visibility = if (!TextUtils.isEmpty(presenter.getLinkStr())) View.VISIBLE else View.GONE
        getBinding().tvNext.visibility = if (!TextUtils.isEmpty(presenter.getNextStr())) View.VISIBLE else View.GONE

        getBinding().layoutPermission.tvPermissionTitle.text = presenter.getPermissionTitle()
        getBinding().layoutPermission.tvPermissionContent.text = presenter.getPermissionContent()

        getBinding().tvNext.text = presenter.getNextStr()
        getBinding().tvLink.text = presenter.getLinkStr()

        // TRADE passes view, deposit and trade. ONLY_READ passes view and deposit. Every other
        // type passes nothing. In each case, the first item that is not passed shows its hint, and
        // in the fallback case the three items before withdraw all show hints.
        when (presenter.getAccountType()) {
            EnumAccountType.TRADE -> {
                getBinding().layoutPermission.itemViewAccount.setPass(true)
                getBinding().layoutPermission.itemDeposit.setPass(true)
                getBinding().layoutPermission.itemTrade.setPass(true)
                getBinding().layoutPermission.itemWithdraw.setPass(false).setHintVisible(true)
            }

            EnumAccountType.ONLY_READ -> {
                getBinding().layoutPermission.itemViewAccount.setPass(true)
                getBinding().layoutPermission.itemDeposit.setPass(true)
                getBinding().layoutPermission.itemTrade.setPass(false).setHintVisible(true)
                getBinding().layoutPermission.itemWithdraw.setPass(false)
            }

            else -> {
                getBinding().layoutPermission.itemViewAccount.setPass(false).setHintVisible(true)
                getBinding().layoutPermission.itemDeposit.setPass(false).setHintVisible(true)
                getBinding().layoutPermission.itemTrade.setPass(false).setHintVisible(true)
                getBinding().layoutPermission.itemWithdraw.setPass(false)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getBinding().root)
    }

    override fun initParam() {
        super.initParam()
        // A missing extra becomes "", which matches none of the step checks.
        presenter.setStepNum(intent?.extras?.getString("num_step_open_account") ?: "")

        // Step "-1" closes the screen at once.
        if ("-1" == presenter.getStepNum()){
            finish()
        }
    }

    override fun initData() {
        super.initData()
        presenter.getAuditStatus()
    }

    override fun initListener() {
        super.initListener()
        getBinding().ivClose.setOnClickListener {
            finish()
        }

        getBinding().banner.addOnPageChangeListener(object : SimpleBannerPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                getBinding().indicator.updateSelected(position)
            }
        })

        // The action depends on the button's current text: deposit_preparation opens the deposit
        // page, use_demo_account opens MainActivity and finishes, and any other text does nothing.
        getBinding().tvNext.setOnClickListener {
            //第一步跳转
            if (getString(R.string.deposit_preparation)==getBinding().tvNext.text.toString()){
                // 初始登录展示 点击定金准备 动作统计
                NewHtmlActivity.startPage(
                    this,
                    UrlConfig.getDepositUrl()
                )
                // The click tracking codes are 100 for deposit, 101 for ID verification and 102
                // for the demo account.
                presenter.sensorsTrackClick(100)
            }else if (getString(R.string.use_demo_account)==getBinding().tvNext.text.toString()){
                openActivity(MainActivity::class.java)
                presenter.sensorsTrackClick(102)
                finish()
            }
        }

        // Analytics, click tracking and finish run only inside the SumSub callback, so nothing is
        // recorded unless that callback fires.
        getBinding().tvLink.setOnClickListener {
            if (getString(R.string.complete_id_verification) ==  getBinding().tvLink.text.toString()){
                //sumsub 在线验证
                SumSubJumpHelper.checkAndJump(this, "2") {
                    AnalyticsTracker.logEvent("register_live_lvl2_button_click", hashMapOf("Position" to "Lvl1-complete"))
                    presenter.sensorsTrackClick(101)
                    finish()
                }
            }
        }

        // The page position indexes adsenseContents directly, and getOrNull passes null when the
        // index is out of range.
        getBinding().banner.setOnBannerListener { data, position ->
            ViewClickUtils.noRepeat {
                NavigationTarget.openJumpPage(
                    VauApplication.context,
                    presenter.getTicketData()?.adsenseContents?.getOrNull(position)?.appJumpDefModel
                )
            }
        }
    }

    override fun initView() {
        super.initView()

        getBinding().tvCouponTip.text = getString(R.string.this_coupon_has_been_issued_to_you) + getString(R.string.kindly_tap_on_the_review)
        getBinding().tvMorePromotions.text = getString(R.string.view_more_exclusive_promotions) + "!"

        // showAccountStatus also sets this visibility from the link text, so whichever of the two
        // runs last decides it.
        getBinding().tvLink.visibility = if ("3" == presenter.getStepNum()) View.GONE else View.VISIBLE

        // The adapter starts with an empty list, and showBanner supplies the URLs. Both loading
        // and errors show shape_placeholder, pages scroll after 1500 ms, and the banner is tied to
        // this activity's lifecycle.
        getBinding().banner.setAdapter(object : BannerImageAdapter<String?>(emptyList()) {
            override fun onBindView(holder: BannerImageHolder?, data: String?, position: Int, size: Int) {
                //图片加载自己实现
                ImageLoader.loadImage(this@OpenAccountLvResultActivity, data, holder?.imageView, RequestOptions().placeholder(R.drawable.shape_placeholder).error(R.drawable.shape_placeholder))
            }
        }).setScrollTime(1500).addBannerLifecycleObserver(this) //添加生命周期观察者
    }
}
