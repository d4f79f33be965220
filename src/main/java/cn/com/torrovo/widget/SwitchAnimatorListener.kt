/*
 * Finishes a SwitchButton state animation. When the animation ends it runs the optional callback,
 * records targetState in the button's tracker and detaches itself from the animator helper. If the
 * tracker's current state then differs from the button's state, the button adopts it and notifies.
 */
package cn.com.torrovo.widget

import android.animation.Animator

class SwitchAnimatorListener(
    private val onAnimationEnd: (() -> Unit)?,
    private val switchButton: SwitchButton
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        onAnimationEnd?.invoke()
        switchButton.stateTracker.update(switchButton.targetState)
        switchButton.animatorHelper.setListener(null)

        //tips : 动画结束后执行  移动动画 已经自动执行完成
        if (switchButton.state != switchButton.stateTracker.currentState()) {
            switchButton.state = switchButton.stateTracker.currentState()
            // Wait goes to onWaitListener, and any other state reports true only for State.True;
            // both require shouldNotify.
            if (switchButton.state == SwitchButton.State.Wait) {
                if (switchButton.shouldNotify) {
                    switchButton.onWaitListener?.invoke()
                }
            } else {
                if (switchButton.shouldNotify) {
                    switchButton.onCheckedChangeListener?.invoke(SwitchButton.State.True == switchButton.state)
                }
            }
        }

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
