/*
 * Provides the fiat record source for the shared trading-history screen. newInstance stores two
 * filter values in the arguments. requestData builds a request for the current page and starts the
 * load. observeViewModel turns each successful response into list rows and hands the page size to
 * onDataLoaded.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle

import androidx.lifecycle.Observer

import com.albera.bitmarket.biz.trading.history.bean.HistoryRequestFactory
import com.albera.bitmarket.biz.trading.history.provider.HistoryItemProvider
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.network.http.livedata.DataStatus

class FiatDWHistoryFragment : BaseTradingHistoryFragment() {

    companion object {
        fun newInstance(filterType: Int, categoryType: Int): FiatDWHistoryFragment {
            return FiatDWHistoryFragment().apply {
                arguments = Bundle().apply {
                    putInt("key_operation_type", filterType)
                    putInt("key_coin_type", categoryType)
                }
            }
        }
    }

    override fun observeViewModel() {
        // Nothing is observed while the hosting activity is missing, finishing or destroyed.
        if (activity == null || activity?.isFinishing == true || activity?.isDestroyed == true) {
            return
        }
        // The fragment view is the lifecycle owner, so the observer goes with this fragment's
        // view.
        viewModel?.fiatDWHistoryLiveData?.observe(viewLifecycleOwner, Observer {
            // The spinner is stopped on every emission, including failures.
            getSwipeRefreshLayout().isRefreshing = false
            if (it.status == DataStatus.SUCCESS) {
                val response = it.data
                if (response != null) {
                    if (response.success) {
                        val data = response.data
                        val bills = convertToHistoryItems(data.recordList as List<HistoryItemProvider>)
                        // A first-page response empties both lists, and each page is then appended
                        // to the full list and the filtered list alike.
                        if (gPage == 1) {
                            filteredBills.clear()
                            allBills.clear()
                        }
                        filteredBills.addAll(bills)
                        allBills.addAll(bills)
                        // onDataLoaded receives only this page's count, not the running total.
                        onDataLoaded(bills.size)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        ErrorResponseHandler.showErrorDialog(it.data, activity)
                    }
                }
            }
        })
    }

    override fun requestData() {
        val request = HistoryRequestFactory.createFiatRequest(
            operationType, pageIndex, getDefaultPageSize(), coinType
        )
        // When no request can be built, the method returns before showing the spinner, so nothing
        // is loaded.
        if (request == null) {
            return
        }
        getSwipeRefreshLayout().isRefreshing = true
        viewModel?.loadFiatDWHistory(request)
    }
}
