package cn.com.torrovo.signals.live.history.base

import android.content.Context

/** What a video player shows besides the video: its title, subtitle and cover, and its context. */
class PlayerConfig private constructor(
    val title: String,
    val subtitle: String,
    val cover: String,
    val context: Context?
) {

    class Builder {
        private var title = ""
        private var subtitle = ""
        private var cover = ""
        private var context: Context? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setSubtitle(subtitle: String) = apply { this.subtitle = subtitle }

        fun setCover(cover: String) = apply { this.cover = cover }

        fun setContext(context: Context) = apply { this.context = context }

        fun build() = PlayerConfig(title, subtitle, cover, context)
    }
}
