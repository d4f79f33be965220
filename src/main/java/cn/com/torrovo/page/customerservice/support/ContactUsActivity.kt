/*
 * Narrows the base contact screen to email only: it lets the base class fill every view, then
 * hides the area, phone and extension text.
 */
package cn.com.torrovo.page.customerservice.support

import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.data.msg.CSContactusData
import unnamed.ContactUsBinding

class ContactUsActivity : ContactUsActivityMain<ContactUsBinding, ContactUsViewModel>() {
    override fun showContactUs(bean: CSContactusData?) {
        super.showContactUs(bean)
        binding.apply {
            tvArea.visibility = View.GONE
            tvPhone.visibility = View.GONE
            tvExt.visibility = View.GONE
            val obj =
                bean?.obj?.getOrNull(0) ?: return
            emailLayout.visibility = View.VISIBLE
            tvEmail.text = getString(R.string.email) + ": ${obj.email ?: ""}"
        }
    }
}
