/*
 * Reverts an EditText to its text from before the latest change whenever the subclass's validate
 * returns true for the new text. isReverted tells whether the last change was undone.
 */
package com.albera.core.widget

import android.text.Editable
import android.widget.EditText
import androidx.annotation.CallSuper

abstract class ValidatingTextWatcher(view: EditText) : SimpleTextWatcher() {
    private var editText: EditText? = view
    private var lastText = ""
    var isReverted: Boolean = false
        private set

    abstract fun validate(text: CharSequence?): Boolean

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        lastText = s.toString()
        isReverted = false
    }

    @CallSuper
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Empty text is never reverted, so clearing the field always stays.
        if (!s.isNullOrEmpty() && s != lastText && validate(s)) {
            editText?.setText(lastText)
            isReverted = true
        }
    }


    override fun afterTextChanged(s: Editable?) {
        if (this.isReverted) {
        }
    }
}
