/*
 * Builds the paged request for deposit, withdrawal or fiat buy/sell history from a numeric type
 * code and returns null for any code it does not know, so callers can skip the call. Crypto codes
 * 1 and 2 set an operation type, code 3 sets only paging, and code 4 fills a different pair of
 * paging fields. Fiat codes 11 and 12 set a business type string and a new request id on each
 * call.
 */
package com.albera.bitmarket.biz.trading.history.bean

import com.albera.bitmarket.biz.trading.data.model.CryptoDWHistoryRequest
import com.albera.bitmarket.biz.trading.data.model.FiatDWHistoryRequest
import kotlin.random.Random

object HistoryRequestFactory {
    /**
     * A coinType of 0 or less applies no coin filter and leaves the field at its default; only
     * types 1 and 2 use it.
     */
    fun createCryptoRequest(type: Int, page: Int, pagesize: Int, coinType: Int): CryptoDWHistoryRequest? {
        return when (type) {
            2 -> { // 提币
                CryptoDWHistoryRequest().apply {
                    if (coinType > 0) {
                        this.coinType = coinType
                    }
                    this.operationType = 2
                    this.currentPage = page
                    this.sizePage = pagesize
                }
            }
            1 -> { // 充币
                CryptoDWHistoryRequest().apply {
                    if (coinType > 0) {
                        this.coinType = coinType
                    }
                    this.operationType = 1
                    this.currentPage = page
                    this.sizePage = pagesize
                }
            }
            // Type 3 sets no operation type and ignores coinType, so it pages through records of
            // every operation.
            3 -> {
                CryptoDWHistoryRequest().apply {
                    this.currentPage = page
                    this.sizePage = pagesize
                }
            }
            // Type 4 fills page and pageSize instead of currentPage and sizePage.
            4 -> {
                CryptoDWHistoryRequest().apply {
                    this.page = page
                    this.pageSize = pagesize
                }
            }

            else -> null
        }
    }

    fun createFiatRequest(type: Int, page: Int, pagesize: Int, coinType: Int): FiatDWHistoryRequest? {
        return when (type) {
            11 -> { // 买入
                FiatDWHistoryRequest().apply {
                    if (coinType > 0) {
                        this.coinId = coinType
                    }
                    // Matches WithdrawDetail.TRANSACTION_TYPE_BUY, the business type the fiat
                    // history records carry.
                    this.businessType = "buy-crypto"
                    this.currentPage = page
                    // The id is the millisecond time joined to a random number from 1000 up to but
                    // not including 999999, so 1234567890123 and 4821 give "12345678901234821";
                    // its length changes with the random part.
                    this.requestId = System.currentTimeMillis().toString() + Random.nextInt(1000, 999999)
                    this.pageSize = pagesize
                }
            }
            12 -> { // 卖出
                FiatDWHistoryRequest().apply {
                    if (coinType > 0) {
                        this.coinId = coinType
                    }
                    this.businessType = "sell-crypto"
                    this.currentPage = page
                    this.requestId = System.currentTimeMillis().toString() + Random.nextInt(1000, 999999)
                    this.pageSize = pagesize
                }
            }
            else -> null
        }
    }
}
