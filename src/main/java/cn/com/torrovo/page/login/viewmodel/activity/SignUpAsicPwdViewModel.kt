/*
 * Narrows the parent's email check: SignUpAsicPwdViewModelMain validates only when jumpAsicModel()
 * is true, otherwise any email passes.
 */
package cn.com.torrovo.page.login.viewmodel.activity

import cn.com.torrovo.page.login.SignUpRequestBean

class SignUpAsicPwdViewModel: SignUpAsicPwdViewModelMain() {

    override fun registerValidateInput(email: String): Boolean {
        return if (signUpRequestBean?.jumpAsicModel() == true) {
            super.registerValidateInput(email)
        } else {
            true
        }
    }

}
