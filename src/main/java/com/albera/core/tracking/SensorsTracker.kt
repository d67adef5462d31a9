/*
 * Sends named analytics events through the shared SensorsDataAPI instance, grouped into nested
 * objects by business area: login, page actions, search, trading, banners, assets, wealth products
 * and orders. Nearly every method builds a JSONObject of string, boolean or integer properties,
 * turns null arguments into empty strings, calls track with a fixed event name, and drops any
 * exception. The outer object also registers global properties: a fixed set through
 * registerSuperProperties and a callback through registerDynamicProperties that recomputes login
 * state, vip_level and a language code. These are read from UserSessionManager, the user object
 * and LanguageHelper. Callers need no setup beyond the SDK itself being started.
 */
package com.albera.core.tracking

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.albera.core.BaseApplication
import com.albera.core.util.UserSessionManager
import com.albera.core.util.language.LanguageHelper
import org.json.JSONObject

/**
 * 神策埋点追踪器
 * 提供所有业务场景的埋点方法
 */
object SensorsTracker {

    // ========== 登录相关埋点 ==========
    
    /**
     * 登录点击埋点
     */
    object LoginTracker {
        fun trackLoginClick(loginMethod: String?) {
            // Any exception from building the properties or from the SDK call is caught and
            // discarded, so a tracking failure never reaches the calling UI code; every track
            // method below follows this pattern.
            try {
                val properties = JSONObject().apply {
                    // The referring page is taken from the SDK's own record of the last screen
                    // rather than from a caller argument.
                    put("refer_page_name", SensorsDataAPI.sharedInstance().lastScreenUrl)
                    // A null argument becomes an empty string here and in every method below, so
                    // each listed key is always present in the event.
                    put("login_method", loginMethod ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickLoginButton", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 注册点击埋点
         */
        fun trackSignUpClick(registerMethod: String?) {
            try {
                val properties = JSONObject().apply {
                    put("register_method", registerMethod ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickSignUpButton", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 获取验证码埋点
         */
        fun trackGetCode(verificationType: String?, serviceType: String?, currentPage: String?) {
            try {
                val properties = JSONObject().apply {
                    put("verification_type", verificationType ?: "")
                    // The property key is sent exactly as spelled here, so any report that reads
                    // it must use the same spelling.
                    put("servcice_type", serviceType ?: "")
                    put("current_page", currentPage ?: "")
                }
                SensorsDataAPI.sharedInstance().track("GetCode", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 登录成功后设置用户标识
         */
        fun loginUser(userId: String?) {
            // This call has no try block, so an exception thrown by the SDK propagates to the
            // caller; a null user id is passed on as an empty string.
            SensorsDataAPI.sharedInstance().login(userId ?: "")
        }
    }

    // ========== 页面操作埋点 ==========
    
    /**
     * 页面操作埋点
     */
    object PageTracker {

        /**
         * 切换关注
         */
        fun trackAddFavorite(currentPage: String?, tradeBase: String?, tradeQuote: String?, tradeSymbol: String?) {
            // Sends the same four keys as trackRemoveFavorite; only the event name tells adding
            // and removing apart.
            try {
                val properties = JSONObject().apply {
                    put("current_page", currentPage ?: "")
                    put("trade_base", tradeBase ?: "")
                    put("trade_quote", tradeQuote ?: "")
                    put("trade_symbol", tradeSymbol ?: "")
                }
                SensorsDataAPI.sharedInstance().track("AddFavorite", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 切换取消
         */
        fun trackRemoveFavorite(currentPage: String?, tradeBase: String?, tradeQuote: String?, tradeSymbol: String?) {
            try {
                val properties = JSONObject().apply {
                    put("current_page", currentPage ?: "")
                    put("trade_base", tradeBase ?: "")
                    put("trade_quote", tradeQuote ?: "")
                    put("trade_symbol", tradeSymbol ?: "")
                }
                SensorsDataAPI.sharedInstance().track("RemoveFavorite", properties)
            } catch (e: Exception) {
            }
        }


        /**
         * 身份验证点击
         */
        fun trackIdVerificationClick() {
            try {
                // The apply block adds nothing, so the event is sent with an empty custom property
                // object.
                val properties = JSONObject().apply {
                }
                SensorsDataAPI.sharedInstance().track("ClickIDVerification", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 身份验证提交
         */
        fun trackSubmitIdVerification(verificationType: String?, isSuccess: Boolean, failReason: String?) {
            try {
                val properties = JSONObject().apply {
                    put("verification_type", verificationType ?: "")
                    // Stored as a JSON boolean, not a string; fail_reason is still sent as an
                    // empty string when the caller passes null, including on success.
                    put("is_success", isSuccess)
                    put("fail_reason", failReason ?: "")
                }
                SensorsDataAPI.sharedInstance().track("SubmitIDVerification", properties)
            } catch (e: Exception) {
            }
        }


        /**
         * 查看弹层
         */
        fun trackViewPopup(popupType: String?, popupName: String?) {
            try {
                val properties = JSONObject().apply {
                    put("popup_type", popupType ?: "")
                    put("popup_name", popupName ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ViewPopup", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 弹层按钮点击
         */
        fun trackPopupClick(popupType: String?, popupName: String?, buttonName: String?) {
            // Shares popup_type and popup_name with trackViewPopup and adds button_name, so a view
            // and a click on the same popup can be matched.
            try {
                val properties = JSONObject().apply {
                    put("popup_type", popupType ?: "")
                    put("popup_name", popupName ?: "")
                    put("button_name", buttonName ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickPopup", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 菜单点击
         */
        fun trackMenuClick(moduleName: String?, buttonName: String?) {
            try {
                val properties = JSONObject().apply {
                    put("module_name", moduleName ?: "")
                    put("button_name", buttonName ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickMenu", properties)
            } catch (e: Exception) {
            }
        }
    }

    // ========== 搜索相关埋点 ==========
    
    /**
     * 搜索相关埋点
     */
    object SearchTracker {
        /**
         * position_number and is_collect are stored as a JSON number and a JSON boolean; only the
         * string arguments get the empty-string fallback.
         */
        fun trackSearchResultClick(searchType: String?, positionNumber: Int, tradeSymbol: String?, isCollect: Boolean) {
            try {
                val properties = JSONObject().apply {
                    put("search_type", searchType ?: "")
                    put("position_number", positionNumber)
                    put("trade_symbol", tradeSymbol ?: "")
                    put("is_collect", isCollect)
                }
                SensorsDataAPI.sharedInstance().track("ClickSearchResult", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 搜索按钮点击
         */
        fun trackSearchButtonClick(currentPage: String?) {
            try {
                val properties = JSONObject().apply {
                    put("current_page", currentPage ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickSearchButton", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 热门搜索点击
         */
        fun trackHotSearchClick(cryptoCurrency: String?) {
            try {
                val properties = JSONObject().apply {
                    put("crypto_currency", cryptoCurrency ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickHotSearch", properties)
            } catch (e: Exception) {
            }
        }
    }

    // ========== 交易相关埋点 ==========
    
    /**
     * 交易相关埋点
     */
    object TradeTracker {

        /**
         * 交易对点击
         */
        fun trackTradeSymbolClick(currentPage: String?, pageModule: String?, tradeSymbol: String?, tradePrice: String?, tradeChange: String?) {
            try {
                val properties = JSONObject().apply {
                    put("current_page", currentPage ?: "")
                    put("page_module", pageModule ?: "")
                    // 按 "/" 拆分交易对为基础币和计价币
                    val parts = (tradeSymbol ?: "").split("/")
                    // Base and quote are added only when at least one "/" is present, so "BTC"
                    // sends no trade_base or trade_quote keys. For "A/B/C", only "A" and "B" are
                    // used.
                    if (parts.size > 1) {
                        put("trade_base", parts.get(0))
                        put("trade_quote", parts.get(1))
                    }
                    // The full symbol is always sent unchanged, even when it was split above.
                    put("trade_symbol", tradeSymbol ?: "")
                    // Price and change are passed through as strings with no number parsing, so
                    // any formatting is kept as the caller supplied it.
                    put("trade_price", tradePrice ?: "")
                    put("trade_change", tradeChange ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickTradeSymbol", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 交易按钮点击
         */
        fun trackTradeClick(tradeSymbol: String?, buttonName: String?) {
            try {
                val properties = JSONObject().apply {
                    put("trade_symbol", tradeSymbol ?: "")
                    put("button_name", buttonName ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickTrade", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 创建预警点击
         */
        fun trackCreateAlertClick(tradeSymbol: String?, alertPrice: String?) {
            // Sends the same two keys as trackDeleteAlertClick, so creation and deletion of one
            // alert can be paired by symbol and price.
            try {
                val properties = JSONObject().apply {
                    put("trade_symbol", tradeSymbol ?: "")
                    put("alert_price", alertPrice ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickCreateAlert", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 预警点击
         */
        fun trackAlertClick(tradeSymbol: String?) {
            try {
                val properties = JSONObject().apply {
                    put("trade_symbol", tradeSymbol ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickAlert", properties)
            } catch (e: Exception) {
            }
        }


        /**
         * 删除预警点击
         */
        fun trackDeleteAlertClick(tradeSymbol: String?, alertPrice: String?) {
            try {
                val properties = JSONObject().apply {
                    put("trade_symbol", tradeSymbol ?: "")
                    put("alert_price", alertPrice ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickDeleteAlert", properties)
            } catch (e: Exception) {
            }
        }

    }

    // ========== Banner和Icon点击埋点 ==========
    
    /**
     * Banner和Icon点击埋点
     */
    object BannerTracker {
        /**
         * banner_num is stored as a JSON number; the three text fields fall back to empty strings.
         */
        fun trackBannerClick(bannerName: String?, bannerNum: Int, bannerToUrl: String?, bannerRemark: String?) {
            try {
                val properties = JSONObject().apply {
                    put("banner_name", bannerName ?: "")
                    put("banner_num", bannerNum)
                    put("banner_to_url", bannerToUrl ?: "")
                    put("banner_remark", bannerRemark ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickHomePageBanner", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * icon_num is stored as a JSON number, like banner_num in trackBannerClick.
         */
        fun trackIconClick(iconName: String?, iconNum: Int) {
            try {
                val properties = JSONObject().apply {
                    put("icon_name", iconName ?: "")
                    put("icon_num", iconNum)
                }
                SensorsDataAPI.sharedInstance().track("ClickHomePageIcon", properties)
            } catch (e: Exception) {
            }
        }
    }

    // ========== 转入与转账操作埋点 ==========
    
    /**
     * 转入与转账交易信息
     */
    object AssetTracker {
        /**
         * The amount is forwarded as a string without conversion, so its precision and format are
         * whatever the caller passes.
         */
        fun trackAssetTransfer(transferDirection: String?, cryptoCurrency: String?, transferAmount: String?) {
            try {
                val properties = JSONObject().apply {
                    put("transfer_direction", transferDirection ?: "")
                    put("crypto_currency", cryptoCurrency ?: "")
                    put("transfer_amount", transferAmount ?: "")
                }
                SensorsDataAPI.sharedInstance().track("AssetTransfer", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 点击充值
         */
        fun trackDepositClick(currentPage: String?, cryptoCurrency: String?) {
            try {
                val properties = JSONObject().apply {
                    put("current_page", currentPage ?: "")
                    put("crypto_currency", cryptoCurrency ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickDeposit", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 点击转账
         */
        fun trackTransferClick(currentPage: String?) {
            try {
                val properties = JSONObject().apply {
                    put("current_page", currentPage ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickTransfer", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 点击提现
         */
        fun trackWithdrawalClick(currentPage: String?, cryptoCurrency: String?) {
            try {
                val properties = JSONObject().apply {
                    put("current_page", currentPage ?: "")
                    put("crypto_currency", cryptoCurrency ?: "")
                }
                SensorsDataAPI.sharedInstance().track("ClickWithdrawal", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * All six withdrawal fields, including the destination address and fee, are sent as given
         * strings, with empty strings in place of nulls.
         */
        fun trackSubmitWithdraw(withdrawId: String?, cryptoCurrency: String?, chainName: String?, withdrawAmount: String?, withdrawFee: String?, toAddress: String?) {
            try {
                val properties = JSONObject().apply {
                    put("withdraw_id", withdrawId ?: "")
                    put("crypto_currency", cryptoCurrency ?: "")
                    put("chain_name", chainName ?: "")
                    put("withdraw_amount", withdrawAmount ?: "")
                    put("withdraw_fee", withdrawFee ?: "")
                    put("to_address", toAddress ?: "")
                }
                SensorsDataAPI.sharedInstance().track("SubmitWithdraw", properties)
            } catch (e: Exception) {
            }
        }
    }

    // ========== 理财产品埋点 ==========
    
    /**
     * 理财产品相关埋点
     */
    object ProductTracker {

        /**
         * 获取理财详情埋点
         */
        fun trackGotoProduct(currentPage: String?) {
            try {
                val properties = JSONObject().apply {
                    put("current_page", currentPage ?: "")
                }
                SensorsDataAPI.sharedInstance().track("GotoProduct", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 获取申购币种埋点
         */
        fun trackSubscribeCoinType(subscribeCoinType: String?, subscribeProductType: String?) {
            // Keys use the run-together forms subscribe_cointype and subscribe_producttype, unlike
            // the snake_case keys elsewhere.
            try {
                val properties = JSONObject().apply {
                    put("subscribe_cointype", subscribeCoinType ?: "")
                    put("subscribe_producttype", subscribeProductType ?: "")
                }
                SensorsDataAPI.sharedInstance().track("GetSubscribeCoinType", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 赎回提交埋点
         */
        fun trackSubmitRedeem(cryptoCurrency: String?, productType: String?, productDuration: String?, redeemAmount: String?) {
            // Same key set as trackSubmitSubscribe, except that the amount key is redeem_amount
            // instead of purchase_amount.
            try {
                val properties = JSONObject().apply {
                    put("crypto_currency", cryptoCurrency ?: "")
                    put("product_type", productType ?: "")
                    put("product_duration", productDuration ?: "")
                    put("redeem_amount", redeemAmount ?: "")
                }
                SensorsDataAPI.sharedInstance().track("SubmitRedeem", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * 申购提交埋点
         */
        fun trackSubmitSubscribe(cryptoCurrency: String?, productType: String?, productDuration: String?, purchaseAmount: String?) {
            try {
                val properties = JSONObject().apply {
                    put("crypto_currency", cryptoCurrency ?: "")
                    put("product_type", productType ?: "")
                    put("product_duration", productDuration ?: "")
                    put("purchase_amount", purchaseAmount ?: "")
                }
                SensorsDataAPI.sharedInstance().track("SubmitSubscribe", properties)
            } catch (e: Exception) {
            }
        }
    }

    // ========== 订单操作埋点 ==========
    
    /**
     * 订单操作埋点
     */
    object OrderTracker {
        /**
         * Unlike trackTradeSymbolClick, base and quote come from the caller here and are not
         * derived from tradeSymbol.
         */
        fun trackSubmitSpotOrder(transactionId: String?, orderType: String?, tradeBase: String?, tradeQuote: String?, tradeSymbol:  String?, tradeDirection: String?, orderAmount: String?, orderPrice: String?, orderTotal: String?) {
            try {
                val properties = JSONObject().apply {
                    put("transaction_id", transactionId ?: "")
                    put("order_type", orderType ?: "")
                    put("trade_base", tradeBase ?: "")
                    put("trade_quote", tradeQuote ?: "")
                    put("trade_symbol", tradeSymbol ?: "")
                    put("trade_direction", tradeDirection ?: "")
                    put("order_amount", orderAmount ?: "")
                    put("order_price", orderPrice ?: "")
                    put("order_total", orderTotal ?: "")
                }
                SensorsDataAPI.sharedInstance().track("SubmitSpotOrder", properties)
            } catch (e: Exception) {
            }
        }

        /**
         * Sends no trade_base or trade_quote, only the combined symbol, plus cancel_type in place
         * of order_type.
         */
        fun trackCancelSpotOrder(transactionId: String?, cancelType: String?, tradeSymbol: String?, tradeDirection: String?, orderAmount: String?, orderPrice: String?, orderTotal: String?) {
            try {
                val properties = JSONObject().apply {
                    put("transaction_id", transactionId ?: "")
                    put("cancel_type", cancelType ?: "")
                    put("trade_symbol", tradeSymbol ?: "")
                    put("trade_direction", tradeDirection ?: "")
                    put("order_amount", orderAmount ?: "")
                    put("order_price", orderPrice ?: "")
                    put("order_total", orderTotal ?: "")
                }
                SensorsDataAPI.sharedInstance().track("CancelSpotOrder", properties)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 注册全局属性
     */
    private fun registerSuperProperties2() {
        // Only reachable through the public registerSuperProperties. If reading the preset value
        // or registering fails, the exception is swallowed and no global properties are set.
        try {
            // 获取默认的预设属性
            val presetProperties = SensorsDataAPI.sharedInstance().getPresetProperties()
            val superProperties = JSONObject().apply {
                // 设备类型
                put("platform_type", "ANDROID")
                // 时区偏移
                put("\$timezone_offset", presetProperties.get("\$timezone_offset"))
            }
            // Properties registered this way are attached by the SDK to every event tracked
            // afterwards.
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties)
        } catch (e: Exception) {
        }
    }

    /**
     * 注册动态全局属性
     */
    fun registerDynamicProperties() {
        // The SDK invokes this callback when it records events, so login state, VIP level and
        // language reflect the moment of each event rather than the moment of registration.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties {
            try {
                val properties = JSONObject().apply {
                    // 检查用户登录状态
                    val isLogin = UserSessionManager.isLoggedIn()
                    // Stored as a JSON boolean and recomputed on every callback, so events after
                    // login or logout carry the new value.
                    put("is_login", isLogin)
                    
                    // 从用户信息中提取 vip_level，如果没有则设为空字符串
                    val user = UserSessionManager.getUser()
                    // vip_level is read from the session user's spacing field; when no user is set
                    // it falls back to an empty string.
                    val vipLevel = user?.spacing ?: ""
                    put("vip_level", vipLevel)
                    
                    // language: 根据当前语言设置动态获取
                    // 获取当前应用的语言设置
                    val locale = LanguageHelper.getCurrentLocale(BaseApplication.getApplication())
                    // Locale is resolved from the application instance, so
                    // BaseApplication.onCreate must have run before any event triggers this
                    // callback.
                    val language = locale.language ?: ""
                    val country = locale.country ?: ""
                    
                    // 根据语言和国家组合生成 language 值
                    val languageValue = when {
                        language == "zh" && country == "HK" -> "cn_tw"
                        language == "zh" -> "cn"
                        language == "ja" -> "jp"
                        language == "ko" -> "kr"
                        language == "vi" -> "vn"
                        else -> language // 如果没有匹配，直接使用语言代码
                    }
                    put("language", languageValue)
                }
                properties
            } catch (e: Exception) {
                // Returning null on any exception lets the event go ahead without these dynamic
                // properties instead of throwing inside the SDK callback.
                null
            }
        }
    }
    
    /**
     * 注册全局属性
     */
    fun registerSuperProperties() {
        // Public entry point that only delegates to the private registration, so callers trigger
        // the fixed global properties with one call.
        registerSuperProperties2()
    }

}
