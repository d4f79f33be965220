/*
 * Runs the employment-question step of account opening. The presenter supplies the questions in
 * employmentList, and each row opens a bottom list dialog of options. Each pick is stored in
 * presenter.employmentSelected, keyed by question id, with -1 meaning no option is chosen. Next
 * only saves through the presenter once updateNextButtonState allows it. The presenter reports
 * results through showResultDialog, and both back paths send the user to
 * OpenAccountFirstSecondActivity with the same source and reset flags.
 */
package cn.com.torrovo.page.user.openAccountSecond

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.base.activity.BaseFrameActivity
import cn.com.torrovo.common.view.system.setLinkSpan
import cn.com.torrovo.data.account.QuestionOption
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.page.html.HtmlActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstActivity
import cn.com.torrovo.page.user.asicOpenAccount.activity.OpenAccountFirstSecondActivity
import cn.com.torrovo.page.user.openAccountFirst.OpenAccountCacheModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import cn.com.torrovo.widget.dialog.base.BottomListDialog

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import unnamed.ActivityStack
import unnamed.DialogCenterActionBinding
import unnamed.EmploymentAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.OpenAccountView
import unnamed.OptionAdapter
import unnamed.OpenAccountSecondBinding
import unnamed.SensorsTracker
import unnamed.ThemeUtils
import unnamed.ifNull
import unnamed.toIntSafe

@SuppressLint("SetTextI18n")
class OpenAccountSecondActivity : BaseFrameActivity<OpenAccountSecondPresenter, OpenAccountCacheModel>(), OpenAccountView {
    val binding by lazy {
        OpenAccountSecondBinding.inflate(layoutInflater)
    }

    /**
     * The adapter is given presenter.employmentSelected, the map that onOptionSelected and
     * clearEmploymentSelection write to; rows are redrawn with notify calls after each change.
     */
    val employmentAdapter by lazy {
        EmploymentAdapter(presenter.employmentSelected)
    }

    val optionAdapter by lazy {
        OptionAdapter()
    }

    /**
     * A single dialog instance is reused for every question, so showEmploymentOptions resets its
     * title, adapter and click listener before each show.
     */
    val optionDialog by lazy {
        BottomListDialog.Builder(this).create()
    }

    /**
     * Gates onNextClick and is set only by updateNextButtonState.
     */
    var nextEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun showRealInfo(data: RealAccountCacheObj?) {
        employmentAdapter.setList(presenter.employmentList)
        
        // Builds "<brand>'s <policy>." so that the policy string appears verbatim and setLinkSpan
        // can find it as the clickable part.
        val text = getString(com.brand.config.R.string.brand_global_prime_pty_ltd) + "'s " + getString(R.string.privacy_policy) + "."
        val linkText = getString(R.string.privacy_policy)

        binding.tvPrivacyPolicy.text = text

        binding.tvPrivacyPolicy.setLinkSpan(linkText, ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_cebffffff)) {
            openHtmlPage(linkText)
        }
        // Runs after the list is set so the button reflects any selections already held by the
        // presenter.
        updateNextButtonState()
    }

    override fun initListener() {
        super.initListener()
        binding.tvNext.setOnClickListener(this)
        employmentAdapter.setOnItemClickListener { _, _, position ->
            showEmploymentOptions(position)
        }
        binding.titleBar.setBackClickListener {
            returnToOpenAccountFirst()
        }
        binding.titleBar.setEndIconClickListener {
            // The close icon finishes both earlier account-opening screens and this one, leaving
            // the whole flow.
            ActivityStack.getInstance().finishActivity(OpenAccountFirstActivity::class.java)
            ActivityStack.getInstance().finishActivity(OpenAccountFirstSecondActivity::class.java)
            finish()
        }
        binding.titleBar.setEndIcon1ClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
    }

    override fun initParam() {
        super.initParam()

        // Bundle.getInt gives 0 for a missing key, and a null extras bundle falls back to 0 as
        // well; a missing or null reset flag becomes false.
        presenter.isFrom = intent?.getExtras()?.getInt("souce_open_acount") ?: 0
        presenter.isResetQuestion = intent?.getExtras()?.getBoolean("isResetQuestion") == true
    }

    override fun initData() {
        super.initData()
        binding.rvEmployment.setAdapter(employmentAdapter)
        presenter.getListData()

        trackPageView()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvNext -> {
                onNextClick()
            }
        }
    }

    override fun showNetDialog() {
        super<OpenAccountView>.showNetDialog()
    }

    override fun hideNetDialog() {
        super<OpenAccountView>.hideNetDialog()
        // Posts a plain string event every time the loading dialog hides, so listeners refresh
        // after each presenter request.
        EventBus.getDefault().post("refresh_open_account_guide")

    }

    override fun showMessage(cause: String) {
        super<OpenAccountView>.showMessage(cause)
    }

    override fun showResultDialog(resultCode: String, msgInfo: String, url: String, isFrom: Int, cacheData: RealAccountCacheObj) {
        when (resultCode) {
            "V10032" -> {
                CenterActionDialog.CenterActionDialogBuilder(this)
                    .setEndText(getString(R.string.ok))
                    .setOnEndListener {
                        // After OK, goToNextStep is set to 1 and the data is saved again;
                        // saveRealInfo reads that flag.
                        presenter.goToNextStep = 1
                        presenter.saveRealInfo()
                    }
                    .setCancelable(true)
                    .build().apply {
                        val binding = getContentViewBinding() as DialogCenterActionBinding
                        val textView = binding.tvContent
                        
                        val fullText = getString(R.string.we_recommend_you_and_demo_account_start)
                        val spannableString = SpannableString(fullText)
                        
                        val linkText = getString(R.string.link_start)
                        val start = fullText.indexOf(linkText)
                        
                        // The span is only applied when the link text is found inside the full
                        // text; otherwise the dialog shows the text without a link.
                        if (start != -1 && start + linkText.length <= fullText.length) {
                            spannableString.setSpan(LinkSpan(url, this@OpenAccountSecondActivity), start, start + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setMovementMethod(LinkMovementMethod.getInstance())
                            textView.highlightColor = ContextCompat.getColor(activityContext, R.color.transparent)
                        }
                        
                        setContent(spannableString)
                        show()
                    }
            }

            "V10031" -> {
                CenterActionDialog.CenterActionDialogBuilder(this)
                    .setContent(msgInfo)
                    .setOnEndListener {
                        // Wipes every answer, so the user has to choose again before Next is
                        // enabled. Result codes other than these two show nothing.
                        clearEmploymentSelection()
                    }
                    .setCancelable(true)
                    .build()
                    .showDialog()
            }
        }
    }

    private fun openHtmlPage(title: String) {
        val bundle = Bundle().apply {
            // tradeType 15 and the title are the extras HtmlActivity receives for this page.
            putInt("tradeType", 15)
            putString("title", title)
        }
        openActivity(HtmlActivity::class.java, bundle)
    }


    private fun trackPageView() {
        val properties = JSONObject().apply {
            put("openidentity_level", "ASIC")
        }
        SensorsTracker.track("OpenIdentityPage_View", properties)
    }

    private fun trackNextClick() {
        val properties = JSONObject().apply {
            put("openidentity_level", "ASIC")
            // The step value is sent as an empty string.
            put("openidentity_step", "")
            put("button_name", "ASIC-Next")
        }
        SensorsTracker.track("OpenIdentityPage_Click", properties)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: DataEvent) {
    }

    fun onNextClick() {
        // Taps while disabled are ignored, so nothing is saved and no click is tracked.
        if (!nextEnabled) return
        presenter.saveRealInfo()
        trackNextClick()
    }

    fun showEmploymentOptions(mPosition: Int) {
        // An out-of-range row gives a null question, so the dialog opens with no options and an
        // empty title.
        val question = presenter.employmentList.getOrNull(mPosition)
        val questionOptions = question?.questionOptions ?: ArrayList<QuestionOption>()
        val questionId = question?.questionId.toIntSafe()
        // Highlights the stored choice, or nothing (-1) when the question has no entry yet.
        optionAdapter.setSelectedId(presenter.employmentSelected[questionId] ?: -1)
        optionAdapter.setList(questionOptions)
        // The listener captures this question's options, id and row, replacing the one set by the
        // previous opening.
        optionAdapter.setOnItemClickListener { _, _, position ->
            onOptionSelected(questionOptions, questionId, mPosition, position)
        }
        optionDialog.setTitle(question?.desc.ifNull())
        optionDialog.setAdapter(optionAdapter)
        optionDialog.show()
    }

    private fun onOptionSelected(
        questionOptions: List<QuestionOption>,
        questionId: Int,
        mPosition: Int,
        position: Int,
    ) {
        val selectedOption = questionOptions.getOrNull(position)
        // An out-of-range option index stores -1, which counts as unanswered.
        val selectedId = selectedOption?.id ?: -1

        presenter.employmentSelected[questionId] = selectedId

        // Only the edited row is redrawn; the Next state is then recomputed from the whole map.
        employmentAdapter.notifyItemChanged(mPosition)
        optionDialog.dismiss()
        updateNextButtonState()
    }

    // Next is enabled only when every question has a selected option
    private fun updateNextButtonState() {
        // The scan runs only when some stored value is -1; inside it, a question with no entry
        // also counts as -1. Example: questions 3 and 5 with map {3=12, 5=-1}: the map contains
        // -1, question 3 passes, question 5 reads -1, so canGoNext becomes false and the inactive
        // drawable is shown. If the map holds no -1 at all, Next is enabled without checking the
        // list.
        var canGoNext = true

        if (presenter.employmentSelected.containsValue(-1)) {
            for (question in presenter.employmentList) {
                val selectedValue = presenter.employmentSelected[question.questionId.toIntSafe()] ?: -1
                if (selectedValue == -1) {
                    canGoNext = false
                    break
                } else {
                    canGoNext = true
                }
            }
        }

        nextEnabled = canGoNext
        binding.tvNext.setBackgroundResource(
            if (nextEnabled) R.drawable.bitmap_icon2_next_active
            else R.drawable.bitmap_icon2_next_inactive
        )
    }

    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        return when (keyCode) {
            // The back key is consumed (true) so the default back handling does not run;
            // returnToOpenAccountFirst does the navigation.
            android.view.KeyEvent.KEYCODE_BACK -> {
                returnToOpenAccountFirst()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    private fun returnToOpenAccountFirst() {
        // The activity finishes first; OpenAccountFirstSecondActivity is then opened with the same
        // source and reset flags unless ActivityStack already reports it as the current activity.
        finish()
        val currentActivity = ActivityStack.getInstance().currentActivity()
        if (currentActivity !is OpenAccountFirstSecondActivity) {
            val bundle = Bundle().apply {
                putInt("souce_open_acount", presenter.isFrom)
                // needFreshStyle is passed as false.
                putBoolean("needFreshStyle", false)
                putBoolean("isResetQuestion", presenter.isResetQuestion)
            }
            openActivity(OpenAccountFirstSecondActivity::class.java, bundle)
        }
    }

    private fun clearEmploymentSelection() {
        // Keys are kept and only their values are reset to -1, so updateNextButtonState sees -1
        // and disables Next.
        presenter.employmentSelected.keys.forEach {
            presenter.employmentSelected[it] = -1
        }
        employmentAdapter.notifyDataSetChanged()
        updateNextButtonState()
    }

    /**
     * Makes the link text inside the result dialog open the given url with ACTION_VIEW, drawn
     * underlined in the theme text color.
     */
    class LinkSpan(
        private val url: String,
        private val activity: OpenAccountSecondActivity,
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            // The url from the presenter is parsed as is, with no check before the view intent
            // starts.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
            ds.color = ThemeUtils.getAttrColor(activity.activityContext, R.attr.color_c1e1e1e_cebffffff)
        }
    }
}
