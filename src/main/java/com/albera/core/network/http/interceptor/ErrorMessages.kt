/*
 * Picks the network-failure message for the app's configured language code, falling back to
 * English for any code other than zh, vi, tr, ru, ko or ja.
 */
package com.albera.core.network.http.interceptor

import com.albera.core.BaseApplication

object ErrorMessages {
    fun getErrorMessage(): String {
        var error: String = "Service is not available, please check your network"
        // The language is read on every call, so a changed setting applies to the next failure.
        when (BaseApplication.getApplication().mLocalConfig.language) {
            "zh" -> {
                error = "加载失败，请检查网络"
            }
            "vi" -> {
                error = "Không tải được, vui lòng kiểm tra mạng"
            }
            "tr" -> {
                error = "Şu anda sisteme bağlanılamıyor, lütfen ağınızı kontrol edin"
            }
            "ru" -> {
                error = "Загрузка не удалась, проверьте сеть"
            }
            "ko" -> {
                error = "서비스를 사용할 수 없습니다.네트워크를 확인하십시오."
            }
            "ja" -> {
                error = "S現在サービス利用不可能です。ネットワークをご確認ください"
            }
        }
        return error
    }
}
