/*
 * Concrete screen that fixes BindEmailActivityMain's type parameters to BindEmailPresenter and
 * BindEmailModel.
 */
package cn.com.torrovo.page.user.bindEmail

class BindEmailActivity : BindEmailActivityMain<BindEmailPresenter, BindEmailModel>()
