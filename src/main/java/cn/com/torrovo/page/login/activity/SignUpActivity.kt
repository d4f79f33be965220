/*
 * Specializes the shared sign-up screen so the user can pick a dialing code and links use a theme
 * color. Tapping the area code opens the selector, and its result is handed to the view model.
 */
package cn.com.torrovo.page.login.activity

import android.content.Intent
import android.os.Bundle
import cn.com.torrovo.R
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.common.selectArea.NewSelectAreaCodeActivity
import cn.com.torrovo.page.login.viewmodel.activity.SignUpAsicViewModel
import unnamed.SignUpBinding
import unnamed.ThemeUtils

class SignUpActivity : SignUpAsicActivity<SignUpBinding, SignUpAsicViewModel>() {

    override fun isCanSelectCode(): Boolean = true

    private val themeLinkColor by lazy { ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Tests resultCode, not requestCode, against 10000. An absent extra casts to null and
        // reaches setAreaCodeData as null.
        if (resultCode == 10000) {
            viewModel.setAreaCodeData(data?.extras?.get("select_area_code") as SelectCountryNumberObjDetail?)
        }
    }

    override fun getLinkColor(): Int {
        return themeLinkColor
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.mobileView.setAreaCodeClickCallback {
            openActivityForResult(NewSelectAreaCodeActivity::class.java, Bundle().apply {
                // Falls back to "44" when the bean or its countryNum is null.
                putString("selectAreaCode", viewModel.signUpRequestBean?.countryNum ?: "44")
            }, 10000)
        }
    }
}
