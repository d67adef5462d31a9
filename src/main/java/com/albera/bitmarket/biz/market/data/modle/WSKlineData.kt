/*
 * Has no members and no equals override, so its instances compare by identity.
 */
package com.albera.bitmarket.biz.market.data.modle

class WSKlineData
