/*
 * Shows a fixed block of disclaimer text about downloading third-party software, under a title bar
 * whose back arrow closes the screen. The view binding is inflated once, on first access in
 * onCreate. setContentView installs that same instance, so the text and title set afterwards land
 * on the views that are on screen.
 */
package cn.com.selnorix.profile.activity.twoFactorAuth.bind

import android.os.Bundle
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.DisclaimerBinding

class DisclaimerActivity : BaseActivity() {
    /**
     * Lazy, so inflation waits until onCreate first reads it, when layoutInflater is available;
     * every later access returns the same view hierarchy.
     */
    val binding by lazy { DisclaimerBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing binding.root here triggers the lazy inflation and attaches those views, so the
        // assignments below change what the user sees.
        setContentView(binding.root)

        // The body is a hard-coded literal rather than a string resource, so it shows in this
        // wording whatever the device language; the \n\n pairs leave a blank line between
        // paragraphs.
        binding.tvContent.text =
            "Using any downloadable third-party software from the internet carries inherent risks. You are strongly advised to thoroughly understand these potential risks before proceeding with any downloads. \n\nLinks to third-party software on this website are provided without any warranties, either expressed or implied, including fitness for a specific purpose or non-infringement. Such software is to be used/downloaded at your discretion and risk, under the agreement that you accept sole responsibility for any harm caused to your computer system, devices or loss of data.\n\nYou are solely responsible for adequately protecting and backing up your data and equipment related to the linked software on this website. We are and will not be liable for any damages you may experience from downloading, installing, using, modifying, or distributing such software. \n\nWe do not provide any warranty for the usage of any third-party software, nor do we guarantee the accuracy of information or advice obtained by you from us or this website, whether it is conveyed orally or in writing. \n\nBy using third-party software links on this website, you agree to absolve us of any accountability and commit not to bring forth any legal claims, including those associated with loss of data, work delays, loss of profits, or any other possible risks resulting from using the software.\n\nYou are aware that we make no guarantee regarding the use of third-party software, including it meeting your requirements, being uninterrupted, timely, secure, error-free, effective, accurate, or reliable. We also do not guarantee the quality of the software will be up to your expectation and we will not be liable for any errors or problems arising from downloads on this website.\n\nThe links to third-party software and related documentation may be subject to technical mistakes, inaccuracies, typographical errors, changes to third-party links and documentation without prior notice, and outdated software information. We take no responsibility for errors or omissions in third-party software or documentation available on their respective websites.\n\nUnder no circumstances, whether or not we were informed of the possibility of such damages, shall we be held liable for any special, punitive, incidental, indirect, or consequential damages, including loss of use, data, profits, or any liability, arising from or in connection with the use of third-party software.\n"
        // finish() only asks the activity to close, so the listener still goes on to report the
        // click to the Sensors Data helper.
        binding.titleBar.ivBack.setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Unlike the body text, the title comes from a string resource.
        binding.titleBar.tvTitle.text = getString(R.string.disclaimer)
    }

}
