/*
 * Returning true tells TextView that every editor action was handled, so the default action, such
 * as moving focus or closing the keyboard, never runs.
 */
package com.albera.bitmarket.biz.account.assets

import android.view.KeyEvent
import android.widget.TextView

// 消费搜索框的所有键盘动作
internal object SearchEditorActionListener : TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        return true
    }
}
