/*
 * Headless fragment that owns the verification-code dialog and bridges it to EventBus. show()
 * stores the params in arguments and adds the fragment under a fixed tag. onCreate registers for
 * events, builds the ViewModel from those params and, whenever cardData emits, builds and shows a
 * dialog. Dialog taps are forwarded as DataEvent posts, and a dismiss DataEvent from elsewhere
 * closes the dialog and removes the fragment. The fragment stays registered with EventBus until
 * onDestroy.
 */
package cn.com.torrovo.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.data.card.CardPayDialogParams
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import unnamed.LogUtil
import androidx.lifecycle.viewmodel.MutableCreationExtras
import org.greenrobot.eventbus.Subscribe
import unnamed.Tracker

class BottomPayVerificationCodeDialogFragment : Fragment() {

    /**
     * Replaced on each cardData emission, so dismissDialog acts on the most recently built dialog.
     */
    var dialog: BottomPayVerificationCodeDialog? = null

    @SuppressLint("CommitTransaction")
    private fun removeSelf() {
        activity?.apply {
            // return@apply only leaves the apply block, so the log line below still runs even when
            // nothing is removed.
            if (this@BottomPayVerificationCodeDialogFragment.isAdded.not()) return@apply
            // A RESUMED host can take the synchronous commitNow. Otherwise the host state may
            // already be saved, and commitAllowingStateLoss avoids the IllegalStateException a
            // plain commit would throw.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                supportFragmentManager.beginTransaction().apply {
                    remove(this@BottomPayVerificationCodeDialogFragment)
                    commitNow()
                }
            } else {
                supportFragmentManager.beginTransaction().apply {
                    remove(this@BottomPayVerificationCodeDialogFragment)
                    commitAllowingStateLoss()
                }
            }
        }
        LogUtil.d("BottomPayVerificationCodeDialog", "removeSelf")
    }

    private fun attachToActivity(hostActivity: Activity?) {
        // Hosts that are not a FragmentActivity are ignored, so the fragment is never added and
        // its onCreate never runs.
        when (hostActivity) {
            is FragmentActivity -> {
                // The fixed tag makes repeated show() calls no-ops while one instance is attached;
                // the new fragment is simply dropped.
                if (hostActivity.supportFragmentManager.findFragmentByTag("BottomPayVerificationCodeDialogFragment") != null) return
                hostActivity.supportFragmentManager.beginTransaction().apply {
                    add(this@BottomPayVerificationCodeDialogFragment, "BottomPayVerificationCodeDialogFragment")
                    // commit() is asynchronous, so onCreate, and with it the dialog, runs after
                    // show() returns.
                    commit()
                }
            }

            else -> {}
        }
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        removeSelf()
    }

    /**
     * This only posts an event and a tracking hit. The dialog stays open until the dismiss event
     * arrives.
     */
    private fun onVerificationComplete() {
        LogUtil.d("BottomPayVerificationCodeDialog", "OnComplete")
        EventBus.getDefault().post(DataEvent("notice_card_pay_verification_code_complete"))
        Tracker.track("OOB_APPOTP_Click")
    }

    fun onCloseClick() {
        LogUtil.d("BottomPayVerificationCodeDialog", "onClickClose")
        EventBus.getDefault().post(DataEvent("notice_card_pay_verification_code_click_close"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(data: DataEvent) {
        // Only the dismiss tag is acted on, and every other DataEvent is ignored, including the
        // two this fragment posts itself.
        if (data.tag == "notice_card_pay_verification_code_dismiss") {
            dismissDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        val factory = BottomPayDialogFragmentViewModel.Factory
        val extras = MutableCreationExtras().apply {
            // This return exits onCreate itself, not just apply. Without params no ViewModel or
            // dialog is created, although the EventBus registration above remains.
            val params = arguments?.getParcelable<CardPayDialogParams>("KEY_PARAMS") ?: return
            this.set(BottomPayDialogFragmentViewModel.CARD_PARAMS_KEY, params)
        }
        // The ViewModel is scoped to this fragment, and observing with this as owner ties delivery
        // of cardData to the fragment's lifecycle.
        ViewModelProvider.create(this, factory, extras)
            .get(BottomPayDialogFragmentViewModel::class)
            .cardData.observe(this) { cardDialogParams ->
                dialog = BottomPayVerificationCodeDialog.Builder(
                    requireActivity()
                ).setOrderData(cardDialogParams.cardPayData)
                    .setDismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .setOnCompleteListener {
                        onVerificationComplete()
                    }.setOnCloseListener {
                        onCloseClick()
                    }.build() as BottomPayVerificationCodeDialog?
                dialog?.show()
                Tracker.track("OOB_APPOTP_View")
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Creates a fresh fragment carrying params under KEY_PARAMS, the key onCreate reads back.
         */
        fun show(activity: Activity, params: CardPayDialogParams) {
            BottomPayVerificationCodeDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_PARAMS", params)
                }
            }.also {
                it.attachToActivity(activity)
            }
        }
    }
}
