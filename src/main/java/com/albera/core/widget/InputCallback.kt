/*
 * Callbacks for entered input, a produced result, and clearing.
 */
package com.albera.core.widget

interface InputCallback {
    fun onInput(input: String)
    fun onResult(result: String)
    fun onClear()
}
