/*
 * Stacks message cards vertically, newest on top, inside an inner LinearLayout, and shows at most
 * maxDisplayMessages of them. addCard fades each card in and posts a delayed runnable, stored in
 * the card's tag, that fades the card out after displayDuration. Touching a card cancels that
 * runnable. Dragging it sideways past a quarter of its width, or flinging it horizontally, slides
 * it out; otherwise it springs back and the timer restarts. A vertical drag on the container is
 * intercepted and moves the whole stack up; past a sixth of the height, dismissAllCards slides
 * every card away. Each removal fires the per-message listener, and the all-dismissed listener
 * fires when the list empties.
 */
package cn.com.torrovo.common.view.bannermessage.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import cn.com.torrovo.R

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.math.abs

import unnamed.ActionListener

@SuppressLint("ClickableViewAccessibility")
class MessageCardContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ActionListener {

    /**
     * This mirrors messageContainer's children in the same order, newest at index 0. A
     * copy-on-write list lets code iterate it while removals happen.
     */
    private val cards = java.util.concurrent.CopyOnWriteArrayList<View>()
    /**
     * True while the dismiss-all animation runs; it blocks a second dismissAllCards and stops
     * onTouchEvent from moving the container.
     */
    var dismissing = false
    private var allMessagesDismissedListener: (() -> Unit)? = null
    private var messageRemovedListener: (() -> Unit)? = null

    var maxDisplayMessages = 5
    var displayDuration = 3000L
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var touchDownRawY = 0f
    private val touchSlop: Int

    /**
     * LayoutParams here resolves to FrameLayout.LayoutParams, a MarginLayoutParams, so the
     * top-margin cast in init succeeds.
     */
    val messageContainer: ViewGroup = LinearLayout(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Bound to the main looper, so the auto-dismiss runnables run on the UI thread, where views
     * may be changed.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop

        // Nulling the appearing and disappearing animators keeps only the change animations that
        // slide sibling cards; cards fade in and out through their own animate() calls.
        LayoutTransition().apply {
            setAnimator(LayoutTransition.APPEARING, null)
            setAnimator(LayoutTransition.DISAPPEARING, null)
        }.also {
            messageContainer.layoutTransition = it
        }

        (messageContainer.layoutParams as? MarginLayoutParams)?.topMargin = dpToPx(44)
        addView(messageContainer)
    }

    /**
     * Records the down position for every gesture, and takes over only a move that is mostly
     * vertical and longer than the touch slop. When that happens, the card under the finger gets
     * ACTION_CANCEL, which its listener handles like a release.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (cards.isEmpty()) return false

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
                touchDownRawY = ev.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaY = ev.y - touchDownY
                val deltaX = ev.x - touchDownX
                if (abs(deltaY) > touchSlop && abs(deltaY) > abs(deltaX)) {
                    return true
                }
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dismissing || cards.isEmpty()) return super.onTouchEvent(event)

        return when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val deltaRawY = event.rawY - touchDownRawY
                if (deltaRawY < 0) {
                    // Only upward drags move the stack; a downward drag leaves the translation
                    // where it was.
                    messageContainer.translationY = deltaRawY
                }
                true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                val currentTy = messageContainer.translationY
                // Integer division: with a height of 600 the threshold is -100, so releasing at
                // translationY -150 dismisses everything, and releasing at -80 springs back.
                val dismissThreshold = -height / 6
                if (currentTy < dismissThreshold) {
                    dismissAllCards()
                } else {
                    messageContainer.animate()
                        .translationY(0f)
                        .setDuration(200)
                        .setListener(null)
                        .start()
                }
                true
            }

            else -> super.onTouchEvent(event)
        }
    }

    private fun dpToPx(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * This can be zero or negative when the cap is lowered below the number of cards already
     * shown.
     */
    fun getAvailableSpace(): Int = maxDisplayMessages - cards.size

    fun addCard(view: View) {
        // With the default cap of 5 and five cards already shown, a new card is dropped silently.
        if (getAvailableSpace() <= 0) return

        if (view is BaseMessageCard) {
            view.actionListener = this
        }

        try {
            // Index 0 in both the view group and the list keeps them aligned and puts the newest
            // card at the top.
            messageContainer.addView(view, 0)
            cards.add(0, view)

            view.alpha = 0f
            view.animate()
                .alpha(1f)
                .setDuration(300)
                .start()

            val dismissRunnable = Runnable { fadeOutCard(view) }
            // The runnable is stored on the view so the touch listener, fadeOutCard and clearCards
            // can cancel or repost it.
            view.setTag(R.id.dismiss_runnable_tag, dismissRunnable)
            handler.postDelayed(dismissRunnable, displayDuration)

            setupCardTouchListener(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This removes everything at once without animation and without calling either listener.
     * Pending timers and running animations are cancelled first so that none of them acts on a
     * detached card.
     */
    fun clearCards() {
        val cardsToRemove = ArrayList(cards)
        cardsToRemove.forEach { card ->
            val runnable = card.getTag(R.id.dismiss_runnable_tag) as? Runnable
            if (runnable != null) {
                handler.removeCallbacks(runnable)
            }
            card.animate().cancel()
        }

        messageContainer.animate().cancel()
        messageContainer.removeAllViews()
        cards.clear()
    }

    fun dismissAllCards() {
        if (dismissing || cards.isEmpty()) return

        dismissing = true
        try {
            // The stack moves up by its full height while fading. When the animation ends, the
            // views and the list are cleared and the listener is notified. The finally block
            // restores translation, alpha and the flag so that the container can show new cards
            // afterwards.
            messageContainer.animate()
                .translationY(-height.toFloat())
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        try {
                            messageContainer.removeAllViews()
                            cards.clear()
                            allMessagesDismissedListener?.invoke()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            messageContainer.translationY = 0f
                            messageContainer.alpha = 1f
                            dismissing = false
                        }
                    }
                })
                .start()
        } catch (e: Exception) {
            e.printStackTrace()
            dismissing = false
        }
    }

    private fun setupCardTouchListener(card: View) {
        var startX = 0f
        var startY = 0f
        // Only a fling that is mainly horizontal and faster than the system minimum slides the
        // card out; anything else falls through to the manual drag handling.
        val gestureDetector = GestureDetector(context,  object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, vX: Float, vY: Float): Boolean {
                if (abs(vX) > abs(vY)
                    && abs(vX) > ViewConfiguration.get(context).scaledMinimumFlingVelocity) {
                    slideOutCard(card)
                    return true
                }
                return false
            }
        })

        card.setOnTouchListener { v, event ->
            if (gestureDetector.onTouchEvent(event)) return@setOnTouchListener true

            val dismissRunnable = v.getTag(R.id.dismiss_runnable_tag) as? Runnable

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.rawX
                    startY = event.rawY
                    v.animate().cancel()
                    // Holding a card pauses its auto-dismiss; the timer is reposted with the full
                    // displayDuration if the card is released without being removed.
                    dismissRunnable?.let {
                        handler.removeCallbacks(it)
                    }
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = event.rawX - startX
                    val deltaY = event.rawY - startY
                    // A move that is mostly vertical returns false, leaving the card where it is.
                    if (abs(deltaY) > abs(deltaX)) {
                        return@setOnTouchListener false
                    }
                    v.translationX = deltaX
                    // Alpha drops in proportion to the drag: with a width of 400, a 100-pixel drag
                    // gives 0.75.
                    v.alpha = 1 - abs(deltaX) / v.width
                    true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // The quarter-width threshold uses integer division; for a width of 400, a
                    // release more than 100 pixels from the start slides the card out.
                    if (abs(event.rawX - startX) > v.width / 4) {
                        slideOutCard(v)
                    } else {
                        dismissRunnable?.let {
                            handler.postDelayed(it, displayDuration)
                        }
                        v.animate()
                            .translationX(0f)
                            .alpha(1f)
                            .setDuration(200)
                            .start()
                    }
                    true
                }
                else -> false
            }
        }
    }

    private fun fadeOutCard(card: View) {
        // A card that is already detached is skipped, so a timer firing after a swipe or clear
        // does nothing.
        if (card.parent == null) return

        (card.getTag(R.id.dismiss_runnable_tag) as? Runnable)?.let {
            handler.removeCallbacks(it)
        }

        try {
            card.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        removeCard(card)
                    }
                })
                .start()
        } catch (e: Exception) {
            e.printStackTrace()
            // If the animation cannot start, the card is removed at once so it is not left on
            // screen.
            removeCard(card)
        }
    }

    private fun slideOutCard(card: View) {
        if (card.parent == null) return

        // A translationX of exactly zero, as in a fling with no drag before it, sends the card to
        // the left.
        val direction = if (card.translationX > 0) 1 else -1
        card.animate()
            .translationX(direction * width.toFloat())
            .alpha(0f)
            .setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeCard(card)
                }
            })
            .start()
    }

    /**
     * This removes the view only if it is still attached, then drops it from the list. The
     * per-message listener fires on every call and the all-dismissed listener fires whenever the
     * list is empty afterward.
     */
    private fun removeCard(card: View) {
        try {
            if (card.parent != null) {
                messageContainer.removeView(card)
            }
            cards.remove(card)
            messageRemovedListener?.invoke()

            if (cards.isEmpty()) {
                allMessagesDismissedListener?.invoke()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setOnAllMessagesDismissedListener(listener: () -> Unit) {
        allMessagesDismissedListener = listener
    }

    fun setOnMessageRemovedListener(listener: () -> Unit) {
        messageRemovedListener = listener
    }

    companion object
}
