/*
 * Replaces the AppBarLayout behavior with one that always lets the bar be dragged and stops any
 * running fling before a new nested fling is handled. getBehavior hands CoordinatorLayout a new
 * FixedFlingBehavior on each call. That behavior reads the parent's private fling runnable through
 * reflection and removes it from the app bar's message queue, then lets the normal pre-fling logic
 * run.
 */
package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

class FixedFlingAndDragAppBarLayout : AppBarLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    public override fun getBehavior(): CoordinatorLayout.Behavior<AppBarLayout> {
        return FixedFlingBehavior()
    }

    @Suppress("DEPRECATION")
    class FixedFlingBehavior : AppBarLayout.Behavior() {
        /**
         * Returning true lets a drag on the bar itself move it in every state, not only when the
         * base class would allow it.
         */
        override fun canDragView(view: AppBarLayout): Boolean {
            return true
        }

        /**
         * Stops the current fling first, so two flings never drive the bar at once, and then uses
         * the base class's result.
         */
        override fun onNestedPreFling(
            coordinatorLayout: CoordinatorLayout,
            child: AppBarLayout,
            target: View,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return preFlingAndRemoveCallbacks(coordinatorLayout, child, target, velocityX, velocityY)
        }

        /**
         * Looks up a field named flingRunnable declared two classes above this one; any reflection
         * failure, such as the field being absent, yields null.
         */
        fun getFlingRunnable(): Runnable? {
            return try {
                val flingRunnableField = javaClass.superclass.superclass.getDeclaredField("flingRunnable")
                flingRunnableField.isAccessible = true
                flingRunnableField[this] as? Runnable
            } catch (ignore: Throwable) {
                null
            }
        }

        fun preFlingAndRemoveCallbacks(
            coordinatorLayout: CoordinatorLayout,
            child: AppBarLayout,
            target: View,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            removeFlingCallbacks(child)
            return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
        }

        /**
         * 如果当前正在fling，取消fling
         */
        fun removeFlingCallbacks(child: AppBarLayout) {
            getFlingRunnable()?.let {
                child.removeCallbacks(it)
            }
        }
    }
}
