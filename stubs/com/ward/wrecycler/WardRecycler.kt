// Stand-in for com.ward.wrecycler.WardRecycler (not served): a RecyclerView under pull-to-refresh
// (SwipeRefreshLayout) that asks for the next page when scrolled to its last item.
package com.ward.wrecycler

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class WardRecycler(context: Context) : FrameLayout(context) {

    private val swipeRefresh = SwipeRefreshLayout(context)
    val recyclerView = RecyclerView(context)
    private val loadMoreProgress = ProgressBar(context).apply { visibility = View.GONE }

    /** Shows a spinner at the bottom while the next page loads. */
    var enableLoadMoreProgress = true
    var progressColor: Int = 0
        set(value) {
            field = value
            loadMoreProgress.indeterminateTintList = ColorStateList.valueOf(value)
        }
    /** Items per page, for the page number handed to the load-more callback. */
    var pageSize = 20

    private var loadMoreEnabled = false
    private var lastPage = false
    private var loadingMore = false
    private var onLoadMore: ((page: Int, itemCount: Int) -> Unit)? = null

    init {
        // The default look: a divider between rows, index 0 of the decorations.
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                checkLoadMore()
            }
        })
        swipeRefresh.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(swipeRefresh, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(loadMoreProgress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    /** The refresh spinner's colours. */
    fun setColorSchemeColors(vararg colors: Int) {
        swipeRefresh.setColorSchemeColors(*colors)
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    fun setOnRefresh(callback: () -> Unit) {
        swipeRefresh.setOnRefreshListener { callback() }
    }

    /** The callback gets the number of the page to load (from 1) and the items shown so far. */
    fun setOnLoadMore(callback: (page: Int, itemCount: Int) -> Unit) {
        onLoadMore = callback
    }

    fun setEnableLoadMore(enable: Boolean) {
        loadMoreEnabled = enable
    }

    fun setLastPage(isLastPage: Boolean) {
        lastPage = isLastPage
    }

    fun enableRefresh() {
        swipeRefresh.isEnabled = true
    }

    fun disableRefresh() {
        swipeRefresh.isEnabled = false
    }

    /** Ends a refresh or a load-more; the next scroll to the end may ask for a page again. */
    fun completeLoading() {
        loadingMore = false
        swipeRefresh.isRefreshing = false
        loadMoreProgress.visibility = View.GONE
    }

    private fun checkLoadMore() {
        if (!loadMoreEnabled || lastPage || loadingMore || swipeRefresh.isRefreshing) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemCount = layoutManager.itemCount
        if (itemCount == 0 || layoutManager.findLastVisibleItemPosition() < itemCount - 1) return
        loadingMore = true
        if (enableLoadMoreProgress) loadMoreProgress.visibility = View.VISIBLE
        onLoadMore?.invoke(itemCount / pageSize + 1, itemCount)
    }
}
