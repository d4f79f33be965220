/*
 * Abstract banner card that inflates a layout chosen by the subclass into itself when constructed,
 * then tints the first MaterialCardView it finds with a light or dark background color.
 * Construction tries a themed context, then a themed application context, then the plain
 * application context; if all three fail it swaps in a text view with an error message. Callers
 * then call bind, which records the message type and hands the item to the subclass's bindContent.
 * The container assigns actionListener when the card is added.
 */
package cn.com.torrovo.common.view.bannermessage.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import cn.com.torrovo.R
import cn.com.torrovo.common.view.bannermessage.data.MessageItem

import com.google.android.material.card.MaterialCardView

import unnamed.ActionListener
import unnamed.AppContextProvider
import unnamed.ThemeHelper

abstract class BaseMessageCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Set only in bind, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageType: String
    var actionListener: ActionListener? = null

    /**
     * This runs during base-class construction, before any subclass property is initialized, so
     * getLayoutResId must return a value that does not depend on subclass state.
     */
    init {
        // Fall back to simpler contexts if inflating with the themed one fails
        try {
            inflate(wrapContext(context), getLayoutResId(), this)
            applyCardBackgroundSafely()
        } catch (e: Exception) {
            try {
                inflate(ThemeHelper.getThemedContext(context.applicationContext), getLayoutResId(), this)
                applyCardBackgroundSafely()
            } catch (e2: Exception) {
                try {
                    inflate(context.applicationContext, getLayoutResId(), this)
                    applyCardBackgroundSafely()
                } catch (e3: Exception) {
                    e3.printStackTrace()
                    showLoadError()
                }
            }
        }
    }

    fun bind(messageItem: MessageItem) {
        messageType = messageItem.type
        bindContent(messageItem)
    }

    /**
     * Clears any partly inflated children so only the error text remains; the padding is in raw
     * pixels, not dp.
     */
    private fun showLoadError() {
        try {
            val error = AppCompatTextView(context).apply {
                text = "Message failed to load."
                setPadding(16, 16, 16, 16)
                setTextColor(
                    ThemeHelper.getColor(
                        context = AppContextProvider.getContext(),
                        lightColorRes = R.color.c1e1e1e,
                        darkColorRes = R.color.cebffffff
                    )
                )
            }
            removeAllViews()
            addView(error)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun getLayoutResId(): Int
    abstract fun bindContent(messageItem: MessageItem)

    private fun wrapContext(originalContext: Context): Context {
        return ThemeHelper.getThemedContext(originalContext)
    }

    /**
     * Depth-first search that returns the first MaterialCardView found, descending into each
     * nested ViewGroup before moving on to the next sibling; returns null if there is none.
     */
    private fun findMaterialCard(parent: ViewGroup): MaterialCardView? {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (child is MaterialCardView) return child
            if (child is ViewGroup) {
                val card = findMaterialCard(child)
                if (card != null) return card
            }
        }
        return null
    }

    private fun applyCardBackground() {
        // The lookup by id is tried first, and the tree search is the fallback, so layouts without
        // that id still get tinted.
        val card: MaterialCardView? = findViewById<MaterialCardView>(R.id.materialCardView) ?: findMaterialCard(this)
        card?.setCardBackgroundColor(
            ThemeHelper.getColor(
                context = AppContextProvider.getContext(),
                lightColorRes = R.color.cffffff,
                darkColorRes = R.color.c262930
            )
        )
    }

    /**
     * Errors while tinting are logged and ignored, so a failed tint never triggers the next
     * inflation fallback.
     */
    private fun applyCardBackgroundSafely() {
        try {
            applyCardBackground()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
