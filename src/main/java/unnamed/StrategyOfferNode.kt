package unnamed

import cn.com.torrovo.data.strategy.StrategyOfferBean
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/** A row of the strategy offers list; both rows of an offer carry the offer they show. */
abstract class StrategyOfferNode(val offer: StrategyOfferBean) : BaseExpandNode()

/** The header row of an offer (its number and on/off switch), with its terms row below. */
class OfferGroupNode(
    override val childNode: List<BaseNode>?,
    offer: StrategyOfferBean,
) : StrategyOfferNode(offer)

/** The terms row of an offer. */
class OfferChildNode(offer: StrategyOfferBean) : StrategyOfferNode(offer) {
    override val childNode: List<BaseNode>? = null
}
