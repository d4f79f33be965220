/*
 * Hosts the card payment sheet from a fragment that is added to the activity without a container,
 * under a fixed tag. show packs the parameters into the arguments, and onCreate hands them to a
 * ViewModel. Each time the ViewModel's cardData emits, a BottomPayDialog is built and shown.
 * Dialog callbacks become EventBus DataEvents for show, complete, reject and dismiss. Outside code
 * steers the open sheet through startLoading, stopLoading, onVerifyResult, closeDialog and
 * dismiss. Closing dismisses the sheet and removes this fragment, choosing the commit style from
 * the activity's lifecycle state.
 */
package cn.com.torrovo.widget.dialog

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.data.card.CardPayDialogParams
import unnamed.BaseDialog
import org.greenrobot.eventbus.EventBus
import unnamed.LogUtil
import androidx.lifecycle.viewmodel.MutableCreationExtras
import unnamed.Tracker

class BottomPayDialogFragment : Fragment() {

    private var dialog: BottomPayDialog? = null

    companion object {

        /**
         * These are declared as companion extensions so they can set the private dialog field. If
         * no verify method is known yet, the sheet starts with the slider and button hidden and
         * the spinner running until onVerifyResult arrives. The show event carries this fragment
         * so that receivers can reach it.
         */
        private fun BottomPayDialogFragment.createAndShowDialog(params: CardPayDialogParams) {
            // Outside taps and back presses are turned off for this sheet.
            dialog = BottomPayDialog.Builder(requireActivity())
                .setOrderData(params.cardPayData)
                .dismissOnTouchOutside(false)
                .setDismissOnBackPressed(false)
                .setOnRejectListener { handleRejectCallback(it) }
                .setOnCompleteListener { handleCompleteCallback(it) }
                .setOnDismissListener { handleDismissCallback() }
                .build() as BottomPayDialog?
            dialog?.showDialog()
            if (params.verifyMethod == null) {
                dialog?.setVerifyState(null)
                dialog?.startLoading()
            }
            EventBus.getDefault().post(DataEvent("notice_card_pay_show", this))
        }

        /**
         * Reject both reports the event and closes the sheet, while complete only reports, leaving
         * the sheet open for whoever handles that event.
         */
        private fun BottomPayDialogFragment.handleRejectCallback(it: BaseDialog) {
            trackReject()
            closeDialog()
        }

        private fun BottomPayDialogFragment.handleCompleteCallback(it: BaseDialog) {
            trackComplete()
        }

        private fun BottomPayDialogFragment.handleDismissCallback() {
            trackDismiss()
        }

        /**
         * The params travel in the arguments bundle under the key that onCreate reads.
         */
        fun show(activity: Activity, params: CardPayDialogParams) {
            val manager = BottomPayDialogFragment().apply {
                arguments =
                    Bundle().apply { putParcelable("KEY_PARAMS", params) }
            }
            manager.attachToActivity(activity)
        }
    }

    fun startLoading() {
        dialog?.startLoading()
    }

    fun closeDialog() {
        dialog?.dismissDialog()
        removeSelf()
    }

    /**
     * Returns null when no dialog has been built yet.
     */
    fun isDialogShowing(): Boolean? {
        return dialog?.isShow()
    }

    fun trackComplete() {
        LogUtil.d("BottomPayDialog", "OnComplete")
        EventBus.getDefault().post(DataEvent("notice_card_pay_complete"))
    }

    fun trackReject() {
        LogUtil.d("BottomPayDialog", "OnReject")
        EventBus.getDefault().post(DataEvent("notice_card_pay_reject"))
    }

    /**
     * Nothing happens unless the fragment is added. With the activity resumed, the removal runs at
     * once through commitNow. Otherwise commitAllowingStateLoss avoids the exception that a normal
     * commit throws after state has been saved.
     */
    fun removeSelf() {
        activity?.run {
            if (!isAdded) return@run
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                val activity = this as FragmentActivity
                activity.supportFragmentManager.beginTransaction().run {
                    remove(this@BottomPayDialogFragment)
                    commitNow()
                }
            } else {
                val activity = this as FragmentActivity
                activity.supportFragmentManager.beginTransaction().run {
                    remove(this@BottomPayDialogFragment)
                    commitAllowingStateLoss()
                }
            }
        }
        LogUtil.d("BottomPayDialog", "removeSelf")
    }

    /**
     * A value of -1 keeps the spinner turning, and any other value stops it before the verify
     * state decides which actions show. The tracked page is OOB_SwitchBar_View only for 2, and
     * OOB_BIO_View for every other value, including null.
     */
    fun onVerifyResult(verifyMethod: Int?) {
        if (verifyMethod != -1) {
            stopLoading()
        }
        dialog?.setVerifyState(verifyMethod)
        val pageName = when (verifyMethod) {
            2 -> "OOB_SwitchBar_View"
            else -> "OOB_BIO_View"
        }
        Tracker.track(
            pageName
        )
    }

    /**
     * 执行 fragment 事务
     */
    fun attachToActivity(hostActivity: Activity) {
        // Only a FragmentActivity can hold this fragment, and the tag check keeps one instance per
        // activity.
        if (hostActivity !is FragmentActivity) return

        val manager = hostActivity.supportFragmentManager
        if (manager.findFragmentByTag("BottomPayDialogFragment") != null) return

        LogUtil.d("BottomPayDialog", "${hostActivity.javaClass.simpleName}, ${hostActivity.lifecycle.currentState}")

        // commit() schedules the transaction rather than running it immediately.
        manager.beginTransaction().run {
            add(this@BottomPayDialogFragment, "BottomPayDialogFragment")
            commit()
        }
    }

    fun stopLoading() {
        dialog?.stopLoading()
    }

    fun dismiss() {
        dialog?.dismiss()
        removeSelf()
    }

    private fun trackDismiss() {
        LogUtil.d("BottomPayDialog", "OnDismiss")
        EventBus.getDefault().post(DataEvent("notice_card_pay_dismiss"))
    }

    /**
     * Without params the method returns early, so no ViewModel is created and no dialog appears.
     * The cardData observer is tied to this fragment's lifecycle, and each emission builds a new
     * dialog that replaces the dialog field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = MutableCreationExtras()
        val cardParams = arguments?.getParcelable<CardPayDialogParams>("KEY_PARAMS")
        if (cardParams == null) return
        extras.set(BottomPayDialogFragmentViewModel.CARD_PARAMS_KEY, cardParams)
        ViewModelProvider.create(
            this,
            BottomPayDialogFragmentViewModel.Factory,
            extras
        ).get(BottomPayDialogFragmentViewModel::class)
            .cardData.observe(this@BottomPayDialogFragment) { params -> createAndShowDialog(params) }
    }
}
