/*
 * Final step of a country, province and city picker. It shows cities filtered by the province code
 * it is given, and seeds the view model with the country and province from the launching intent.
 * When a city is tapped it stores that city, posts the full SelectionResult on the default
 * EventBus and closes. The country and province pages in the chain finish when they see that
 * posted result.
 */
package cn.com.torrovo.page.common.selectResidence.activity

import android.os.Bundle
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.data.account.ResidenceObjList
import cn.com.torrovo.page.common.selectResidence.viewmodel.SelectRPCViewModel
import org.greenrobot.eventbus.EventBus
import unnamed.SelectType
import unnamed.SelectionResult
import unnamed.getItem
import unnamed.ifNull

class NewSelectCityActivity : AbsSelectRPCActivity<ActivitySelectRpcBinding, SelectRPCViewModel>() {

    override fun initView() {
        super.initView()
        binding.titleBar.setTitle(getString(R.string.select_city))
        searchBinding.searchInput.hint = getString(R.string.search_for_city)
    }

    override fun getSearchParams(): SelectType {
        return SelectType.SELECT_CITY
    }

    /**
     * The incoming provinceCode extra is sent under the key "province"; when the intent lacks that
     * extra, no province entry is added and the map stays empty.
     */
    override fun getExtraParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        if (intent.hasExtra("provinceCode")) {
            params["province"] = intent.extras?.getString("provinceCode", "").ifNull()
        }
        return params
    }

    /**
     * Reads the intent extras rather than savedInstanceState, so country and province always come
     * from the page that launched this one; with no extras the view model is left unchanged.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        val bundle = intent.extras ?: return
        viewModel.updateCountrySelection(
            countryId = bundle.getString("countryId", ""),
            countryEn = bundle.getString("countryEn", "")
        )
        viewModel.updateProvinceSelection(
            provinceCode = bundle.getString("provinceCode", ""),
            provinceEn = bundle.getString("provinceEn", "")
        )
    }

    override fun setItemClickListener() {
        super.setItemClickListener()
        groupAdapter?.setOnNationSelectedListener { groupPosition, childPosition ->
            val item = groupAdapter?.getChild(groupPosition, childPosition)
            // The city is stored before selectionState is read, which is what puts the tapped city
            // into the result next to the country and province seeded in onRestoreData.
            viewModel.updateCitySelection(
                cityCode = item?.cityCode.ifNull(),
                cityEn = item?.cityNameEn.ifNull()
            )
            val state = viewModel.selectionState.value
            // The empty first argument carries nothing; the province and country pages react only
            // to data being a SelectionResult, not to this string.
            EventBus.getDefault().post(DataEvent("",
                        data = SelectionResult(
                            countryId = state.countryId,
                            countryEn = state.countryEn,
                            provinceCode = state.provinceCode,
                            provinceEn = state.provinceEn,
                            cityCode = state.cityCode,
                            cityEn = state.cityEn
                        )
                    )
            )
            finish()
        }

        // Same steps as the grouped-list listener; getOrNull turns a position past the end of
        // dataList into a null item instead of throwing.
        recyclerAdapter?.setOnItemClickListener { _, position ->
            val adapter = recyclerAdapter ?: return@setOnItemClickListener
            val item: ResidenceObjList? = adapter.dataList.getOrNull(position)
            viewModel.updateCitySelection(
                cityCode = item?.cityCode.ifNull(),
                cityEn = item?.cityNameEn.ifNull()
            )
            val state = viewModel.selectionState.value
            EventBus.getDefault().post(DataEvent("",
                        data = SelectionResult(
                            countryId = state.countryId,
                            countryEn = state.countryEn,
                            provinceCode = state.provinceCode,
                            provinceEn = state.provinceEn,
                            cityCode = state.cityCode,
                            cityEn = state.cityEn
                        )
                    )
            )
            finish()
        }
    }

    companion object
}
