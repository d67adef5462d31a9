/*
 * Tracks the page number and end of data for a subclass that owns its SwipeRefreshLayout and
 * load-more view. onDataLoaded marks the end when a page comes back short, loadNextPage either
 * advances gPage or stops the view, and onAction resets both values.
 */
package com.albera.core.ui

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albera.core.widget.listener.ActionListener
import com.albera.core.widget.listener.StateCallback

abstract class BasePagingLoadFragment : BaseFragment(), ActionListener {

  private var pageSize: Int = 10
  private var page = 1
  private var hasNoMore = false

  protected val gPage
    get() = page

  open fun getDefaultPageSize(): Int = 10

  private fun initPageSize() {
    pageSize = getDefaultPageSize()
  }

  open fun onDataLoaded(size: Int) {
    // With the default size of 10, a 7-item page sets hasNoMore, and only onAction clears it.
    if (size < pageSize) {
      hasNoMore = true
    }
    getLoadMoreView().onStart()
  }

  open fun loadNextPage(): Boolean {
    if (hasNoMore) {
      getLoadMoreView().onStop()
      return false
    }
    page++
    return true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate so pageSize already holds the subclass's value.
    initPageSize()
    super.onCreate(savedInstanceState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    getSwipeRefreshLayout().isRefreshing = true
  }

  override fun onAction() {
    page = 1
    hasNoMore = false
  }

  abstract fun getSwipeRefreshLayout(): SwipeRefreshLayout
  abstract fun getLoadMoreView(): StateCallback
}
