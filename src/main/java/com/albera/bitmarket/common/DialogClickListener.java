/*
 * Callback that receives the dialog whose button was tapped, so the handler can dismiss it.
 */
package com.albera.bitmarket.common;

import android.content.DialogInterface;

public interface DialogClickListener {
    void onClick(DialogInterface dialog);
}
