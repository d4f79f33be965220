/*
 * Lets the user pick a display language from a list, then opens the main screen. Tapping a row
 * stores the choice in LanguageViewModel, shows loading and asks the view model to confirm the
 * choice. The answer arrives as a LiveData language result. On success, that handler applies the
 * locale, posts a change event and calls onLanguageChanged. A separate country result saves the
 * country fields to SpUtils on success and opens MainActivity whether or not its code signals
 * success.
 */
package cn.com.selnorix.ui.common.activity

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.selnorix.MainActivity
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.account.SelectCountryBean
import unnamed.ActivityLanguageBinding
import unnamed.AnalyticsTracker2
import unnamed.EventBus
import unnamed.LanguageAdapter
import unnamed.LanguageViewModel
import unnamed.LocaleUtils
import unnamed.Result
import unnamed.SpUtils
import unnamed.ToastUtils

class LanguageActivity : BaseActivity() {

    private val binding by lazy { ActivityLanguageBinding.inflate(layoutInflater) }
    private val viewModel by lazy { ViewModelProvider(this).get(LanguageViewModel::class.java) }
    private var adapter: LanguageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initListeners() {
        super.initListeners()
        binding.titleBar.backButton.setOnClickListener {
            finish()
        }
        // The safe call attaches the row listener only if initViews has already built the adapter.
        adapter?.setOnItemClickListener(object : LanguageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // selectLanguage runs before confirmSelection, and the analytics name is looked up
                // by the same position; getOrNull keeps an out-of-range index from throwing.
                viewModel.selectLanguage(position)
                showLoading()
                viewModel.confirmSelection()
                AnalyticsTracker2.getInstance().track(
                    "profile_settings_choose_language_button_click",
                    Bundle().apply { putString("Language", viewModel.languageNames().getOrNull(position).orEmpty()) }
                )
            }
        })
    }
    override fun initViews() {
        super.initViews()
        binding.titleBar.titleText.text = getString(R.string.language)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = LanguageAdapter(this, viewModel.languageNames(), viewModel.languageIcons())
        binding.recyclerView.adapter = adapter
        // Both observers use this activity as lifecycle owner, so results are delivered only while
        // it is active.
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.languageResult().observe(this) { handleLanguageResult(it) }
        viewModel.countryResult().observe(this) { handleCountryResult(it) }
    }

    private fun handleLanguageResult(result: Result<Any>) {
        if (result.isFailure) {
            hideLoading()
            return
        }
        // A non-null value that is not a BaseBean would throw ClassCastException here.
        val bean = result.getOrNull() as BaseBean?
        if (bean == null) {
            hideLoading()
            return
        }
        // Only this exact code counts as success; any other code shows the server message.
        if ("00000000" != bean.resultCode) {
            ToastUtils.show(bean.msgInfo)
            hideLoading()
            return
        }
        // The locale is applied before the event is posted, and loading is left showing on this
        // path.
        LocaleUtils.setLanguage(this, viewModel.selectedLanguageCode())
        EventBus.getDefault().post("change_of_language")
        viewModel.onLanguageChanged()
    }

    private fun handleCountryResult(result: Result<Any>) {
        if (result.isFailure) {
            hideLoading()
            return
        }
        val bean = result.getOrNull() as SelectCountryBean?
        if (bean == null) {
            hideLoading()
            return
        }
        // A different success code applies here. Anything else shows the server message and
        // keeps the stored country; navigation still happens.
        if ("V00000" != bean.resultCode) {
            ToastUtils.show(bean.msgInfo)
            openActivity(MainActivity::class.java)
            finish()
            return
        }
        val countryObj = bean.data?.obj
        // If the data object is missing, code and number are stored as null but the name is stored
        // empty, because only the name uses orEmpty.
        SpUtils.put("country_code", countryObj?.countryCode)
        SpUtils.put("country_num", countryObj?.phoneNum)
        SpUtils.put("country_name", countryObj?.countryName.orEmpty())
        openActivity(MainActivity::class.java)
        finish()
    }
}
