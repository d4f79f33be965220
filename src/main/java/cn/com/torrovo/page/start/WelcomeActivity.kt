/*
 * Welcome screen whose root view, unlike the parent's, ignores system window insets.
 */
package cn.com.torrovo.page.start

import android.os.Bundle

class WelcomeActivity : WelcomeActivityMain() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.root.fitsSystemWindows = false
    }
}
