package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.com.torrovo.R
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The row under a paged list: a spinner while the next page loads, "No more data" at the end, a
 * retry text when the page failed.
 */
class LoadMoreFooter : BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_load_more_footer, parent, false)

    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.pbLoading)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.viewComplete)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.tvEnd)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.tvFail)
}
