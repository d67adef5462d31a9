/*
 * Shows the refresh spinner from code and wires refresh gestures to a paging helper.
 * showRefreshIndicator reaches SwipeRefreshLayout's private mCircleView field and its two-argument
 * setRefreshing method through reflection. It swallows every exception, so if those members are
 * absent it silently does nothing. setOnRefreshListenerWithPaging replaces the current refresh
 * listener and returns the layout for chaining.
 */
package com.albera.core.util2

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.albera.core.widget.listener.ActionListener

fun SwipeRefreshLayout.showRefreshIndicator() {
    try {
        // 获取内部 mCircleView 字段
        val circleViewField = SwipeRefreshLayout::class.java.getDeclaredField("mCircleView")
        circleViewField.isAccessible = true
        val circleView = circleViewField.get(this) as View

        // 强制显示进度圈
        circleView.visibility = View.VISIBLE

        // 调用 setRefreshing(true, true)
        val setRefreshingMethod = SwipeRefreshLayout::class.java.getDeclaredMethod(
            "setRefreshing",
            Boolean::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType
        )
        setRefreshingMethod.isAccessible = true
        // Runs only after the circle view has been made visible; a failure in any earlier step
        // skips this call.
        setRefreshingMethod.invoke(this, true ,true)
    } catch (e: Exception) {
    }
}


fun SwipeRefreshLayout.setOnRefreshListenerWithPaging(pagingLoadHelper: ActionListener, listener: (SwipeRefreshLayout) -> Unit): SwipeRefreshLayout{
    this.apply {
         // On each swipe, pagingLoadHelper.onAction() runs before the caller's listener, which
         // receives this layout.
         setOnRefreshListener {
            pagingLoadHelper.onAction()
            listener.invoke(this)
        }
    }
    return this
}
