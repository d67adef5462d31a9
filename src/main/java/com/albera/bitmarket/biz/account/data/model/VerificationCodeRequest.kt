/*
 * Carries the target phone or email plus context for requesting a verification code; toMap yields
 * only the fields that were set.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
class VerificationCodeRequest {
		var areaCode: String? = null
		var email: String? = null
		var local: String? = null
		var operationBizType: String? = null
		var phone: String? = null
		var scyToken: String? = null

		/**
		 * Each set property becomes an entry keyed by its own name; for example, setting only
		 * phone and areaCode gives a two-entry map.
		 */
		fun toMap(): Map<String, Any> {
				val map = HashMap<String, Any>()
				local?.let { map["local"] = it }
				operationBizType?.let { map["operationBizType"] = it }
				phone?.let { map["phone"] = it }
				email?.let { map["email"] = it }
				areaCode?.let { map["areaCode"] = it }
				scyToken?.let { map["scyToken"] = it }
				return map
		}
}
