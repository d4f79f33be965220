/*
 * Measures how long an activity takes to open. Starter.attachTarget stamps the intent with the
 * target class name and elapsedRealtime. When the activity is created, recordActivityCreated
 * checks that the class matches, then stores the elapsed milliseconds in startCosts under the
 * class name and logs them.
 */
package cn.com.torrovo.util.opt

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.util.Log

/**
 * 页面打开耗时：打开页面时在 Intent 上记下目标页与时间，目标页创建时算出从点击到创建的耗时
 */
object OptHelper {

    private const val TAG = "OptHelper"
    private const val EXTRA_TARGET = "opt_start_target"
    private const val EXTRA_TIME = "opt_start_time"

    val starter = Starter()

    // 最近一次各页面从 startActivity 到 onCreate 的耗时（毫秒）
    val startCosts = HashMap<String, Long>()

    class Starter {
        fun attachTarget(intent: Intent, target: Class<*>) {
            intent.putExtra(EXTRA_TARGET, target.name)
            intent.putExtra(EXTRA_TIME, SystemClock.elapsedRealtime())
        }
    }

    /**
     * Activities opened without attachTarget (launcher, links, notifications) carry no stamp and
     * are not measured.
     */
    fun recordActivityCreated(activity: Activity) {
        val intent = activity.intent ?: return
        if (intent.getStringExtra(EXTRA_TARGET) != activity.javaClass.name) return
        val startTime = intent.getLongExtra(EXTRA_TIME, -1L)
        if (startTime < 0) return
        // The time extra is dropped, so a later call on the same intent finds -1 and measures
        // nothing.
        intent.removeExtra(EXTRA_TIME)
        val cost = SystemClock.elapsedRealtime() - startTime
        startCosts[activity.javaClass.name] = cost
        Log.d(TAG, "${activity.javaClass.simpleName} start cost ${cost}ms")
    }
}
