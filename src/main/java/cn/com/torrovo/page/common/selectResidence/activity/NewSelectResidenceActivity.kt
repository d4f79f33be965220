/*
 * First step of the picker. It lists countries or regions, stores the tapped country, queries that
 * country's provinces and routes on the result in onResidencesLoaded. An empty province list ends
 * the flow at once with a country-only SelectionResult. A single group holding one province named
 * the same as the country skips straight to NewSelectCityActivity, and anything else opens
 * NewSelectProvinceActivity. Like the province page, it finishes whenever a SelectionResult is
 * posted, so the stack closes together.
 */
package cn.com.torrovo.page.common.selectResidence.activity

import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.data.account.ResidenceObj
import cn.com.torrovo.data.account.ResidenceObjList
import cn.com.torrovo.page.common.selectResidence.viewmodel.SelectRPCViewModel
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import unnamed.SelectType
import unnamed.SelectionResult
import org.greenrobot.eventbus.Subscribe
import unnamed.getItem
import unnamed.ifNull
import unnamed.toIntSafe
import androidx.core.os.bundleOf

class NewSelectResidenceActivity : AbsSelectRPCActivity<ActivitySelectRpcBinding, SelectRPCViewModel>() {

    override fun initView() {
        super.initView()
        binding.titleBar.setTitle(getString(R.string.select_country) + "/" + getString(R.string.region))
        searchBinding.searchInput.hint = getString(R.string.search_for_country) + "/" + getString(R.string.region)
    }

    override fun getSearchParams(): SelectType {
        return SelectType.SELECT_RESIDENCE
    }

    override fun getExtraParams(): HashMap<String, Any> {
        // An empty map, so this first page sends no extra parameters with its query.
        return HashMap()
    }

    override fun setItemClickListener() {
        super.setItemClickListener()
        groupAdapter?.setOnNationSelectedListener { groupPosition, childPosition ->
            val item = groupAdapter?.getChild(groupPosition, childPosition)
            // countryId is built by running id through toIntSafe and turning that back into text.
            // The English name is what the province query below filters on.
            viewModel.updateCountrySelection(
                countryId = item?.id.toIntSafe().toString(),
                countryEn = item?.countryNameEn.ifNull()
            )
            // The answer to this province query comes back through onResidencesLoaded.
            viewModel.queryAddressApi(hashMapOf<String, Any>("country" to item?.countryNameEn.ifNull()), getSearchParams(), false)
        }

        recyclerAdapter?.setOnItemClickListener { _, position ->
            val adapter = recyclerAdapter ?: return@setOnItemClickListener
            val item: ResidenceObjList? = adapter.dataList.getOrNull(position)
            viewModel.updateCountrySelection(
                countryId = item?.id.toIntSafe().toString(),
                countryEn = item?.countryNameEn.ifNull()
            )
            viewModel.queryAddressApi(hashMapOf<String, Any>("country" to item?.countryNameEn.ifNull()), getSearchParams(), false)
            // Only this list's path clears the search text; the grouped-list listener above does
            // not.
            searchBinding.searchInput.setText("")
            binding.b.visibility = View.GONE
        }
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataEvent(event: DataEvent) {
        if (event.data is SelectionResult) {
            finish()
        }
    }

    override fun onResidencesLoaded(dataList: List<*>) {
        val state = viewModel.selectionState.value
        // Example: a country with no provinces gives an empty list, so the result has only
        // countryId and countryEn filled and every other field set to "".
        if (dataList.isEmpty()) {
            // No provinces: return the selected country directly.
            EventBus.getDefault().post(DataEvent("",
                data = SelectionResult(
                    countryId = state.countryId,
                    countryEn = state.countryEn,
                    provinceCode = "",
                    provinceEn = "",
                    cityCode = "",
                    cityEn = ""
                )
            ))
            finish()
            // Without this return the province page would also open for an empty list.
            return
        }
        // Shortcut case: one group whose inner list has one entry, and that entry's provinceNameEn
        // equals the selected countryEn. The city page then opens with that province already
        // filled in.
        if(dataList.size == 1){
            // Each element is expected to be a ResidenceObj group with an inner list. A non-null
            // element of another type makes this cast throw.
            val datum = dataList.getOrNull(0) as ResidenceObj?
            if(datum?.list?.size == 1){
                val list = datum?.list.getItem(0)
                if(list?.provinceNameEn == state.countryEn) {
                    // Country and province are the same, jump directly to cities.
                    startActivityDelayed(NewSelectCityActivity::class.java, bundleOf(
                        pairs = arrayOf(
                            "countryId" to state.countryId,
                            "countryEn" to state.countryEn,
                            "provinceCode" to list?.provinceCode,
                            "provinceEn" to list?.provinceNameEn
                        )
                    ))
                    // Stops the province page below from also opening.
                    return
                }
            }
        }
        // Navigate to the state page
        startActivityDelayed(NewSelectProvinceActivity::class.java, bundleOf(
            pairs = arrayOf(
                "countryId" to state.countryId,
                "countryEn" to state.countryEn
            )
        ))
    }
}
