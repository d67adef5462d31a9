/*
 * Inflates v_reward_order into this frame and keeps references to its order, name and amount text
 * views for callers in the same package.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsavo.bitmarket.R;

/**
 * 邀请好友
 */

@Deprecated
public class RewardOrderView extends FrameLayout {
    TextView orderText;
    TextView nameText;
    TextView amountText;

    public RewardOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.v_reward_order, this, true);
        orderText = findViewById(R.id.tv_order);
        nameText = findViewById(R.id.tv_name);
        amountText = findViewById(R.id.market_amount);
    }

    /**
     * Skips inflation, so the three text fields stay null when this constructor is used.
     */
    public RewardOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
}
