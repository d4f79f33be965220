/*
 * Shows the screen after a VFSC account is opened or its application is submitted; type 3 shows a
 * promotional banner instead of a welcome coupon. readIntentExtras stores the "type" extra in
 * openType, and initViews, loadData and the tvStart listener all branch on it, so it must be read
 * before they run. loadData fetches either home data, whose event images feed the banner and its
 * indicator, or a coupon ticket, which bindCoupon writes into the coupon card and the deposit tip.
 * Each request shows a loading state that both its success and error callbacks clear, and its
 * subscription is kept in disposables.
 */
package cn.com.selnorix.page.user.openAccount

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.data.account.EventsTicketData
import cn.com.selnorix.data.discover.HomeData
import cn.com.selnorix.data.discover.PromoEventData
import cn.com.selnorix.page.depositNew.DepositStep1Activity
import cn.com.selnorix.page.user.accountManager.AccountManagerActivity
import cn.com.selnorix.ui.common.activity.UseCouponsDetailsActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.ActivityOpenAccountSuccessVfscBinding
import unnamed.ApiClient
import unnamed.AppUtils
import unnamed.Disposable
import unnamed.PageChangeCallback
import unnamed.PageTransformer
import unnamed.ResponseCallback
import unnamed.RxHelper
import unnamed.ToastUtils
import unnamed.UserSession

class OpenAccountSuccessVfscActivity : BaseActivity() {
    private val binding by lazy { inflateBinding(this) }
    private fun inflateBinding(activity: OpenAccountSuccessVfscActivity): ActivityOpenAccountSuccessVfscBinding {
        return ActivityOpenAccountSuccessVfscBinding.inflate(activity.layoutInflater)
    }


    /**
     * Filled only from a successful home-data response, and cleared first on each load so repeated
     * loads do not stack old events.
     */
    private val promoEvents: ArrayList<PromoEventData> = ArrayList()
    /**
     * Holds one entry per event in the same order, so banner pages and indicator positions line up
     * with promoEvents.
     */
    private val bannerUrls: ArrayList<String> = ArrayList()
    private var coupon: EventsTicketData.Obj? = null
    /**
     * Type 3 is also used: it switches to the banner layout, loads promo events and sends tvStart
     * to the account manager.
     */
    private var openType = 1  //1 开户成功，2 提交资料

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The banner keeps cycling pages on its own, so auto play is stopped when the activity is
        // destroyed.
        binding.banner.stopAutoPlay()
    }

    override fun loadData() {
        super.loadData()
        // Every type except 3, including the default 1, requests the coupon ticket.
        if (openType != 3) {
            loadCouponTicket()
        } else {
            loadPromoEvents()
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        binding.tvAccountManager.setOnClickListener { v ->
            openActivity(AccountManagerActivity::class.java)
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        binding.banner.setOnPageChangeListener(object : PageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the selected indicator dot in step with the page the banner shows.
                binding.indicator.setSelectedIndex(position)
            }
        })

        //优惠券使用跳转
        binding.tvHowToUse.setOnClickListener { v ->
            openActivity(UseCouponsDetailsActivity::class.java)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        //开始使用跳转入金
        binding.tvStart.setOnClickListener { v ->
            if (openType != 3) {
                // Types other than 3 continue to the deposit flow; type 3 returns to the account
                // manager.
                openActivity(DepositStep1Activity::class.java)
            } else {
                openActivity(AccountManagerActivity::class.java)
            }
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
        // Falls back to 1 only when there are no extras. If extras exist without a "type" key,
        // Bundle.getInt gives 0, which behaves like type 1 except that the title and content use
        // the submission wording.
        openType = intent?.extras?.getInt("type") ?: 1
    }


    override fun initViews() {
        super.initViews()
        // Assigning flags replaces every paint flag, including anti-aliasing, which is why the
        // next line turns anti-aliasing back on.
        binding.tvHowToUse.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.tvHowToUse.paint.isAntiAlias = true
        binding.banner.setPageTransformer(PageTransformer())
        binding.banner.setBannerStyle(6)
        if (openType == 3){
            binding.tvStart.text = getString(R.string.get_started)
            // INVISIBLE, unlike GONE, hides the link but keeps its space in the layout.
            binding.tvAccountManager.visibility = View.INVISIBLE
            binding.layoutBannerContainer.visibility = View.VISIBLE
        }else{
            binding.layoutCouponContainer.visibility = View.VISIBLE
            binding.layoutBannerContainer.visibility = View.GONE
        }
        binding.tvHowToUse.text = "${getString(R.string.how_to_use_this_coupon)}?"
        // Only type 1 gets the congratulations texts; types 2 and 3 get the submission wording,
        // and only type 2 shows the deposit tip.
        binding.tvTitle.text = if (openType == 1) getString(R.string.congratulations) else getString(R.string.successful_submission)
        binding.tvContent.text = if (openType == 1) getString(R.string.you_have_opened_vantage_successfully) else getString(R.string.your_live_account_application_it_be_approved)
        binding.tvDepositTip.visibility = if (openType == 2) View.VISIBLE else View.GONE
    }

    private fun loadPromoEvents() {//请求活动轮播图
        showLoading()
        val params: MutableMap<String, Any> = HashMap()
        // Session fields are sent only for a logged-in user, while the time zone is sent either
        // way.
        if (UserSession.isLoggedIn()) {
            params["token"] = UserSession.token()
            params["login"] = UserSession.login()
            params["serverId"] = UserSession.serverId()
        }
        params["timeZone"] = AppUtils.timeZone() // 时区
        RxHelper.subscribe(ApiClient.get()!!.homeData(params),object : ResponseCallback() {
            override fun onSubscribe(te: Disposable) {
                disposables.add(te)
            }

            override fun onSuccess(bean: Any?) {
                onHomeDataLoaded(bean as HomeData?)
            }

            private fun onHomeDataLoaded(bean: HomeData?) {
                hideLoading()
                // Any other result code, or a null body, shows msgInfo as a toast and leaves the
                // banner as it was.
                if (bean?.resultCode == "00000000") {
                    promoEvents.clear()
                    bannerUrls.clear()
                    val events = bean.data?.obj?.events ?: ArrayList()
                    promoEvents.addAll(events)

                    for (index in promoEvents.indices) {
                        val panel = promoEvents.getOrNull(index)
                        // An event without an image still adds an empty entry, which keeps
                        // bannerUrls the same length as promoEvents.
                        val imgUrl = panel?.imgUrl ?: ""
                        bannerUrls.add(imgUrl)
                    }

                    //设置banner数据源
                    if (bannerUrls.size == 0) {
                        // With no events, both the banner and its dots are hidden so no empty
                        // pager appears.
                        binding.banner.visibility = View.GONE
                        binding.indicator.visibility = View.GONE
                    } else {
                        binding.banner.visibility = View.VISIBLE
                        binding.banner.setImages(bannerUrls)

                        binding.indicator.visibility = View.VISIBLE
                        // Example: three events give three URLs, three indicator dots and pages 0
                        // to 2.
                        binding.indicator.setCount(bannerUrls.size)
                        binding.banner.start()
                    }

                } else {
                    ToastUtils.show(bean?.msgInfo)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                e.printStackTrace()
                // Loading is also cleared on failure so the screen does not stay blocked.
                hideLoading()
            }
        })
    }

    private fun loadCouponTicket() {
        showLoading()
        val params: MutableMap<String, Any> = HashMap()
        if (UserSession.isLoggedIn()) {
            // Without a logged-in user, the ticket is requested with no userId.
            params["userId"] = UserSession.userId()
        }

        RxHelper.subscribe(ApiClient.get()!!.eventsTicket(params),object : ResponseCallback() {
            override fun onSubscribe(te: Disposable) {
                disposables.add(te)
            }

            override fun onSuccess(bean: Any?) {
                onTicketLoaded(bean as EventsTicketData?)
            }

            private fun onTicketLoaded(data: EventsTicketData?) {
                hideLoading()
                // This endpoint uses a different success code from home data. On any other code,
                // only the loading state is cleared and the coupon card keeps its layout defaults.
                if (data?.resultCode == "V00000") {
                    val obj = data.data?.obj
                    setCoupon(obj)
                    bindCoupon(obj)
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                e?.printStackTrace()
                hideLoading()
            }
        })
    }

    private fun bindCoupon(obj: EventsTicketData.Obj?) {
        // Example: couponType "4" shows the credit voucher label, while null or any unlisted value
        // falls back to the discount coupon label. Further down, only an aimUser of 1 shows all
        // users, and a missing amount, name or remainDays becomes empty text.
        binding.layoutCoupon.tvCouponType.text = when(obj?.couponType) {
            "3" -> {
                getString(R.string.balance_voucher)
            }
            "4" -> {
                getString(R.string.credit_voucher)
            }
            "5" -> {
                getString(R.string.trade_loss_voucher)
            }
            else -> {
                getString(R.string.discount_coupon2)
            }
        }
        //设置红包金额
        binding.layoutCoupon.tvAmount.text = obj?.amountDes ?: ""

        //券的名字
        binding.layoutCoupon.tvCouponName.text = obj?.couponDes ?: ""

        //适用用户
        binding.layoutCoupon.tvUserScope.text = if (obj?.aimUser == 1) getString(R.string.all_users) else getString(R.string.new_users)

        //券的到期时间
        binding.layoutCoupon.tvRemainingDays.text = getString(R.string.x_days_remaining, obj?.remainDays ?: "")
        // The tip repeats the coupon amount, but it is visible only for type 2, as set in
        // initViews.
        binding.tvDepositTip.text = getString(R.string.meanwhile_you_may_get_x_you_deposit, obj?.amountDes ?: "")
    }

    private fun setCoupon(coupon: EventsTicketData.Obj?) {
        // Keeps the last successfully loaded coupon, which is null when the response carried no
        // obj.
        this.coupon = coupon
    }
}
