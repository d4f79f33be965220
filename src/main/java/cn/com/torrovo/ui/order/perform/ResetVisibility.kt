/*
 * Two states, Gone and Visible, for whether the balance reset option shows.
 */
package cn.com.torrovo.ui.order.perform

sealed class ResetVisibility {
    data object Gone : ResetVisibility()
    data object Visible : ResetVisibility()
}
