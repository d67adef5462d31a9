/*
 * Subclasses the SDK's PushService without adding any behaviour.
 */
package com.albera.bitmarket.push

import com.igexin.sdk.PushService

class GeTuiPushService : PushService()
