// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): the marker an adapter implements to get a load-more module.
package com.chad.library.adapter.base.module

interface LoadMoreModule
