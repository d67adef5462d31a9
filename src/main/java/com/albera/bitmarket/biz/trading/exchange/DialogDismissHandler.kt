/*
 * A shared function object that dismisses whatever dialog it is handed.
 */
package com.albera.bitmarket.biz.trading.exchange

import android.content.DialogInterface

internal object DialogDismissHandler : Function1<DialogInterface, Unit> {
    override fun invoke(it: DialogInterface) {
        it.dismiss()
    }
}
