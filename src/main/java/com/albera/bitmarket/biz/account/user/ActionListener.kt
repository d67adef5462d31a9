/*
 * Single-method callback interface for reacting to an argument-less action.
 */
package com.albera.bitmarket.biz.account.user

interface ActionListener {
    fun onAction()
}
