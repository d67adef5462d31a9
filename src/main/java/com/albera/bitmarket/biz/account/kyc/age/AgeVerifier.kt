/*
 * Decides adulthood by moving the current time back 18 years and checking that the parsed
 * yyyy-MM-dd birthday falls strictly earlier.
 */
package com.albera.bitmarket.biz.account.kyc.age

import com.albera.bitmarket.common.util.DateUtils
import java.util.Calendar

object AgeVerifier {


    /***
     * 判断是否成年
     * @param birthday 生日, 格式 yyyy-MM-dd
     */
    fun isAdult(birthday: String): Boolean {
        // 当前时间
        val curTime = Calendar.getInstance()
        curTime.add(Calendar.YEAR, -18)
        return curTime.timeInMillis > DateUtils.parseToMillis( birthday, "yyyy-MM-dd")
    }
}
