package cn.com.torrovo.common.view.share

/**
 * The height of the share panel, for views laid out against it.
 */
class ShareViewHeight {
    interface ShareButtonClickListener {
        /**
         * The measured height of the share panel, 0 before it is laid out.
         */
        fun getTargetViewHeight(): Int
    }
}
