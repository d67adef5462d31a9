/*
 * Builds and shows a custom confirm or message dialog from a chain of texts and listeners. Each
 * setter stores its value in a field and returns the builder, so calls can be chained. Nothing is
 * drawn until show() runs. show() reads the fields once, inflates a layout chosen by dialogType
 * and makes visible only the views whose values were set. It then wires click handlers that call
 * the stored listeners and record the click with the Sensors analytics helper. Values must
 * therefore be set before show() is called.
 */
package com.albera.bitmarket.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsavo.bitmarket.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.albera.core.widget.FontIconTextView;

public class AlertDialogBuilder {
    /**
     * Layout selector read by show(): 241 picks the message layout, and every other value picks
     * the confirm layout.
     */
    private int dialogType;
    private Context context;
    private String title;
    private String content;
    private String positiveText;
    private String negativeText;
    /**
     * String resource used as the text of the icon view in the message layout. 0 means no icon,
     * and the icon is only applied when the 241 layout is chosen.
     */
    @StringRes
    int iconResId = 0;
    /**
     * Color resource for the negative button text. 0 keeps the color the layout defines.
     */
    @ColorRes
    int negativeColorRes = 0;
    private DialogClickListener positiveListener;
    private DialogClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        // 242 makes show() take the confirm-layout branch.
        this.dialogType = 242;
    }

    @SensorsDataInstrumented
    private void onPositiveClick(AlertDialog alertDialog, View view) {
        positiveListener.onClick(alertDialog);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onNegativeClick(AlertDialog alertDialog, View view) {
        negativeListener.onClick(alertDialog);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public AlertDialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public AlertDialogBuilder setPositiveListener(DialogClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public AlertDialogBuilder setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Each call creates and shows a new dialog, so calling it twice shows two dialogs built from
     * the same settings.
     */
    public void show() {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.core_CommonDialogTheme).create();
        View contentView;
        // 241 shows the message layout with an optional icon, any other type the confirm layout
        if (this.dialogType == 241) {
            contentView = LayoutInflater.from(context).inflate(R.layout.alert_message_layout, null);
            if (iconResId != 0) {
                FontIconTextView alertIcon = (FontIconTextView) contentView.findViewById(R.id.alert_icon);
                alertIcon.setVisibility(View.VISIBLE);
                alertIcon.setText(iconResId);
            }

        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.alert_confirm_layout, null);
        }
        TextView titleTv = (TextView) contentView.findViewById(R.id.alert_title);
        TextView contentTv = (TextView) contentView.findViewById(R.id.alert_content);
        TextView positiveTv = (TextView) contentView.findViewById(R.id.alert_positive);
        TextView negativeTv = (TextView) contentView.findViewById(R.id.alert_negative);

        // Title, content and buttons are revealed only when their text is non-null. An empty
        // string still shows an empty view, while null leaves the view as the layout defines it.
        if (this.title != null) {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(this.title);
        }
        if (this.content != null) {
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setText(this.content);
        }
        if (this.positiveText != null) {
            positiveTv.setVisibility(View.VISIBLE);
            positiveTv.setText(this.positiveText);
            // A button with text but no listener is shown with no click handler attached here, so
            // tapping it does not close the dialog.
            if (this.positiveListener != null) {
                positiveTv.setOnClickListener(view -> {
                    onPositiveClick(dialog, view);
                });
            }

        }
        if (this.negativeText != null) {
            negativeTv.setVisibility(View.VISIBLE);
            negativeTv.setText(this.negativeText);
            if (negativeColorRes != 0) {
                negativeTv.setTextColor(ContextCompat.getColor(context, negativeColorRes));
            }
            if (this.negativeListener != null) {
                negativeTv.setOnClickListener(view -> {
                    onNegativeClick(dialog, view);
                });
            }

        }
        // The transparent background is inset by 60 pixels on every side, which leaves a margin
        // between the dialog content and the window edges.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 60);
        dialog.getWindow().setBackgroundDrawable(insetDrawable);
        // The view has to be set before show() so that the dialog displays the inflated layout.
        dialog.setView(contentView);
        dialog.show();
    }
}
