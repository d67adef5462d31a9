/*
 * Holds optional filters and paging values for an entrust list query and turns the ones that are
 * set into a map.
 */
package com.albera.bitmarket.biz.trading.data.model

import androidx.annotation.Keep

@Keep
class TradeEntrustsRequest {
    var tradeMappingId:String?=null     //交易对Id
    var state:String ?=null            //委托单状态
    var side:Int ?=null                //买卖方向
    /**
     * current and limit are passed on as given, with no range check here, so zero or negative
     * values reach the map unchanged.
     */
    var current:Int ?=null             //起始页
    var limit:Int ?=null               //每页记录数
    var type:Int ?=null                //委托类型
    /**
     * The start and end times are kept as Long, so they go into the map as numbers rather than
     * strings.
     */
    var startTime:Long ?=null          //开始时间
    var endTime:Long ?=null            //结束时间

    /**
     * Each non-null field becomes one entry under its own name, so an unset request yields an
     * empty map.
     */
    fun toMap(): Map<String, Any> {
        val map = HashMap<String, Any>()

        tradeMappingId?.let{
            map.put("tradeMappingId", it)
        }

        state?.let {
            map.put("state", it )
        }

        side?.let {
            map.put("side", it )
        }

        current?.let {
            map.put("current", it )
        }

        limit?.let {
            map.put("limit", it )
        }

        type?.let {
            map.put("type", it )
        }

        startTime?.let {
            map.put("startTime", it )
        }

        endTime?.let {
            map.put("endTime", it )
        }

        return map

    }
}
