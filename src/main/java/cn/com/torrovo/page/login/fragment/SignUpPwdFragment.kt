package cn.com.torrovo.page.login.fragment

import cn.com.torrovo.page.login.viewmodel.SendCodeViewModel
import unnamed.FragmentSignUpPwdBinding

/** The sign-up password tab of the main version. */
class SignUpPwdFragment : SignUpPwdFragmentMain<FragmentSignUpPwdBinding, SendCodeViewModel>()
