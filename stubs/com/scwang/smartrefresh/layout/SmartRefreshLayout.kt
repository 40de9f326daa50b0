// Stand-in for SmartRefreshLayout (not served): SwipeRefreshLayout refreshes; load-more fires once on
// an over-scroll past the content's end, until finishLoadMore().
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

class SmartRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs), RefreshLayout {
    private var enableRefresh = true
    private var enableLoadMore = true
    private var loadingMore = false
    private var loadMoreListener: OnLoadMoreListener? = null

    fun setEnableRefresh(enabled: Boolean) { enableRefresh = enabled }

    fun setEnableLoadMore(enabled: Boolean) { enableLoadMore = enabled }

    // Full name: here OnRefreshListener is SwipeRefreshLayout's. A Kotlin lambda takes the overload
    // below (no SAM conversion, so no ambiguity); Java sees only this one.
    fun setOnRefreshListener(listener: com.scwang.smartrefresh.layout.listener.OnRefreshListener) {
        super.setOnRefreshListener { listener.onRefresh(this) }
    }

    @JvmSynthetic
    fun setOnRefreshListener(listener: (RefreshLayout) -> Unit) {
        super.setOnRefreshListener { listener(this) }
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) { loadMoreListener = listener }

    override fun finishRefresh() { isRefreshing = false }

    override fun finishLoadMore() { loadingMore = false }

    // Refresh off: no pull, but nested scrolls (load-more) still arrive.
    override fun canChildScrollUp(): Boolean = !enableRefresh || super.canChildScrollUp()

    override fun onNestedScroll(target: View, dxC: Int, dyC: Int, dxU: Int, dyU: Int, type: Int, consumed: IntArray) {
        super.onNestedScroll(target, dxC, dyC, dxU, dyU, type, consumed)
        if (dyU > 0 && !target.canScrollVertically(1) && enableLoadMore && !loadingMore) {
            loadingMore = loadMoreListener != null
            loadMoreListener?.onLoadMore(this)
        }
    }
}
