/*
 * Binds the shared LanguageActivityMain base to its layout binding and LanguageViewModel, adding
 * nothing.
 */
package cn.com.torrovo.ui.common.activity

import cn.com.torrovo.ui.common.viewmodel.LanguageViewModel
import unnamed.ActivityLanguageBinding

class LanguageActivity : LanguageActivityMain<ActivityLanguageBinding, LanguageViewModel>() {

}
