/*
 * Runs the first steps of an ASIC account-opening flow. It loads dropdown options and saved step
 * data from the server and copies that data into the selection holders the screens read. It saves
 * each step's form and reports every outcome to the UI as a tagged DataEvent. getAccountSelect
 * should run first: it fills the title and ID-type lists and then calls getStep1Data itself, which
 * matches the saved values against those lists. cacheData is shared state, overwritten by
 * whichever step load finished last, and both save methods refuse to post while it is null.
 */
package cn.com.torrovo.page.user.asicOpenAccount.viewmodel

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AccoSelectItem
import cn.com.torrovo.data.account.AccoSelectObj
import cn.com.torrovo.data.account.CheckEmailExistData
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.data.account.SelectNationalityObjDetail
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.SelectInfo
import unnamed.SensorsTracker
import unnamed.UserSession
import unnamed.requestNetWithLoading
import unnamed.showToast

class AsicOpenViewModel : BaseViewModel() {
    /**
     * Filled by getAccountSelect; getStep1Data picks selectAccountIdType from it by id, so while
     * this is null the selection stays null.
     */
    var accountIdType: List<AccoSelectItem>? = null
    /**
     * Set by getStep1Data or getStep12Data; the save methods use it only as a null check, not as
     * request content.
     */
    var cacheData: RealAccountCacheObj? = null

    /**
     * 是否为重置问题
     */
    var isResetQuestion = false

    //id类型
    var selectAccountIdType: AccoSelectItem? = null

    //账户称谓
    var selectAccountTitle: AccoSelectItem? = null
    //默认-1
    var isFrom: Int = -1

    /**
     * Starts empty but is replaced by getAccountSelect, possibly with null if the response has no
     * data.
     */
    var accountTitle: List<AccoSelectItem>? = ArrayList()
    var selectNationData: SelectNationalityObjDetail? = SelectNationalityObjDetail()
    /**
     * Mutated in place by getStep1Data rather than reassigned, so any holder of this same instance
     * sees the loaded country.
     */
    var selectPlaceOfBirth = SelectInfo()
    /**
     * Filled in place by getStep12Data with the six residence fields; nulls from the response are
     * copied as nulls.
     */
    var selectResidenceEvent = SelectInfo()

    /**
     * 验证email 是否存在
     */
    fun emailIsExistApi(
            email: String
    ) {
        // The code "1010100079" is checked before isSuccess, so that code raises the global-email
        // event instead of a toast.
        requestNetWithLoading(api = {
            val map = hashMapOf(
                    "email" to email
            )
            val post = GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.hgwApi().checkEmailExcludeOwn(post)
        }, success = {
            if (it.code() == "1010100079") {
                sendEvent(DataEvent("event_tag_asic_first_email_is_global"))
                return@requestNetWithLoading
            }
            if (!it.isSuccess) {
                it.message().showToast()
                return@requestNetWithLoading
            }
            if (it.data?.emailStatus == true) {
                // Only an emailStatus of true emits the exists event with the email; false or null
                // emits nothing.
                sendEvent(DataEvent("event_tag_asic_first_exist_email", email))
            }
        }, showLoading = true)
    }

    /**
     * 获取需要下拉选择的数据
     */
    fun getAccountSelect() {
        // On success this chains into getStep1Data, so the title and ID-type matching there runs
        // against the lists just stored.
        requestNetWithLoading(api = {
            ApiClient.hgwApi().getAccountSelect()
        }, success = {
            if (!it.isSuccess) {
                it.message().showToast()
                return@requestNetWithLoading
            }
            accountTitle = it.data?.accountTitleList
            accountIdType = it.data?.accountIdTypeList
            getStep1Data()
        }, showLoading = true)
    }

    fun getStep12Data() {
        requestNetWithLoading(api = {
            val map = hashMapOf(
                "apiVersion" to 1,
                "step" to "1-2"
            )
            ApiClient.hgwApi().getStepData(map)
        }, success = {
            if (!it.isSuccess) {
                it.message().showToast()
                return@requestNetWithLoading
            }
            cacheData = it.data
            selectResidenceEvent.let { event ->
                event.countryId = cacheData?.countryId
                event.state = cacheData?.state
                event.suburb = cacheData?.suburb
                event.countryName = cacheData?.countryName
                event.stateName = cacheData?.stateName
                event.suburbName = cacheData?.suburbName
            }
            sendEvent(DataEvent("event_tag_asic_first_second_get_data", cacheData))
        }, showLoading = true)
    }

    /**
     * Loads step "1-1". The title is chosen as the first list item whose valueName or displayName
     * equals the cached title, e.g. a cached "Mr" matches an item with either name "Mr". No match,
     * or lists not yet loaded, leaves the selection null.
     */
    fun getStep1Data() {
        requestNetWithLoading(api = {
            val map = hashMapOf(
                "apiVersion" to 1,
                "step" to "1-1"
            )
            ApiClient.hgwApi().getStepData(map)
        }, success = {
            if (!it.isSuccess) {
                it.message().showToast()
                return@requestNetWithLoading
            }
            cacheData = it.data
            SpManager.setSuperviseNum(cacheData?.supervisionType?:"0")
            selectNationData?.let { nationData->
                nationData.id=cacheData?.nationalityId?:""
                nationData.nationality=cacheData?.nationalityName?:""
            }
            selectPlaceOfBirth.let { placeOfBirth ->
                placeOfBirth.countryId = cacheData?.placeOfBirth?:""
                placeOfBirth.countryName = cacheData?.placeOfName
            }
            selectAccountTitle =
                accountTitle?.firstOrNull { it.valueName == cacheData?.title || it.displayName == cacheData?.title }
            selectAccountIdType = accountIdType?.firstOrNull { it.id == cacheData?.idType }
            sendEvent(DataEvent("event_tag_asic_first_get_data", cacheData))
        }, showLoading = true)
    }

    /**
     * Only code "200" with verifyMethod "greenid" sends the h5 event; any other code, method or a
     * request error sends the show-poi event.
     */
    fun getStep5Data() {
        requestNetWithLoading(api = {
            val map = hashMapOf(
                "apiVersion" to 1,
                "userId" to UserSession.getUserId(),
                "step" to "5"
            )
            ApiClient.hgwApi().getStepData(map)
        }, success = {
            if(it.code()=="200") {
                // This local shadows the cacheData field, so step 5 leaves the shared cache
                // untouched.
                val cacheData: RealAccountCacheObj? = it.data
                if ("greenid" == cacheData?.verifyMethod) {
                    sendEvent(DataEvent("event_tag_asic_fifth_to_h5"))
                    return@requestNetWithLoading
                }
            }
            sendEvent(DataEvent("event_tag_asic_fifth_show_poi"))

        },error = {
                  sendEvent(DataEvent("event_tag_asic_fifth_show_poi"))
        }, showLoading = true)
    }

    /**
     * With no cache it reloads step 1 and returns; the given param is dropped, so the caller must
     * submit again.
     */
    fun saveStep12Data(param: Map<String, Any>) {
        if (cacheData == null) {
            //需要重新获取数据
            getStep1Data()
            return
        }
        requestNetWithLoading(api = {
            val post = GsonUtil.toJson(param).toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.hgwApi().saveStepData(post)
        }, success = {
            if (!it.isSuccess) {
                it.message().showToast()
                return@requestNetWithLoading
            }
            SensorsTracker.login(it.data?.emailEventID)
            sendEvent(DataEvent("event_tag_asic_first_second_save_data"))
        }, showLoading = true)
    }

    fun saveStep1Data(param: Map<String, Any>) {
        if (cacheData == null) {
            //需要重新获取数据
            getStep1Data()
            return
        }
        requestNetWithLoading(api = {
            val post = GsonUtil.toJson(param).toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.hgwApi().saveStepData(post)
        }, success = {
            if (it.code() == "1010100079") {
                sendEvent(DataEvent("event_tag_asic_first_email_is_global"))
                return@requestNetWithLoading
            }
            if (!it.isSuccess) {
                it.message().showToast()
                return@requestNetWithLoading
            }
            SensorsTracker.login(it.data?.emailEventID)
            sendEvent(DataEvent("event_tag_asic_first_save_data"))
        }, showLoading = true)
    }

    /**
     * Reports a page view tagged with level "ASIC".
     */
    fun sensorsOpenIdentityPageView() {
        val sensorsBean = JSONObject()
        sensorsBean.put("openidentity_level", "ASIC")
        SensorsTracker.track(
            "OpenIdentityPage_View",
            sensorsBean
        )
    }

    fun sensorsTrackClick() {
        val sensorsBean = JSONObject()
        sensorsBean.put("openidentity_level", "ASIC")
        // The step property is always sent as an empty string.
        sensorsBean.put("openidentity_step", "")
        sensorsBean.put("button_name", "ASIC-Next")
        SensorsTracker.track(
            "OpenIdentityPage_Click",
            sensorsBean
        )}
}
