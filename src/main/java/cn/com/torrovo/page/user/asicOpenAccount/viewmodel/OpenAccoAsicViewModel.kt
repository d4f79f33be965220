/*
 * Holds the state shared by the ASIC step fragments and runs their requests. Each load and save
 * captures currentStep when called and routes its result by that step, through EventLiveData
 * notifications, stepDataLiveData or sendEvent tags. The per-step lists are cleared and refilled
 * on success and read directly by the fragments, which then observe the matching notify. Four Job
 * fields let a repeat load or save cancel the previous one of its kind. Step 4's save sets
 * openType and appraisal and chooses between success, greenId verification and step 5.
 */
package cn.com.torrovo.page.user.asicOpenAccount.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.AuditQuestionObjData
import cn.com.torrovo.data.account.EmploymentQuestionObj
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.QuestionObj
import cn.com.torrovo.data.account.RealAccountCacheObj
import cn.com.torrovo.data.account.SaveProcessObj
import cn.com.torrovo.util.GsonUtil
import kotlinx.coroutines.Job
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.EventLiveData
import unnamed.OpenStep
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.requestNetWithLoading
import unnamed.toIntSafe

/**
 * ASIC 开户流程（第 1 至 5 步）共用：当前步骤、各步骤的取数/保存、问卷、第五步证件上传的提交
 */
class OpenAccoAsicViewModel : BaseViewModel() {

    // 是否为重置问题
    var isResetQuestion = false

    // 当前步骤
    var currentStep: OpenStep = OpenStep.STEP_1_1

    // 开户结果页类型（第 4 步保存后由服务端给出）
    var openType = 1

    /**
     * Null until a step-4 save returns data. isAppraisal treats null as true.
     */
    private var appraisal: Boolean? = null

    // 第 4 步已保存的资料
    private var cacheDataFourth: RealAccountCacheObj? = null

    /**
     * Each field holds the latest request of its kind, so a repeat call cancels the one still in
     * flight.
     */
    var getDataJob: Job? = null
    var saveDataJob: Job? = null
    var step2Job: Job? = null
    var step3Job: Job? = null

    // 问卷：题目与作答（题目 id -> 选项）
    val quizQuestionList = mutableListOf<QuestionObj>()
    val quizAnswerMap = mutableMapOf<String, String>()

    val loadQuestionNotify = EventLiveData<Unit>()
    /**
     * Fed by both quiz calls when they get code 1010100088.
     */
    val rejectLiveData = EventLiveData<AuditQuestionObjData?>()
    val failedNotify = EventLiveData<Unit>()
    val successfulLiveData = EventLiveData<String?>()

    // 第 1-1、1-2 步已保存的资料（步骤 -> 资料），各步骤页面只取自己步骤的
    val stepDataLiveData = MutableLiveData<Pair<OpenStep, RealAccountCacheObj?>>()

    // 第 2 步：就业与财务问题，及各题所选选项（题目 id -> 选项 id，未选为 -1）
    val employmentList = mutableListOf<EmploymentQuestionObj>()
    /**
     * Entries survive reloads, because loading only adds ids that are missing.
     */
    val employmentSelected = HashMap<Int, Int>()
    val employmentLoadedNotify = EventLiveData<Unit>()

    // 第 3 步：交易平台及其账户类型与币种
    val platformList = mutableListOf<PlatFormAccountDataOld.Obj>()
    val platformLoadedNotify = EventLiveData<Unit>()

    // 第 4 步
    val loadDataNotifyFourth = EventLiveData<Unit>()
    val questionResultLiveData = EventLiveData<Pair<Boolean, String>>()
    val openSuccessNotify = EventLiveData<Unit>()
    val greenIdVerifyNotify = EventLiveData<Unit>()
    val gotoStepFifthNotify = EventLiveData<Unit>()

    // 第 5 步
    val hideLoadingNotify = EventLiveData<Unit>()
    val withdrawPoaCompleteNotify = EventLiveData<Unit>()
    /**
     * A MutableLiveData keeps its last value, so an observer that attaches later still receives
     * it.
     */
    val saveFifthLiveData = MutableLiveData<SaveProcessObj?>()
    // 第 5 步证件选择页可以显示
    val showStep5UiNotify = EventLiveData<Unit>()

    /**
     * Only an explicit false returns false. Null and true both give true.
     */
    fun isAppraisal(): Boolean = appraisal != false

    /**
     * Filled only by getDataApi on STEP_4.
     */
    fun getCacheDataFourth(): RealAccountCacheObj? = cacheDataFourth

    fun closeActivity() {
        sendEvent("event_tag_asic_close_activity")
    }

    /**
     * The when has no else, so every OpenStep value must be listed here. The same names are used
     * both in requests and in tracking.
     */
    private fun stepName(step: OpenStep): String = when (step) {
        OpenStep.STEP_1_1 -> "1-1"
        OpenStep.STEP_1_2 -> "1-2"
        OpenStep.STEP_2 -> "2"
        OpenStep.STEP_3 -> "3"
        OpenStep.STEP_4 -> "4"
        OpenStep.STEP_5 -> "5"
    }

    /**
     * 当前步骤已保存的资料：第 4 步交给页面回显；第 5 步按认证方式打开 H5（greenId）或显示证件上传
     */
    fun getDataApi() {
        // The step is captured so the reply is routed to the step that was requested, even if
        // currentStep changes before it arrives.
        val step = currentStep
        getDataJob?.cancel()
        getDataJob = requestNetWithLoading(api = {
            ApiClient.hgwApi().getStepData(mapOf("apiVersion" to 1, "step" to stepName(step)))
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            when (step) {
                // The data is cached before notifying, so the observer can read it through
                // getCacheDataFourth.
                OpenStep.STEP_4 -> {
                    cacheDataFourth = it.data
                    loadDataNotifyFourth.value = Unit
                }

                OpenStep.STEP_5 -> {
                    // Only the exact "greenid" opens H5. Any other value, null included, shows the
                    // document upload.
                    if (it.data?.verifyMethod == "greenid") {
                        sendEvent(DataEvent("event_tag_asic_fifth_to_h5"))
                    } else {
                        sendEvent(DataEvent("event_tag_asic_fifth_show_poi"))
                    }
                }

                else -> stepDataLiveData.value = Pair(step, it.data)
            }
        }, showLoading = true)
    }

    /**
     * 第 2 步：就业与财务问题
     */
    fun getEmploymentQuestionsApi() {
        step2Job?.cancel()
        // On success the list is replaced, but selections are only seeded with -1 for new ids.
        // Picks from an earlier load stay, and ids no longer listed remain in the map.
        step2Job = requestNetWithLoading(api = {
            ApiClient.hgwApi().getEmploymentQuestions()
        }, success = {
            if (!it.isSuccess) {
                // A failed reply leaves the previous list and selections as they were.
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            employmentList.clear()
            employmentList.addAll(it.data.orEmpty())
            employmentList.forEach { question ->
                employmentSelected.getOrPut(question.questionId.toIntSafe()) { -1 }
            }
            employmentLoadedNotify.value = Unit
        }, showLoading = true)
    }

    /**
     * 第 3 步：可开的平台、账户类型与币种
     */
    fun getPlatformAccountTypeApi() {
        step3Job?.cancel()
        // Failure leaves platformList unchanged and sends no notify.
        step3Job = requestNetWithLoading(api = {
            ApiClient.networkApi().getPlatFormAccountTypeCurrency(hashMapOf())
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            platformList.clear()
            platformList.addAll(it.data.orEmpty())
            platformLoadedNotify.value = Unit
        }, showLoading = true)
    }

    /**
     * 保存当前步骤。第 4 步按结果走开户成功 / greenId / 第 5 步，或提示被拒；第 5 步结果交给上传页；
     * 其他步骤在 goNext 时进入下一步。
     */
    fun saveDataApi(param: Map<String, Any?>, goNext: Boolean = true) {
        // Captured for the same reason as in getDataApi: the reply is handled by the step that
        // saved.
        val step = currentStep
        saveDataJob?.cancel()
        saveDataJob = requestNetWithLoading(api = {
            ApiClient.hgwApi().saveStepData(GsonUtil.toJson(param).toRequestBody("application/json".toMediaTypeOrNull()))
        }, success = {
            hideLoadingNotify.value = Unit
            when (step) {
                // Step 4 hands over code, message and data even when the reply is not a success,
                // since onStepFourSaved checks the codes itself.
                OpenStep.STEP_4 -> onStepFourSaved(it.code(), it.message(), it.data)
                OpenStep.STEP_5 -> {
                    if (it.isSuccess) {
                        // Set only on success. A failure shows a toast and leaves the last value.
                        saveFifthLiveData.value = it.data
                    } else {
                        ToastUtils.showToast(it.message())
                    }
                }

                else -> {
                    if (!it.isSuccess) {
                        ToastUtils.showToast(it.message())
                    } else if (goNext) {
                        sendEvent("event_tag_asic_go_next_step")
                    }
                }
            }
        }, error = {
            hideLoadingNotify.value = Unit
        }, showLoading = true)
    }

    private fun onStepFourSaved(code: String, message: String, data: SaveProcessObj?) {
        // These specific codes are checked before the 200 check. 1010100012 posts Pair(false,
        // message).
        if (code == "1010100012") {
            questionResultLiveData.value = Pair(false, message)
            return
        }
        // These two codes post Pair(true, message), and openType and appraisal stay as they were.
        if (code == "1010100013" || code == "1010100011") {
            questionResultLiveData.value = Pair(true, message)
            return
        }
        // Any other non-200 code only shows a toast.
        if (code != "200") {
            ToastUtils.showToast(message)
            return
        }
        // A missing type falls back to 1.
        openType = data?.type ?: 1
        appraisal = data?.appraisal
        SensorsTracker.login(data?.emailEventID)
        // Order decides the outcome. Example: skipNextStep true with verifyMethod "greenid" posts
        // openSuccessNotify only.
        when {
            data?.skipNextStep == true -> openSuccessNotify.value = Unit
            data?.verifyMethod == "greenid" -> greenIdVerifyNotify.value = Unit
            else -> gotoStepFifthNotify.value = Unit
        }
    }

    /**
     * 出金时补交地址证明（每个文件一组 crmAddress / aliAddress）
     */
    fun addressUploadApi(param: HashMap<String, Any?>) {
        // Null values are dropped, since fields holds non-null Any.
        val fields = HashMap<String, Any>()
        param.forEach { (key, value) -> if (value != null) fields[key] = value }
        // Not kept in a Job, so a repeat call does not cancel an earlier one.
        requestNetWithLoading(api = {
            ApiClient.networkApi().updateIdOrAddressProof(fields)
        }, success = {
            hideLoadingNotify.value = Unit
            if (it.isSuccess) {
                withdrawPoaCompleteNotify.value = Unit
            } else {
                ToastUtils.showToast(it.message())
            }
        }, error = {
            hideLoadingNotify.value = Unit
        }, showLoading = true)
    }

    /**
     * 第 5 步证件选择页显示：通知页面并记录页面浏览
     */
    fun showUIByStep5() {
        // Setting the step first means later saves and sensorsTrackClick use STEP_5.
        currentStep = OpenStep.STEP_5
        showStep5UiNotify.value = Unit
        sensorsOpenIdentityPageView()
    }

    // 问卷题目
    fun getQustionListApi() {
        // Not kept in a Job, so each call runs on its own.
        requestNetWithLoading(api = {
            ApiClient.hgwApi().getAppraisalListData()
        }, success = {
            when {
                it.isSuccess -> {
                    quizQuestionList.clear()
                    // Missing data leaves the list empty, and the notify still fires.
                    quizQuestionList.addAll(it.data?.list.orEmpty())
                    loadQuestionNotify.value = Unit
                }

                it.code() == "1010100088" -> rejectLiveData.value = it.data
                else -> ToastUtils.showToast(it.message())
            }
        }, showLoading = true)
    }

    /**
     * 提交问卷：按题目顺序提交各题所选答案，如 {"userAnswers":["A","C"]}
     */
    fun auditRightAnswerApi(answerMap: Map<String, String>) {
        // Answers follow quizQuestionList order, and missing or empty answers are dropped.
        // Example: answers {g1: "B", g2: ""} for questions g1, g2 send ["B"]. Each dropped answer
        // shifts the later answers one place earlier.
        val answers = quizQuestionList.mapNotNull { question -> answerMap[question.subjectGuid.orEmpty()] }
            .filter { it.isNotEmpty() }
        requestNetWithLoading(api = {
            ApiClient.hgwApi().submitAnswers(
                GsonUtil.toJson(hashMapOf("userAnswers" to answers)).toRequestBody("application/json".toMediaTypeOrNull())
            )
        }, success = {
            when {
                // The success message is passed on as the value.
                it.isSuccess -> successfulLiveData.value = it.message()
                it.code() == "1010100088" -> rejectLiveData.value = it.data
                it.code() == "1010100103" -> failedNotify.value = Unit
                else -> ToastUtils.showToast(it.message())
            }
        }, showLoading = true)
    }

    fun sensorsOpenIdentityPageView() {
        val sensorsBean = JSONObject()
        sensorsBean.put("openidentity_level", "ASIC")
        SensorsTracker.track("OpenIdentityPage_View", sensorsBean)
    }

    /**
     * The step name is read from currentStep at call time.
     */
    fun sensorsTrackClick() {
        val sensorsBean = JSONObject()
        sensorsBean.put("openidentity_level", "ASIC")
        sensorsBean.put("openidentity_step", stepName(currentStep))
        sensorsBean.put("button_name", "ASIC-Next")
        SensorsTracker.track("OpenIdentityPage_Click", sensorsBean)
    }
}
