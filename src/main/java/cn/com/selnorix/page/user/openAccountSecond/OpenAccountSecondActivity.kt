/*
 * Runs the employment and financial questionnaire step of opening a live account. The presenter
 * supplies the question list and a map of chosen option indices, and the adapter draws one row per
 * question. Tapping a row opens a bottom popup, and the pick is written back into that map. After
 * every change the Next state is worked out again, and Next saves through the presenter only once
 * every question has an answer. Save outcomes come back through the callback methods, which can
 * show dialogs that clear answers or save again.
 */
package cn.com.selnorix.page.user.openAccountSecond

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.selnorix.R
import cn.com.selnorix.common.base.DataEvent
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.account.EmploymentQuestionObj
import cn.com.selnorix.data.account.RealAccountCacheObj
import cn.com.selnorix.page.html.HtmlActivity
import cn.com.selnorix.page.msg.activity.customerService.CustomServiceActivity
import cn.com.selnorix.page.user.openAccountFirst.OpenAccountCacheModel
import cn.com.selnorix.page.user.openAccountFirst.OpenAccountCallback
import cn.com.selnorix.page.user.openAccountFirst.OpenAccountFirstActivity
import cn.com.selnorix.page.user.openAccountFirstSecondCIMA.OpenAccountFirstSecondActivity

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.ActivityOpenAccountSecondBinding
import unnamed.ActivityStack
import unnamed.AnalyticsTracker
import unnamed.EventBus
import unnamed.LinkInfo
import unnamed.MultiTypeAdapter
import unnamed.OptionsPopup
import unnamed.ScreenUtils
import unnamed.Subscribe
import unnamed.ThemeManager

@SuppressLint("SetTextI18n")
class OpenAccountSecondActivity : BaseFrameActivity<OpenAccountSecondPresenter, OpenAccountCacheModel>(),
    OpenAccountCallback {

    /**
     * The binding, adapter and popup are each built on first access, so the binding already exists
     * when onCreate reads binding.root.
     */
    private val bindingLazy = lazy { inflateBinding() }
    private val adapterLazy = lazy { createAdapter() }
    private val popupLazy = lazy { createOptionsPopup() }

    val binding get() = bindingLazy.value
    val adapter get() = adapterLazy.value
    val optionsPopup get() = popupLazy.value

    /**
     * Set by refreshNextState and true only when no selection holds -1; onNextClicked does nothing
     * while it is false.
     */
    private var allAnswered = false

    /**
     * Redraws the list so that restored selections show. The privacy notice text is set only when
     * supervisionType is "1", and its policy name is made tappable to open the registration
     * agreement page.
     */
    override fun showRealInfo(obj: RealAccountCacheObj?) {
        adapter.notifyDataSetChanged()
        if ("1" == obj?.supervisionType) {
            val  notice = "Example Brokerage Inc's ${getString(R.string.privacy_policy)}."
            val linkText = getString(R.string.privacy_policy)
            binding.tvOtherInfo.text = notice
            binding.tvOtherInfo.setLinkSpan(
                linkText,
                ThemeManager.Companion.getInstance().getAttrColor(this, R.attr.color_c1d1d1d_cccffffff)
            ) {
                openRegistrationAgreement()
            }
        }
        refreshNextState()
    }

    override fun showSaveRealInfoResult(code: String, message: String, url: String, index: Int, cacheObj: RealAccountCacheObj?) {
        // Only two result codes are handled here, and any other code does nothing. For V10031, OK
        // clears the answers under keys 1 and 2. For V10032, the message links to the returned
        // url, and OK sets goToNextStep and saves again.
        when(code){
            "V10031" -> GenericDialog.Builder()
                .setDetailString(message)
                .setOneButton(true)
                .setOneButtonString(getString(R.string.ok))
                .setOneButtonClick {
                    resetEmploymentSelections()
                }.show(this)
            "V10032" -> GenericDialog.Builder()
                .setDetailString(getString(R.string.we_recommend_you_and_demo_account_start))
                .setDetailLinkInfo(
                    LinkInfo(
                        getString(R.string.link_start),
                        ThemeManager.Companion.getInstance().getAttrColor(this,R.attr.color_c1d1d1d_cccffffff)
                    ) {
                        openUrl(url)
                    })
                .setOneButton(true)
                .setOneButtonString(getString(R.string.ok))
                .setOneButtonClick {
                    goToNextStepAndSave()
                }.show(this)
            else -> {

            }
        }

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id){
            R.id.ivLeftBack -> goBack()
            // Closes the whole flow: both earlier step activities are finished along with this
            // one. ivLeftBack, by contrast, goes back by only one step.
            R.id.ivBack -> {
                ActivityStack.getInstance().finishActivity(OpenAccountFirstActivity::class.java)
                ActivityStack.getInstance().finishActivity(OpenAccountFirstSecondActivity::class.java)
                finish()
            }
            R.id.ivRight -> openActivity(CustomServiceActivity::class.java)
            R.id.tvNext -> onNextClicked()
            else -> {}
        }
    }

    /**
     * Runs the callback interface's default handling first. It then posts a plain string event so
     * that its subscribers can refresh the guide.
     */
    override fun onSaveRealInfoSuccess() {
        super<OpenAccountCallback>.onSaveRealInfoSuccess()
        EventBus.getDefault().post("refresh_open_account_guide")
    }

    override fun initListener() {
        super.initListener()
        binding.tbTitle.ivBack.setOnClickListener(this)
        binding.tbTitle.ivLeftBack.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
        binding.tbTitle.ivRight.setOnClickListener(this)
        // Showing the popup dims the window to 0.2, and this restores full alpha however the popup
        // is dismissed.
        optionsPopup.setOnDismissListener {
            restoreWindowAlpha()
        }
    }

    override fun initParam() {
        super.initParam()
        // Missing extras or a missing key both give 0. goBack later forwards this value under the
        // same key.
        mPresenter.isFrom = intent?.extras?.getInt("souce_open_acount") ?: 0
    }

    override fun initView() {
        super.initView()
        binding.tbTitle.ivBack.visibility = View.VISIBLE
        binding.tbTitle.tvCenterTitle.text = getString(R.string.open_live_account)
        // The adapter receives the same selection map object the presenter holds. A change to it
        // therefore needs only notifyDataSetChanged to show.
        adapter.register(EmploymentQuestionObj::class.java, EmploymentAdapter(this, mPresenter.employmentSelected, object : EmploymentAdapter.OnItemClickListener {
            override fun onItemClick(i: Int) {
                showEmploymentOptions(i)
            }
        }))

        adapter.setData(mPresenter.dataList)
        binding.rvContent.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        binding.rvContent.setAdapter(adapter)
        mPresenter.getListData()
        trackIdentityPageView()
    }

    private fun inflateBinding() =
        ActivityOpenAccountSecondBinding.inflate(layoutInflater)

    private fun createAdapter() = MultiTypeAdapter()

    private fun createOptionsPopup() = OptionsPopup(this)

    private fun restoreWindowAlpha() {
        ScreenUtils.setBackgroundAlpha(this@OpenAccountSecondActivity, 1f)
    }

    private fun openRegistrationAgreement() {
        val bundle = Bundle()
        bundle.putInt("tradeType", 15)
        bundle.putString("title", getString(R.string.registration_agreement))
        openActivity(HtmlActivity::class.java, bundle)
    }

    private fun resetEmploymentSelections() {
        if (adapter.items.size >= 0) {
            // Puts keys 1 and 2 back to -1, the unanswered marker, so refreshNextState turns
            // allAnswered off until they are picked again.
            mPresenter.employmentSelected.put(1, -1)
            mPresenter.employmentSelected.put(2, -1)
            adapter.notifyDataSetChanged()
            refreshNextState()
        }
    }

    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun goToNextStepAndSave() {
        // goToNextStep is set to 1 before the save starts, so the presenter holds that value
        // during this second save.
        mPresenter.goToNextStep = 1
        mPresenter.saveRealInfo()
    }

    fun onNextClicked() {
        // Nothing is saved until refreshNextState has found every answer, and the click event is
        // tracked only after a save has started.
        if (!allAnswered) return
        mPresenter.saveRealInfo()
        trackIdentityNextClick()
    }

    fun refreshNextState() {
        // Any -1 makes allAnswered false and returns before the background is set. Only a map
        // without -1 reaches the orange background.
        if (mPresenter.employmentSelected.values.contains(-1)) {
            for ((index, value) in mPresenter.employmentList.withIndex()){
                val isSingleSelect = mPresenter.employmentSelected[index] == -1
                if (isSingleSelect) {
                    allAnswered = false
                    return
                }
            }
            allAnswered = false
            return
        }else{
            allAnswered = true
        }
        binding.tvNext.setBackgroundResource(if(allAnswered) R.drawable.next_orange else R.drawable.next_tint)
    }

    fun trackIdentityPageView(){
        val json = JSONObject("""{"identity_level":"ASIC"}""")
        AnalyticsTracker.track("OpenIdentityPage_View",json)
    }

    fun trackIdentityNextClick(){
        val json = JSONObject("""{
    "identity_level": "ASIC",
    "identity_step": "",
    "button_name": "ASIC-Next"
}""")
        AnalyticsTracker.track("OpenIdentityPage_Click",json)
    }

    fun showEmploymentOptions(
        position: Int
    ) {
        // Both the options and the questionId are looked up with getOrNull. An out-of-range
        // position therefore gives an empty option list and the fallback title.
        val options = mPresenter.employmentList.getOrNull(position)?.questionOptions

        // The title follows questionId, not position. For example, id 9 shows the annual income
        // title, and any unmapped id falls back to the source-of-funds title.
        val title = when(mPresenter.employmentList.getOrNull(position)?.questionId){
            6 -> getString(R.string.intended_number_of_trades)
            7 -> getString(R.string.intended_value_of_trades)
            1, 8 -> getString(R.string.employment_status)
            2, 9 -> getString(R.string.annual_income)
            3, 10 -> getString(R.string.savings_and_investments)
            4 -> getString(R.string.how_much_will_you_deposit)
            5, 11 -> getString(R.string.source_of_funds)
            12 -> getString(R.string.industry)
            157 -> getString(R.string.asic_new_question_1)
            158 -> getString(R.string.asic_new_question_2)
            159 -> getString(R.string.asic_new_question_3)
            160 -> getString(R.string.asic_new_question_4)
            else -> getString(R.string.source_of_funds)
        }

        // The current selection, or -1 when there is none, is passed in. A pick stores its option
        // index under the same position key, then refreshes the list and the Next state.
        optionsPopup
            .setData(options ?: mutableListOf(), mPresenter.employmentSelected[position]?:-1 , title)
            .setOnOptionSelectedListener(object : OptionsPopup.OnOptionSelectedListener{
                override fun onSelected(i: Int) {
                    mPresenter.employmentSelected[position] = i
                    adapter.notifyDataSetChanged()
                    refreshNextState()
                }

            })
            .showAtLocation(binding.main, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        ScreenUtils.setBackgroundAlpha(this, 0.2f)
    }

    fun goBack() {
        // After finishing, this opens the earlier step screen with the source value forwarded and
        // needFreshStyle false, unless the stack already reports that screen as current.
        finish()
        if(ActivityStack.getInstance().currentActivity() !is OpenAccountFirstSecondActivity){
            val bundle = Bundle()
            bundle.putInt("souce_open_acount",mPresenter.isFrom)
            bundle.putBoolean("needFreshStyle",false)
            openActivity(OpenAccountFirstSecondActivity::class.java,bundle)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // The hardware back key takes the same route as the toolbar's left arrow and consumes
            // the event.
            KeyEvent.KEYCODE_BACK -> {
                goBack()
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Registered here and unregistered in onDestroy, so that the subscriber method below
        // receives events only while the activity is alive.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: DataEvent) {

    }


}
