/*
 * A compound view that inflates v_fentrust_info and caches its text views and divider in the
 * two-argument constructor. A single setData call then fills every row, showing the filled values
 * beside the order's own values.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.common.DateFormatter;

import java.math.BigDecimal;

public class FentrustInfoView extends ConstraintLayout {
    TextView createTimeView;
    TextView fillsPriceView;
    TextView fillsAmountView;
    TextView fillsTotalView;
    TextView fillsFeeView;
    TextView priceView;
    TextView amountView;
    TextView totalView;
    TextView feeView;
    View dividerView;

    public FentrustInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.v_fentrust_info, this, true);
        createTimeView = findViewById(R.id.detail_create_time);
        fillsPriceView = findViewById(R.id.detail_fills_price);
        fillsAmountView = findViewById(R.id.detail_fills_amount);
        fillsTotalView = findViewById(R.id.detail_fills_total);
        fillsFeeView = findViewById(R.id.detail_fills_fee);
        priceView = findViewById(R.id.detail_price);
        amountView = findViewById(R.id.detail_amount);
        totalView = findViewById(R.id.detail_total);
        feeView = findViewById(R.id.detail_fee);
        dividerView = findViewById(R.id.divider_line);

    }

    /**
     * fills* values describe what was filled; fentrust* values describe the order itself. fillsFee
     * is shown as a plain decimal without exponent form; null shows as empty text.
     */
    public void setData(String createTime, String fillsPrice, String fillsAmount, String fillsTotal, String fentrustPrice, String fentrustAmount, String fentrustTotal, String fentrustFee, BigDecimal fillsFee) {
        // The create time goes through DateFormatter.formatTimeString with a month-day and 24-hour
        // time pattern, so no year is shown.
        createTimeView.setText(DateFormatter.formatTimeString(createTime, "MM-dd HH:mm:ss"));
        this.fillsPriceView.setText(fillsPrice);
        this.fillsAmountView.setText(fillsAmount);
        this.fillsTotalView.setText(fillsTotal);
        // For example, a fee of 1E-8 shows as 0.00000001.
        this.fillsFeeView.setText(fillsFee == null ? "" : fillsFee.toPlainString());

        // The order's values are shown exactly as passed, with no formatting, like the fills
        // price, amount and total above.
        this.priceView.setText(fentrustPrice);
        this.amountView.setText(fentrustAmount);
        this.totalView.setText(fentrustTotal);
        this.feeView.setText(fentrustFee);
        // The divider color is reapplied from R.color.color_divider on every call, not only once
        // at construction.
        dividerView.setBackgroundColor(getResources().getColor(R.color.color_divider));
    }

    public FentrustInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
