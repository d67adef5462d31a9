/*
 * Loads pages of TransferHistoryList records for one operation type and coin type into the list
 * inherited from BaseTradingHistoryFragment. requestData builds the request, shows the refresh
 * spinner and calls the view model. observeViewModel routes transferHistoryLiveData emissions to
 * handleHistoryResponse, which hides the spinner and merges transferRecordList into filteredBills
 * and allBills.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle
import com.albera.bitmarket.biz.trading.history.bean.HistoryRequestFactory
import com.albera.bitmarket.biz.trading.history.bean.TransferHistoryList
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource

class CryptoTransferHistoryFragment : BaseTradingHistoryFragment() {

    /**
     * This class only sets it at its declaration, so isSearchEnabled reports true for every
     * instance.
     */
    private var loadOnEmpty: Boolean = true

    companion object Factory {
        fun newInstance(operationType: Int, coinType: Int): CryptoTransferHistoryFragment {
            val fragment = CryptoTransferHistoryFragment()
            val bundle = Bundle()
            bundle.putInt("key_operation_type", operationType)
            bundle.putInt("key_coin_type", coinType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun handleHistoryResponse(resource: Resource<*>) {
        // The spinner is hidden for any status, including failures, before the status is checked.
        getSwipeRefreshLayout().isRefreshing = false
        if (resource.status == DataStatus.SUCCESS) {
            val respondModel = resource.data as BaseRespondModel<TransferHistoryList>?
            if (respondModel != null) {
                if (respondModel.success) {
                    val transfers = respondModel.data
                    val list = convertToHistoryItems(transfers.transferRecordList)
                    // The first page replaces whatever was shown before
                    if (pageIndex == 1) {
                        // Page 1 empties both lists first, so 15 new records leave exactly 15
                        // shown; later pages add to what is already there.
                        filteredBills.clear()
                        allBills.clear()
                    }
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
        // The observer is skipped while the activity is missing, finishing or destroyed, leaving
        // nothing to handle this view's responses.
        if (activity != null && activity?.isFinishing != true && activity?.isDestroyed != true) {
            // Observed with the view lifecycle owner, so updates follow the fragment view.
            viewModel?.transferHistoryLiveData?.observe(viewLifecycleOwner) { resource ->
                handleHistoryResponse(resource)
            }
        }
    }

    override fun isSearchEnabled(): Boolean {
            return loadOnEmpty
        }

    override fun requestData() {
        val request = HistoryRequestFactory.createCryptoRequest(operationType, gPage, getDefaultPageSize(), coinType)
        // A null request from the factory means no spinner and no load.
        if (request != null) {
            getSwipeRefreshLayout().isRefreshing = true
            viewModel?.loadTransferHistory(request)
        }
    }
}
