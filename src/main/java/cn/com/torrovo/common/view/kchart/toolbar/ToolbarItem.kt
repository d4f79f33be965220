/*
 * Models the drawing toolbar's entries as a sealed set of four variants, each holding a mutable
 * icon resource. Delete and Handle hold only the icon. PaintColor and LineThickness also implement
 * ExpandableToolItem and keep their own expand flag. supportsExpand and isExpanded answer through
 * that interface, not through the concrete types.
 */
package cn.com.torrovo.common.view.kchart.toolbar

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import unnamed.ExpandableToolItem

/**
 * 工具栏项（sealed class 风格）
 */
sealed class ToolbarItem(
    /** 图标资源ID */
    @DrawableRes
    open var iconResId: Int
) {
    /**可展开项 */
    fun supportsExpand(): Boolean = this is ExpandableToolItem

    /** 是否展开 */
    fun isExpanded(): Boolean {
        // Items that do not implement ExpandableToolItem become null in the safe cast, so
        // isExpanded returns false for them.
        val expandable = this as? ExpandableToolItem
        return expandable?.expandedState() ?: false
    }

    /**删除按钮 */
    data class Delete(
        @DrawableRes override var iconResId: Int
    ) : ToolbarItem(iconResId)

    /**手柄按钮 */
    data class Handle(
        @DrawableRes override var iconResId: Int
    ) : ToolbarItem(iconResId)

    /** 画笔颜色 */
    data class PaintColor(
        @DrawableRes override var iconResId: Int,
        private var expand: Boolean,
        /** 颜色值 */
        @ColorInt var color: Int
    ) : ToolbarItem(iconResId), ExpandableToolItem {

        /**
         * expand is a primary-constructor property of a data class, so it also takes part in
         * equals, hashCode and copy.
         */
        override fun expandedState(): Boolean {
            return expand
        }

        override fun setExpandedState(value: Boolean) {
            expand = value
        }

    }

    /** 线条粗细 */
    data class LineThickness(
        @DrawableRes override var iconResId: Int,
        private var expand: Boolean,
        /** 线宽 */
        var width: Int
    ) : ToolbarItem(iconResId), ExpandableToolItem {
        override fun expandedState(): Boolean {
            return expand
        }

        override fun setExpandedState(value: Boolean) {
            expand = value
        }

    }

}
