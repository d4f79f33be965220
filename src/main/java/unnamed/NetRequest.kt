/*
 * Runs ViewModel network calls as coroutines in viewModelScope and routes each outcome to success
 * or error callbacks, with shared logging. Single calls use runCatching and then fold, so exactly
 * one of onSuccess or onError is invoked for a completed request. The batch variant starts one
 * async per request and records each failure in its own BatchItemResult, so one failing call does
 * not abort the others. The loading variants set model.loadingChange.showDialog to true before
 * launching. Failure clears it every time, while success clears it only when dismissOnSuccess is
 * set. The generic extension overloads cast the Any? result back to the caller's declared type.
 */
package unnamed

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 批量并发请求多条网络接口
 *
 * @param requests 要并发执行的挂起请求集合，列表项顺序与结果索引一致
 * @param onSuccess 全部请求均已执行完毕后触发，[List] 各项按列表顺序对应各请求的 [BatchItemResult.success]/结果或异常
 * @param onError 批量编排或成功回调中抛出的异常
 * @param showLoading 是否在发起批量前显示 ViewModel 级加载提示
 * @param dismissOnSuccess 成功收尾是否关闭加载提示（失败路径始终会尝试关闭加载提示）
 * @param silent 为 true 时跳过内部 [ExceptionMapper] 与日志记录
 */
fun batchRequestNet(
    model: BaseViewModel,
    requests: List<suspend () -> Any?>,
    onSuccess: (List<BatchItemResult>) -> Unit,
    onError: (Throwable) -> Unit = { },
    showLoading: Boolean = false,
    dismissOnSuccess: Boolean = true,
    silent: Boolean = false
): Job {
    // postValue is used so the dialog flag can be set from any thread; it is set before launch,
    // outside the coroutine.
    if (showLoading) {
        model.loadingChange.showDialog.postValue(true)
    }
    // The returned Job lets the caller cancel the batch, and clearing the ViewModel cancels it
    // along with viewModelScope.
    return model.viewModelScope.launch {
        try {
            // mapIndexed starts every async at once so the requests run concurrently; awaitAll
            // keeps list order, so results[i] belongs to requests[i]. An empty list yields an
            // empty result list.
            val results = requests.mapIndexed { index, request ->
                async {
                    // A per-item failure becomes success=false with its error, so awaitAll does
                    // not fail. For example, three requests where index 1 throws give successes
                    // true, false and true.
                    try {
                        BatchItemResult(
                            true,
                            withContext(Dispatchers.IO) {
                                request()
                            },
                            null,
                            index
                        )
                    } catch (e: Throwable) {
                        // Per-item failures are printed and logged even when silent is true.
                        e.printStackTrace()
                        LogUtil.log(
                            "batchRequestNet -> Request $index failed: ${e.message}"
                        )
                        BatchItemResult(false, null, e, index)
                    }
                }
            }.awaitAll()
            // With dismissOnSuccess false the dialog stays shown, and the caller must clear it.
            if (dismissOnSuccess) model.loadingChange.showDialog.postValue(false)
            // onSuccess runs inside the try, so an exception it throws is caught below and handed
            // to onError after the dialog has been dismissed.
            onSuccess(results)
        } catch (e: Exception) {
            // The dialog is cleared before the cancellation check, so a cancelled batch also hides
            // it.
            model.loadingChange.showDialog.postValue(false)
            // Rethrowing cancellation lets it propagate normally, and onError is not called for
            // it.
            if (e is CancellationException) throw e
            e.printStackTrace()
            if (!silent) {
                // The mapped root cause is used only for the log text; onError still receives the
                // original exception.
                val ex = ExceptionMapper.map(e).rootCause()
                LogUtil.log("batchRequestNet -> Batch execution failed: ${ex?.message}")
            }
            onError(e)
        }
    }
}

/** Vararg convenience overload of [batchRequestNet]. */
fun batchRequestNetVarargs(
    model: BaseViewModel,
    onSuccess: (List<BatchItemResult>) -> Unit,
    onError: (Throwable) -> Unit,
    showLoading: Boolean,
    dismissOnSuccess: Boolean,
    vararg requests: suspend () -> Any?
) = batchRequestNet(model, requests.toList(), onSuccess, onError, showLoading, dismissOnSuccess)

/**
 * 网络请求（无 loading 弹窗）
 *
 * 在 ViewModel 作用域内于 [Dispatchers.IO] 执行 [request]，统一做 try/catch、成功结果透出、错误打印与经 [ExceptionMapper] 映射后的日志等，减少重复样板代码。
 */
fun requestNet(
    model: AndroidViewModel,
    request: suspend () -> Any?,
    onSuccess: (Any?) -> Unit,
    onError: (Throwable) -> Unit = { },
    silent: Boolean = false
): Job {
    // This variant takes a plain AndroidViewModel and does no loading-dialog handling.
    return model.viewModelScope.launch {
        runCatching {
            // Only the request runs on IO; the fold callbacks run back in the launching
            // coroutine's context.
            withContext(Dispatchers.IO) {
                request()
            }
        }.fold(
            onSuccess = { onSuccess(it) },
            onFailure = {
                it.printStackTrace()
                if (!silent) {
                    // silent skips mapping and logging, but printStackTrace above still runs.
                    val ex = ExceptionMapper.map(it).rootCause()
                    LogUtil.log("errMsg -> ${ex?.message}")
                }
                onError(it)
            }
        )
    }
}

/**
 * Unlike requestNet, the request is called in viewModelScope's own context here, with no switch to
 * Dispatchers.IO. showLoading defaults to false, while requestNetWithLoadingDefaults defaults it
 * to true.
 */
fun requestNetWithLoading(
    model: BaseViewModel,
    request: suspend () -> Any?,
    onSuccess: (Any?) -> Unit,
    onError: (Throwable) -> Unit = { },
    showLoading: Boolean = false,
    dismissOnSuccess: Boolean = true,
    silent: Boolean = false
): Job {
    if (showLoading) {
        model.loadingChange.showDialog.postValue(true)
    }
    return model.viewModelScope.launch {
        runCatching {
            request()
        }.fold(
            onSuccess = {
                if (dismissOnSuccess) model.loadingChange.showDialog.postValue(false)
                onSuccess(it)
            },
            onFailure = {
                model.loadingChange.showDialog.postValue(false)
                it.printStackTrace()
                if (!silent) {
                    val ex = ExceptionMapper.map(it).rootCause()
                    LogUtil.log("errMsg -> ${ex?.message}")
                }
                onError(it)
            }
        )
    }
}

/**
 * 带 loading 的网络请求，[onSuccess] 收到 [request] 的返回值本身（类型不变）
 */
@Suppress("UNCHECKED_CAST")
fun <R> BaseViewModel.requestNetWithLoadingDefaults(
    request: suspend () -> R,
    onSuccess: (R) -> Unit,
    onError: (Throwable) -> Unit = { },
    showLoading: Boolean = true,
    dismissOnSuccess: Boolean = true,
    silent: Boolean = false
): Job = requestNetWithLoading(this, request, { onSuccess(it as R) }, onError, showLoading, dismissOnSuccess, silent)

/**
 * 带 loading 的网络请求（命名参数 api / success / error 的写法），[success] 收到 [api] 的返回值本身
 */
@Suppress("UNCHECKED_CAST")
fun <R> BaseViewModel.requestNetWithLoading(
    api: suspend () -> R,
    success: (R) -> Unit,
    error: (Throwable) -> Unit = { },
    showLoading: Boolean = false
): Job = requestNetWithLoading(this, api, { success(it as R) }, error, showLoading)

/**
 * 无 loading 的网络请求，[onSuccess] 收到接口的 [ApiResponse]
 */
@Suppress("UNCHECKED_CAST")
fun <T> AndroidViewModel.requestNetDefaults(
    request: suspend () -> ApiResponse<T>,
    onSuccess: (ApiResponse<T>) -> Unit,
    onError: (Throwable) -> Unit = { },
    silent: Boolean = false
): Job = requestNet(this, request, { onSuccess(it as ApiResponse<T>) }, onError, silent)
