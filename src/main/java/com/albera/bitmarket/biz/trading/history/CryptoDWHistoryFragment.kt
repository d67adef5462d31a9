/*
 * Loads pages of CryptoDWHistoryData bills for one operation type and coin type into the list
 * inherited from BaseTradingHistoryFragment. requestData turns the refresh spinner on and asks the
 * view model to load a page. observeViewModel sends each Resource from cryptoDWHistoryLiveData to
 * handleHistoryResponse, which turns the spinner off and adds the converted bills to filteredBills
 * and allBills.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle
import com.albera.bitmarket.biz.trading.data.model.CryptoDWHistoryData
import com.albera.bitmarket.biz.trading.history.bean.HistoryRequestFactory
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource

class CryptoDWHistoryFragment : BaseTradingHistoryFragment() {

    companion object Factory {
        fun newInstance(operationType: Int, coinType: Int): CryptoDWHistoryFragment {
            val fragment = CryptoDWHistoryFragment()
            val bundle = Bundle()
            bundle.putInt("key_operation_type", operationType)
            bundle.putInt("key_coin_type", coinType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun handleHistoryResponse(resource: Resource<*>) {
        // This runs for every status, so a failed load also stops the spinner that requestData
        // started; only SUCCESS goes on to change the lists.
        getSwipeRefreshLayout().isRefreshing = false
        if (resource.status == DataStatus.SUCCESS) {
            val respondModel = resource.data as BaseRespondModel<CryptoDWHistoryData>?
            if (respondModel != null) {
                if (respondModel.success) {
                    val transfers = respondModel.data
                    val list = convertToHistoryItems(transfers.bills)
                    // The first page replaces whatever was shown before
                    if (pageIndex == 1) {
                        filteredBills.clear()
                        allBills.clear()
                    }
                    // On later pages new items are appended: 20 shown plus 20 from page 2 leaves
                    // 40 in each list.
                    filteredBills.addAll(list)
                    allBills.addAll(list)
                    onDataLoaded(list.size)
                    mAdapter.notifyDataSetChanged()
                } else {
                    ErrorResponseHandler.showErrorDialog(respondModel, activity)
                }
            }
        }
    }

    override fun observeViewModel() {
        // No observer is registered once the activity is gone, finishing or destroyed, so no
        // response reaches this view.
        if (activity != null && activity?.isFinishing != true && activity?.isDestroyed != true) {
            // The owner is the fragment view, so the observer follows the view's lifecycle rather
            // than the activity's.
            viewModel?.cryptoDWHistoryLiveData?.observe(viewLifecycleOwner) { resource ->
                handleHistoryResponse(resource)
            }
        }
    }

    override fun requestData() {
        val request = HistoryRequestFactory.createCryptoRequest(operationType, gPage, getDefaultPageSize(), coinType)
        // When the factory returns null the spinner stays off and nothing is loaded.
        if (request != null) {
            getSwipeRefreshLayout().isRefreshing = true
            viewModel?.loadCryptoDWHistory(request)
        }
    }
}
