/*
 * Collects optional verification codes and context fields, which toMap turns into request
 * parameters.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
class ValidateRequest {
		var emailCode: String? = null
		var local: String? = null
		var operationBizType: String? = null
		var phoneCode: String? = null
		var scyToken: String? = null
		var totpCode: String? = null

		/**
		 * Adds only the non-null fields, so unset values are left out rather than sent as null;
		 * with nothing set, the map is empty.
		 */
		fun toMap(): Map<String, Any> {
				val map = HashMap<String, Any>()
				emailCode?.let { map["emailCode"] = it }
				phoneCode?.let { map["phoneCode"] = it }
				totpCode?.let { map["totpCode"] = it }
				local?.let { map["local"] = it }
				operationBizType?.let { map["operationBizType"] = it }
				scyToken?.let { map["scyToken"] = it }
				return map
		}
}
