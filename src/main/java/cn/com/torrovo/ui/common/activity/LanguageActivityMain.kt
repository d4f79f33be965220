/*
 * Shows the language list loaded by LanguageViewModel, lets the user filter it through a search
 * field and applies the language the user picks. initData2 asks the view model to load the list,
 * and onInitListener observes the three LiveData results that come back. Each edit of the search
 * text runs filterLanguages, which switches between the full list, the search results and a
 * no-data stub. A tap in either list goes through onLanguageSelected, which either saves the
 * setting to the server first (logged in) or sets the language at once. The posted Locale is then
 * applied, and when the follow-up country lookup reports back the screen opens MainActivity and
 * finishes.
 */
package cn.com.torrovo.ui.common.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.data.profile.LanguageBean
import cn.com.torrovo.ui.common.viewmodel.LanguageViewModel
import java.util.Locale
import unnamed.ActivityLanguageBinding
import unnamed.AnalyticsTracker
import unnamed.BaseListAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.DividerItemDecoration
import org.greenrobot.eventbus.EventBus
import unnamed.FlutterChannelRegistry
import unnamed.FlutterEngineManager
import unnamed.LanguageAdapter
import unnamed.LanguageSearchAdapter
import unnamed.HistoryNoDataStubBinding
import unnamed.LocaleManager
import unnamed.LogUtil
import unnamed.SearchBinding
import unnamed.SensorsTracker
import unnamed.ThemeChannel
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.clickNoRepeat
import unnamed.dp2px
import unnamed.setOnItemClickNoRepeat

open class LanguageActivityMain<VB : ActivityLanguageBinding, VM : LanguageViewModel> : BaseMvvmActivity<VB, VM>() {

    /**
     * Bound on the same root view as the main binding, so the search field and clear button belong
     * to this screen's layout; lazy delays the bind until initView first touches it.
     */
    private val searchBinding by lazy { createBinding() }
    val listAdapter by lazy { createListAdapter() }
    val searchAdapter by lazy { createSearchAdapter() }

    override fun initView() {

        // vsNoData is a ViewStub, so this listener runs once, when filterLanguages first makes it
        // VISIBLE, and sets the hint on the inflated view.
        getBinding().vsNoData.setOnInflateListener { _, inflated ->
            val inflatedLayoutBinding = HistoryNoDataStubBinding.bind(inflated)
            inflatedLayoutBinding.noDataView.setHintMessage(this.getString(R.string.no_records_found))
        }

        searchBinding.etSearch.setHint(R.string.search_language)
        setupRecyclers()
    }

    private fun setupRecyclers() {
        getBinding().rvLanguage.adapter = listAdapter
        // A single divider, 0.5 dp high, is shared by both recyclers so they look the same.
        val languageDecoration = DividerItemDecoration(
            0.5.dp2px(),
            color = ThemeUtils.getAttrColor(this, R.attr.color_c1f1e1e1e_c1fffffff)
        )
        getBinding().rvLanguage.addItemDecoration(languageDecoration)
        // Both lists end in onLanguageSelected, but each handler reads the item from its own
        // adapter, because the position refers to that adapter's data.
        listAdapter.setOnItemClickNoRepeat(block = { adapter, _, position ->
            onLanguageItemClicked(adapter, position)
        })

        getBinding().rvSearch.adapter = searchAdapter
        getBinding().rvSearch.addItemDecoration(languageDecoration)
        searchAdapter.setOnItemClickNoRepeat(block = { adapter, _, position ->
            onSearchItemClicked(adapter, position)
        })

    }

    override fun initData2() {
        getViewModel().getLanguageListApi()
    }

    override fun onAfterInit() {
        // Only afterTextChanged does work, and it passes the whole current text, so every
        // keystroke filters the full list again instead of narrowing the previous result.
        searchBinding.etSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                onSearchChanged(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        searchBinding.ivClear.clickNoRepeat {
            clearSearchText(it)
        }
    }

    private fun createBinding(): SearchBinding {
        return  SearchBinding.bind(getBinding().root)
    }

    /**
     * Clearing the text fires the watcher with an empty string, and filterLanguages then brings
     * back the full list and hides this button.
     */
    private  fun clearSearchText(v:View){
        searchBinding.etSearch.text?.clear()
    }

    /**
     * A null or blank key restores the full list and hides the search list, the stub and the clear
     * button. Any other key keeps only the beans whose source or translated name contains it,
     * ignoring case. For example, "en" keeps "English" and "French". A non-empty match shows the
     * search list, and anything else shows the no-data stub.
     */
    fun filterLanguages(searchKey:String?){
        if(searchKey.isNullOrBlank()){
            searchBinding.ivClear.visibility = View.GONE
            getBinding().rvLanguage.visibility = View.VISIBLE
            getBinding().rvSearch.visibility = View.GONE
            getBinding().vsNoData.visibility = View.GONE
            return
        }else{
            searchBinding.ivClear.visibility = View.VISIBLE
        }

        // This is the last value the view model posted; it is null until the list has loaded, and
        // then the else branch shows the stub.
        val languageList = getViewModel().getLanguageListLiveData().value
        val filteredList = languageList?.filter {
            (it.sourceLanguageName?.contains(searchKey,true) == true )|| it.translatedLanguageName?.contains(searchKey,true) == true
        }
        if(!languageList.isNullOrEmpty() && !filteredList.isNullOrEmpty() ){
            getBinding().rvLanguage.visibility = View.GONE
            getBinding().rvSearch.visibility = View.VISIBLE
            getBinding().vsNoData.visibility = View.GONE
            // filter returns a new list but the same bean objects, so the key written here stays
            // on the beans in the full list as well.
            filteredList.forEach {
                it.searchKey = searchKey
            }
            searchAdapter.setList(filteredList)
        }else{
            getBinding().rvLanguage.visibility = View.GONE
            getBinding().rvSearch.visibility = View.GONE
            getBinding().vsNoData.visibility = View.VISIBLE

        }
    }

    private fun createListAdapter(): LanguageAdapter = LanguageAdapter()

    private fun createSearchAdapter(): LanguageSearchAdapter = LanguageSearchAdapter()

    private fun onLanguageItemClicked(
        adapter: BaseQuickAdapter<*, *>, position: Int) {
        // getOrNull returns null for a position outside the current data, and the click is then
        // ignored instead of throwing.
        val model = listAdapter.data.getOrNull(position) ?: return
        onLanguageSelected(model)
    }

    private fun onSearchItemClicked(
        adapter: BaseQuickAdapter<*, *>, position: Int) {
        val model = searchAdapter.data.getOrNull(position) ?: return
        onLanguageSelected(model)
    }

    override fun onInitListener() {

        getViewModel().getLanguageListLiveData().observe(this) {
            onLanguageListLoaded(it)
        }

        getViewModel().getSetLanguageLiveData().observe(this) {
            onLanguageChanged(it)
        }

        getViewModel().getSelectCountryByPhoneCodeLiveData().observe(this) {
            onCountrySelected(it)
        }
    }

    private fun onSearchChanged(text: String) {
        filterLanguages(text)
    }
    private fun onLanguageListLoaded(items: List<LanguageBean>?) {
        listAdapter.setList(items)
    }

    /**
     * Applies the locale, broadcasts a plain string event on the default EventBus for any
     * subscribers, then asks the Flutter side to sync its theme.
     */
    private fun onLanguageChanged(locale: Locale) {
        LocaleManager.setLocale(locale)
        EventBus.getDefault().post("change_of_language")
        refreshFlutterTheme()
    }

    /**
     * The value is not read: the view model posts true after both success and error, so any result
     * leads to MainActivity and closes this screen.
     */
    private fun onCountrySelected(success: Boolean?) {
        openActivity(MainActivity::class.java)
        finish()
    }

    /**
     * Picking the language whose code equals the current locale tag, or an entry with both names
     * blank, does nothing. A logged-in user's choice is saved on the server before it is applied.
     * A guest's choice is applied at once and tracked. The analytics event below is logged in both
     * cases.
     */
    fun onLanguageSelected(model: LanguageBean) {
        if (model.languageCode == LocaleManager.getLocaleTag()){
            return
        }

        if (model.sourceLanguageName.isNullOrBlank() && model.translatedLanguageName.isNullOrBlank()) {
            return
        }
        if (UserSession.isLoggedIn()) {
            getViewModel().userSetItemSet(model)
        } else {
            getViewModel().setLanguage(model)
            SensorsTracker.track("NLIProfileSettingPage_Language_Switch")
        }

        val bundle = Bundle()
        bundle.putString("Language", model.sourceLanguageName)
        AnalyticsTracker.logEvent("profile_settings_choose_language_button_click", bundle)
    }

    /**
     * Works only when the Flutter engine is initialized; the channel is looked up by name with a
     * safe cast, so a missing channel or one of another type skips the sync without error.
     */
    fun refreshFlutterTheme() {
        if (FlutterEngineManager.isInitialized()) {
            val result = FlutterChannelRegistry.getChannels()["app_get_theme_method"] as? ThemeChannel
            result?.syncTheme()
        } else {
            LogUtil.log(
                "zt flutter 引擎是null 通道返回null"
            )
        }

    }
}
