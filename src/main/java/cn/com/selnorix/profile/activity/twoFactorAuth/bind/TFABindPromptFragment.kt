/*
 * This is the opening screen of the two-factor binding flow: it explains the process, links to the
 * authenticator listing and a disclaimer, and starts binding. initData writes loadingStatus to the
 * shared TFABindViewModel and sets the login-only section from loginType. Enable navigates to the
 * link fragment and logs an analytics event, and back finishes the whole host activity. The
 * authenticator link opens the Play Store app when the availability check returns 0. Otherwise, or
 * when that attempt throws, it opens a plain VIEW intent for the same listing.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.bind

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import cn.com.selnorix.R
import unnamed.AnalyticsTracker
import unnamed.BaseFragment
import unnamed.FontUtils
import unnamed.PlayServicesAvailability
import unnamed.ThemeManager
import unnamed.TFABindViewModel
import unnamed.TfaBindPromptBinding
import unnamed.clickNoRepeat

class TFABindPromptFragment : BaseFragment() {

    private val binding by lazy { TfaBindPromptBinding.inflate(layoutInflater) }

    private val viewModel: TFABindViewModel by activityViewModels()

    override fun initData() {
        viewModel.loadingStatus.value = 11
        viewModel.loginType.observe(this) {
            // This when has no else branch, so a null or unlisted loginType leaves layoutLoginOnly
            // with the visibility it already has.
            when (it) {
                "login" -> binding.layoutLoginOnly.visibility = View.VISIBLE
                "withdrawals" -> binding.layoutLoginOnly.visibility = View.GONE
                "fb_login" -> binding.layoutLoginOnly.visibility = View.VISIBLE
                "setting" -> binding.layoutLoginOnly.visibility = View.GONE
            }
        }
    }


    override fun initView() {
        super.initView()
        // Finishing the activity, rather than popping a destination, closes every fragment of this
        // flow at once.
        binding.ivBack.clickNoRepeat {
            requireActivity().finish()
        }
        binding.tvTitle.text = getString(R.string.two_factor_authentication)
        binding.tvEnable.clickNoRepeat {
            // Navigation runs first, so if navigate throws, the analytics event is not logged.
            findNavController().navigate(R.id.action_global_TFABindLinkFragment)
            AnalyticsTracker.getInstance().logEvent("profile_account_security_2FA_enable_button_click")
        }

        //google authenticator click
        binding.tvGoogleAuthenticator.setLinkSpan(
            "Google Authenticator",
            ThemeManager.getInstance().getAttrColor(requireContext(), R.attr.color_c1d1d1d_cd2fc61)
        ) {
            // The try covers both the availability check and startActivity, so a failure in either
            // falls back to openAuthenticatorStore.
            try {
                val status =
                    PlayServicesAvailability.getInstance().checkAvailability(requireContext()) //Check if google play service is installed.
                if (status == 0) { //already installed. Go to app google authenticator page on play store.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2&pli=1")
                    // setPackage limits the intent to the Play Store app. If that app cannot
                    // handle it, startActivity throws ActivityNotFoundException and the catch
                    // below uses the fallback.
                    intent.setPackage("com.android.vending")
                    startActivity(intent)
                } else { //not installed. Go to browser google authenticator page on play store.
                    openAuthenticatorStore()
                }
            } catch (ex: Exception) {
                // Default to open google authenticator page on web browser.
                openAuthenticatorStore()
            }
        }
        binding.tvGoogleAuthenticator.typeface = FontUtils.getFont(requireContext(), R.font.at_hauss_retina)

        //disclaimer
        binding.tvDisclaimer.setLinkSpan(getString(R.string.disclaimer), ThemeManager.getInstance().getAttrColor(requireContext(), R.attr.color_cb81d1d1d_c99ffffff)) {
            openActivity(DisclaimerActivity::class.java)
        }
        binding.tvDisclaimer.typeface = FontUtils.getFont(requireContext(), R.font.at_hauss_retina)
    }

    /**
     * This uses the same listing URL without a package, so the system may hand it to any app that
     * handles the link, such as a browser.
     */
    fun openAuthenticatorStore() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data =
            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2&pli=1")
        startActivity(intent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }
}
