/*
 * Inflates v_address into this ConstraintLayout and keeps references to its mark, address and memo
 * text views and to the selected indicator, for callers in the same package.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alsavo.bitmarket.R;

public class WithdrawAddrView extends ConstraintLayout {
    TextView markText;
    TextView addressText;
    TextView memoText;
    View selectedView;

    public WithdrawAddrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.v_address, this, true);
        markText = findViewById(R.id.address_manage_mark);
        addressText = findViewById(R.id.address_manage_address);
        memoText = findViewById(R.id.address_manage_memo);
        selectedView = findViewById(R.id.img_selected);
    }

    /**
     * Skips inflation, so all four view fields stay null when this constructor is used.
     */
    public WithdrawAddrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
