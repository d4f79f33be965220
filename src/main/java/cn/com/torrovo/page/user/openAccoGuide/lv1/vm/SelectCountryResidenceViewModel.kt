/*
 * Loads the country list grouped by initial and signals the page through three LiveData triggers
 * that carry no payload, so observers read mList and searchList directly. A search runs locally
 * over the loaded groups. After every successful reload, a non-empty searchText is searched again
 * so the results match the new list.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv1.vm

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.ResidenceObj
import cn.com.torrovo.data.account.ResidenceObjList
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.requestNetWithLoading

/**
 * 居住国家选择：按首字母分组的国家列表、字母索引和按英文名搜索的结果
 */
class SelectCountryResidenceViewModel : BaseViewModel() {

    // 按首字母分组的国家
    val mList = mutableListOf<ResidenceObj>()

    // 搜索结果
    val searchList = mutableListOf<ResidenceObjList>()

    /**
     * Holds the last query typed. When it is non-empty, queryAddressApi re-runs the search over
     * the freshly loaded list.
     */
    var searchText = ""

    // 选中的国家
    var tempCountryEn = ""
    var tempCountryId = ""

    // 点字母索引引起的滚动，不再更新选中字母
    var filterClick = false

    val refreshElvLiveData = MutableLiveData<Unit>()
    val refreshBigLetterLiveData = MutableLiveData<Unit>()
    val refreshSearchResultLiveData = MutableLiveData<Unit>()

    /**
     * 国家列表；isFrom 为打开本页的来源，有则一起带上
     */
    fun queryAddressApi(isFrom: String?) {
        // The body is a JSON object; without isFrom it serializes as an empty object.
        val map = HashMap<String, Any>()
        if (!isFrom.isNullOrEmpty()) map["isFrom"] = isFrom
        requestNetWithLoading(api = {
            ApiClient.hgwApi().queryAddress(
                GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
            )
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            mList.clear()
            mList.addAll(it.data.orEmpty())
            refreshElvLiveData.value = Unit
            refreshBigLetterLiveData.value = Unit
            if (searchText.isNotEmpty()) searchResidence(searchText)
        }, showLoading = true)
    }

    /**
     * 英文名包含 words（不区分大小写）的国家
     */
    fun searchResidence(words: String) {
        // The list is cleared first, so a word with no matches still gives an empty list and a
        // refresh. An empty word matches every country with a non-null English name. Example: "ch"
        // collects "China" and "Chile" in group order.
        searchList.clear()
        mList.forEach { group ->
            group.list?.filter { country ->
                country.countryNameEn?.contains(words, ignoreCase = true) == true
            }?.let { searchList.addAll(it) }
        }
        refreshSearchResultLiveData.value = Unit
    }
}
