/*
 * Shows the secret key and QR code that the user adds to an authenticator app, then moves to the
 * next binding destination. It shares an activity-scoped TFABindViewModel with the other binding
 * screens. initData sets loadingStatus, shows a loading dialog if no setting has arrived by the
 * time the fragment starts, and observes tfaSetting. Each non-null setting is decrypted, parsed
 * into a TFASettingBean.Obj and bound to the key text and QR image. Tapping the key copies it to
 * the clipboard.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.bind

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import cn.com.selnorix.R
import cn.com.selnorix.data.account.TFASettingBean
import cn.com.selnorix.util.GsonUtil
import unnamed.BaseFragment
import unnamed.CryptoUtils
import unnamed.ImageLoader
import unnamed.ToastUtils
import unnamed.TFABindViewModel
import unnamed.TfaBindLinkBinding
import unnamed.ifNull

class TFABindLinkFragment : BaseFragment() {

    /**
     * The binding is inflated lazily and only once, so onCreateView returns the same view tree
     * that initView and initData bind to.
     */
    private val binding by lazy { TfaBindLinkBinding.inflate(layoutInflater) }

    private val viewModel: TFABindViewModel by activityViewModels()

    override fun initData() {
        super.initData()
        viewModel.loadingStatus.value = 1
        // The check waits until the fragment is STARTED, so the dialog appears only if the shared
        // view model still has no setting at that point.
        lifecycleScope.launchWhenStarted {
            if (viewModel.tfaSetting.value == null) {
                showLoadingDialog()
            }
        }
        // hideLoadingDialog runs on every emission, including null, so a null setting closes the
        // dialog but leaves the key and QR code empty.
        viewModel.tfaSetting.observe(this) { t ->
            hideLoadingDialog()
            if (t != null) {
                // The setting payload arrives encrypted; decrypt it before parsing.
                val key = t.data.obj.ifNull()
                val deKey = CryptoUtils.decrypt(key, "YOUR_DECRYPTION_KEY")
                // link is handled as nullable, so a null parse result passes null on, and
                // setText(null) shows empty text.
                val link = GsonUtil.fromJson(deKey, TFASettingBean.Obj::class.java)
                binding.tvSecretKey.setText(link?.secretKey)
                ImageLoader.loadImage(this, link?.qrCode, binding.ivQrCode)
            }
        }
    }

    override fun initView() {
        super.initView()

        binding.tvNext.setOnClickListener {
            findNavController().navigate(R.id.action_global_bind_TFAPwdFragment)
        }
        binding.tvBackHint.text = getString(R.string.head_back_to_x_new_authenticator, getString(R.string.app_name))

        binding.tvSecretKey.setOnClickListener {
            // The blank check stops an empty key from being copied, and stops the success toast,
            // before the setting has loaded.
            if (binding.tvSecretKey.text.isBlank().not()) {
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("label", binding.tvSecretKey.text)
                clipboard.setPrimaryClip(clip)
                ToastUtils.showToast(getString(R.string.success))

            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }
}
