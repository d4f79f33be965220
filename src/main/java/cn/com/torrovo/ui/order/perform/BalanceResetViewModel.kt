/*
 * Holds the state behind the negative-balance reset option. accountBalanceCheckReset asks the
 * server whether the account can be reset and publishes Visible or Gone in showReset.
 * accountBalanceNegativeReset performs the reset and emits the server's message on
 * resetMsgOnSuccess. handleMessage pushes any text onto messageFlow. Both requests read the token
 * and account number from UserSession at the moment they are called.
 */
package cn.com.torrovo.ui.order.perform

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.requestNetWithLoading

class BalanceResetViewModel : BaseViewModel() {

    /**
     * Starts as Gone, so the option stays hidden until a check returns true.
     */
    private val _showReset = MutableStateFlow<ResetVisibility>(ResetVisibility.Gone)
    val showReset = _showReset.asStateFlow()

    /**
     * No replay: each emission reaches only the collectors active at that moment.
     */
    private val _resetMsgOnSuccess = MutableSharedFlow<String>()
    val resetMsgOnSuccess = _resetMsgOnSuccess.asSharedFlow()

    private val _messageFlow = MutableSharedFlow<String>()
    val messageFlow = _messageFlow.asSharedFlow()

    fun handleMessage(message: String = "handleMessage") {
        viewModelScope.launch {
            _messageFlow.emit(message)
        }
    }

    fun accountBalanceCheckReset() {
        val token = UserSession.getToken()
        val accountNo = UserSession.getAccountNo()
        // Returns without a request when either value is empty or null, leaving showReset
        // unchanged.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(accountNo)) return
        val params = hashMapOf<String, Any>("token" to token, "accountNo" to accountNo)

        requestNetWithLoading(
            api = {
                ApiClient.networkApi().checkAccountReset(params)
            },
            success = {
                val canReset = it?.data?.obj == true
                viewModelScope.launch {
                    // Only a data.obj exactly equal to true shows the option; null, false or
                    // missing data hide it.
                    _showReset.emit(if (canReset) ResetVisibility.Visible else ResetVisibility.Gone)

                }
            }
        )
    }

    fun accountBalanceNegativeReset() {
        val params = hashMapOf<String, Any>(
            "token" to UserSession.getToken(),
            "accountNo" to UserSession.getAccountNo()
        )

        requestNetWithLoading(
            api = {
                ApiClient.networkApi().resetNegativeBalance(params)
            },
            success = {
                viewModelScope.launch {
                    // A null response or a null msgInfo emits nothing.
                    val msgInfo = it?.msgInfo ?: return@launch
                    _resetMsgOnSuccess.emit(msgInfo)
                }
            },
            error = { },
            showLoading = true
        )
    }

}
