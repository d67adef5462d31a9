/*
 * Builds a loading dialog that cannot be dismissed by default. Builder collects a message and two
 * cancel flags. create inflates layout_loading, fills its tip text and applies the flags to a new
 * LoadingDialog that uses the MyDialogStyle theme.
 */
package com.albera.bitmarket.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alsavo.bitmarket.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private boolean showMessage = true;
        private String message;
        /**
         * Both cancel flags default to false, so unless they are set the dialog ignores the back
         * key and taps outside it.
         */
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call inflates a fresh layout and returns a new dialog, so one Builder can produce
         * several independent dialogs. Inflating with a null parent means the root view's layout_
         * attributes from the XML are not applied.
         */
        public LoadingDialog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_loading, null);
            LoadingDialog loadingDialog = new LoadingDialog(context, R.style.MyDialogStyle);
            TextView tipView = (TextView) layout.findViewById(R.id.tipTextView);
            // set the message
            if (showMessage) {
                tipView.setText(message);
            } else {
                tipView.setVisibility(View.GONE);
            }
            loadingDialog.setContentView(layout);
            loadingDialog.setCancelable(this.cancelable);// 能否点击返回按钮取消
            loadingDialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            return loadingDialog;
        }
    }
}
