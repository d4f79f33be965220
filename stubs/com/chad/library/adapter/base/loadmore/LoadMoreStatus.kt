// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): the state of the load-more row.
package com.chad.library.adapter.base.loadmore

enum class LoadMoreStatus {
    Complete, Loading, Fail, End
}
