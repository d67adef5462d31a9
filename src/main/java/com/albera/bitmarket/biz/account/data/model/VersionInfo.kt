/*
 * Carries app update details, mostly as strings; forceUpdate is the only var, so it can be changed
 * after construction.
 */
package com.albera.bitmarket.biz.account.data.model

import androidx.annotation.Keep

@Keep
data class VersionInfo(
    val appMD5: String,
    val appUpdateVersionId: String,
    val downloadUrl: String,
    var forceUpdate: Int,
    val latestVersion: String,
    val minVersion: String,
    val updateContentEN: String,
    val updateContentZN: String,
    val updateUrl: String
)
