/*
 * Concrete position-details screen that supplies the red text color and red side-label background
 * to its base class.
 */
package cn.com.torrovo.trade.activity

import androidx.core.content.ContextCompat

import cn.com.torrovo.R
import cn.com.torrovo.trade.model.PositionDetailsViewModel

import unnamed.ActivityBinding

class StStrategyPositionDetailsActivity : StStrategyPositionDetailsActivityMain<ActivityBinding, PositionDetailsViewModel>() {

    /**
     * Resolves an actual color int, not a resource id, and only on first read.
     */
    private val redColorLazy: Lazy<Int> = lazy { ContextCompat.getColor(this, R.color.cf44040) }
    /**
     * Holds a drawable resource id, unlike redColorLazy, which holds a resolved color.
     */
    private val redBackgroundLazy: Lazy<Int> = lazy { R.drawable.shape_c1ff44040_r100 }

    override val redColor get() = redColorLazy.value

    override val sellBackgroundRes: Int get() = redBackgroundLazy.value
}
