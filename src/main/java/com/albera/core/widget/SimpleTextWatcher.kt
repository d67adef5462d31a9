/*
 * Implements every TextWatcher callback as a no-op, so subclasses of this open class override only
 * the callbacks they need.
 */
package com.albera.core.widget

import android.text.Editable
import android.text.TextWatcher

/**
 * 文本监听器简单实现
 */
open class SimpleTextWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

}
