/*
 * Shows the base security status dialog with four flags and, once it is created, resets the title
 * and content line spacing.
 */
package cn.com.torrovo.page.security

import android.content.Context

class SecurityStatusDialog(context: Context, var password: Boolean = false, var passKey: Boolean=false, var twoFA: Boolean=false, var lock: Boolean=false): SecurityStatusDialogMain(context, password, passKey, twoFA, lock) {
    override fun onCreate() {
        super.onCreate()
        // Skipped when binding is null.
        binding?.let{
            //消除字体行距
            it.tvTitle.setLineSpacing(0f, 1.0f)
            it.tvContent.setLineSpacing(0f, 1.0f)
        }
    }
}
