/*
 * Shows pages of DistributionHistoryList entries for the operation type and coin type passed to
 * newInstance, in the list inherited from BaseTradingHistoryFragment. requestData starts the
 * spinner and a view model load. The result comes back through distributionHistoryLiveData to
 * handleHistoryResponse, which stops the spinner, fills filteredBills and allBills from the list
 * field and refreshes the adapter.
 */
package com.albera.bitmarket.biz.trading.history

import android.os.Bundle
import com.albera.bitmarket.biz.trading.history.bean.DistributionHistoryList
import com.albera.bitmarket.biz.trading.history.bean.HistoryRequestFactory
import com.albera.bitmarket.common.ErrorResponseHandler
import com.albera.core.model.BaseRespondModel
import com.albera.core.network.http.livedata.DataStatus
import com.albera.core.network.http.livedata.Resource

class CryptoDistributionHistoryFragment : BaseTradingHistoryFragment() {

    companion object Factory {
        fun newInstance(operationType: Int, coinType: Int): CryptoDistributionHistoryFragment {
            val fragment = CryptoDistributionHistoryFragment()
            val bundle = Bundle()
            // Because the Bundle is set as the fragment arguments, it keeps both values when the
            // system re-creates the fragment.
            bundle.putInt("key_operation_type", operationType)
            bundle.putInt("key_coin_type", coinType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun handleHistoryResponse(resource: Resource<*>) {
        getSwipeRefreshLayout().isRefreshing = false
        if (resource.status == DataStatus.SUCCESS) {
            val respondModel = resource.data as BaseRespondModel<DistributionHistoryList>?
            if (respondModel != null) {
                if (respondModel.success) {
                    val transfers = respondModel.data
                    val list = convertToHistoryItems(transfers.list)
                    // The first page replaces whatever was shown before
                    if (pageIndex == 1) {
                        filteredBills.clear()
                        allBills.clear()
                    }
                    filteredBills.addAll(list)
                    allBills.addAll(list)
                    onDataLoaded(list.size)
                    mAdapter.notifyDataSetChanged()
                } else {
                    // With success false the lists stay as they were and an error dialog built
                    // from the response is shown.
                    ErrorResponseHandler.showErrorDialog(respondModel, activity)
                }
            }
        }
    }

    override fun observeViewModel() {
        if (activity != null && activity?.isFinishing != true && activity?.isDestroyed != true) {
            // Bound to the fragment's view lifecycle via viewLifecycleOwner.
            viewModel?.distributionHistoryLiveData?.observe(viewLifecycleOwner) { resource ->
                handleHistoryResponse(resource)
            }
        }
    }

    override fun requestData() {
        val request = HistoryRequestFactory.createCryptoRequest(operationType, gPage, getDefaultPageSize(), coinType)
        if (request != null) {
            // The spinner is turned off again in handleHistoryResponse when the LiveData emits.
            getSwipeRefreshLayout().isRefreshing = true
            viewModel?.loadDistributionHistory(request)
        }
    }
}
