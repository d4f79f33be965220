/*
 * Shows a fixed legal disclaimer about third-party software linked from the website. The whole
 * text is assigned to binding.content in initView, with no view model or listeners involved.
 */
package cn.com.torrovo.profile.activity.twoFactorAuth.activity

import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import unnamed.DisclaimerBinding

/**
 * Only a layout binding type is given to the base class, and the code here reads no intent extras.
 */
class DisclaimerActivity : BaseMvvmBindingActivity<DisclaimerBinding>() {
    override fun initView() {
        // The text is an English literal built in code rather than a string resource, so it does
        // not follow the device language, and any wording change means editing it here. It holds
        // eight paragraphs, each separated by a blank line made from separate "\n" pieces. Some
        // paragraphs keep a trailing space before their line break, and the last one ends with a
        // single newline.
        binding.content.text = "Using any downloadable third-party software from the internet carries inherent risks. You are strongly advised to thoroughly understand these potential risks before proceeding with any downloads. \n" +
                "\n" +
                "Links to third-party software on this website are provided without any warranties, either expressed or implied, including fitness for a specific purpose or non-infringement. Such software is to be used/downloaded at your discretion and risk, under the agreement that you accept sole responsibility for any harm caused to your computer system, devices or loss of data.\n" +
                "\n" +
                "You are solely responsible for adequately protecting and backing up your data and equipment related to the linked software on this website. We are and will not be liable for any damages you may experience from downloading, installing, using, modifying, or distributing such software. \n" +
                "\n" +
                "We do not provide any warranty for the usage of any third-party software, nor do we guarantee the accuracy of information or advice obtained by you from us or this website, whether it is conveyed orally or in writing. \n" +
                "\n" +
                "By using third-party software links on this website, you agree to absolve us of any accountability and commit not to bring forth any legal claims, including those associated with loss of data, work delays, loss of profits, or any other possible risks resulting from using the software.\n" +
                "\n" +
                "You are aware that we make no guarantee regarding the use of third-party software, including it meeting your requirements, being uninterrupted, timely, secure, error-free, effective, accurate, or reliable. We also do not guarantee the quality of the software will be up to your expectation and we will not be liable for any errors or problems arising from downloads on this website.\n" +
                "\n" +
                "The links to third-party software and related documentation may be subject to technical mistakes, inaccuracies, typographical errors, changes to third-party links and documentation without prior notice, and outdated software information. We take no responsibility for errors or omissions in third-party software or documentation available on their respective websites.\n" +
                "\n" +
                "Under no circumstances, whether or not we were informed of the possibility of such damages, shall we be held liable for any special, punitive, incidental, indirect, or consequential damages, including loss of use, data, profits, or any liability, arising from or in connection with the use of third-party software.\n"
    }

}
