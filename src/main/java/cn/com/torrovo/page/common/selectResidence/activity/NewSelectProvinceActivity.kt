/*
 * Middle step of the picker. It lists the provinces of the country given in the intent, records
 * the tapped province, then queries for that province's cities. onResidencesLoaded picks the next
 * move: with no cities it posts a SelectionResult with empty city fields and closes, otherwise it
 * opens NewSelectCityActivity with the country and province. It also finishes whenever any
 * SelectionResult is posted, so it closes once the city page returns a choice.
 */
package cn.com.torrovo.page.common.selectResidence.activity

import android.os.Bundle
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.data.account.ResidenceObjList
import cn.com.torrovo.page.common.selectResidence.viewmodel.SelectRPCViewModel
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import unnamed.SelectType
import unnamed.SelectionResult
import org.greenrobot.eventbus.Subscribe
import unnamed.getItem
import unnamed.ifNull
import androidx.core.os.bundleOf

class NewSelectProvinceActivity : AbsSelectRPCActivity<ActivitySelectRpcBinding, SelectRPCViewModel>() {

    override fun initView() {
        super.initView()
        binding.titleBar.setTitle(getString(R.string.select_state))
        searchBinding.searchInput.hint = getString(R.string.search_for_state)
    }

    override fun getSearchParams(): SelectType {
        return SelectType.SELECT_PROVINCE
    }

    /**
     * The filter uses the country's English name, not countryId, under the key "country", the same
     * key and value the country page sends in its own query.
     */
    override fun getExtraParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        if (intent.hasExtra("countryEn")) {
            params["country"] = intent.extras?.getString("countryEn", "").ifNull()
        }
        return params
    }

    /**
     * Only the country is seeded here; the province is filled in later by a tap.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        val bundle = intent.extras ?: return
        viewModel.updateCountrySelection(
            countryId = bundle.getString("countryId", ""),
            countryEn = bundle.getString("countryEn", "")
        )
    }

    override fun setItemClickListener() {
        super.setItemClickListener()
        groupAdapter?.setOnNationSelectedListener { groupPosition, childPosition ->
            val item = groupAdapter?.getChild(groupPosition, childPosition)
            viewModel.updateProvinceSelection(
                provinceCode = item?.provinceCode.ifNull(),
                provinceEn = item?.provinceNameEn.ifNull()
            )
            // The tapped province code becomes the "province" filter; the answer arrives in
            // onResidencesLoaded, which decides between finishing and opening the city page.
            viewModel.queryAddressApi(hashMapOf<String, Any>("province" to item?.provinceCode.ifNull()), getSearchParams(), false)
        }

        recyclerAdapter?.setOnItemClickListener { _, position ->
            val adapter = recyclerAdapter ?: return@setOnItemClickListener
            val item: ResidenceObjList? = adapter.dataList.getOrNull(position)
            viewModel.updateProvinceSelection(
                provinceCode = item?.provinceCode.ifNull(),
                provinceEn = item?.provinceNameEn.ifNull()
            )
            viewModel.queryAddressApi(hashMapOf<String, Any>("province" to item?.provinceCode.ifNull()), getSearchParams(), false)
            // Clearing the search text happens only on this list's path; the grouped-list listener
            // above leaves it alone.
            searchBinding.searchInput.setText("")
            binding.b.visibility = View.GONE
        }
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        // Any SelectionResult, whether posted by this page or by the city page, finishes this page
        // on the main thread.
        if (event.data is SelectionResult) {
            finish()
        }
    }

    /**
     * Example: a province with no cities gives an empty list, so the result carries country and
     * province with cityCode and cityEn set to "", and the page finishes.
     */
    override fun onResidencesLoaded(dataList: List<*>) {
        val state = viewModel.selectionState.value
        if(dataList.isEmpty()){
            EventBus.getDefault().post(DataEvent("",
                data = SelectionResult(
                    countryId = state.countryId,
                    countryEn = state.countryEn,
                    provinceCode = state.provinceCode,
                    provinceEn = state.provinceEn,
                    cityCode = "",
                    cityEn = ""
                )
            ))
            finish()
            // Without this return the city page would also be opened for an empty list.
            return
        }
        // These four extras are the keys NewSelectCityActivity reads in onRestoreData and
        // getExtraParams.
        startActivityDelayed(NewSelectCityActivity::class.java, bundleOf(
            pairs = arrayOf(
                "countryId" to state.countryId,
                "countryEn" to state.countryEn,
                "provinceCode" to state.provinceCode,
                "provinceEn" to state.provinceEn
            )
        ))
    }

    companion object
}
