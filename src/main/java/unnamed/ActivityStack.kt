package unnamed

import android.app.Activity

/**
 * The activities that are open, oldest first. Activities add themselves when created and remove
 * themselves when destroyed; screens use it to close others (by class) or to find the top one.
 */
class ActivityStack private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** The activity on top, or null when none is open. */
    fun currentActivity(): Activity? = activities.lastOrNull()

    /** A copy of the open activities, oldest first. */
    fun getActivityList(): List<Activity> = activities.toList()

    /** How many open activities are instances of [cls]. */
    fun getActivityCount(cls: Class<out Activity>): Int = activities.count { it.javaClass == cls }

    /** Finishes every open instance of [cls]. */
    fun finishActivity(cls: Class<out Activity>) {
        activities.filter { it.javaClass == cls }.forEach { finish(it) }
    }

    fun finishAll() {
        activities.toList().forEach { finish(it) }
    }

    /** Finishes every open activity that is not an instance of [cls]. */
    fun finishAllExcept(cls: Class<out Activity>) {
        activities.filter { it.javaClass != cls }.forEach { finish(it) }
    }

    /** Finishes the activities above the topmost instance of [cls], so that it comes to the front. */
    fun finishToActivity(cls: Class<out Activity>) {
        val index = activities.indexOfLast { it.javaClass == cls }
        if (index < 0) return
        activities.subList(index + 1, activities.size).toList().forEach { finish(it) }
    }

    private fun finish(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    companion object {
        private val instance = ActivityStack()

        @JvmStatic
        fun getInstance(): ActivityStack = instance
    }
}
