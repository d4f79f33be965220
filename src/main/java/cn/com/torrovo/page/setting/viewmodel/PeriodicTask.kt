/*
 * Runs action once after initialDelay, then repeats it every period while scope stays active.
 */
package cn.com.torrovo.page.setting.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PeriodicTask(private val initialDelay: Long, private val action: () -> Unit, private val period: Long) {
    suspend fun run(scope: CoroutineScope) {
        delay(initialDelay)
        action()
        // E.g. initialDelay 0 and period 1000 give calls at about 0, 1000 and 2000 ms.
        while(scope.isActive) {
            delay(period)
            action()
        }

    }
}
