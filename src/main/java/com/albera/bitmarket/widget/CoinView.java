/*
 * A compound view that inflates v_coin into itself and, in the two-argument constructor, sets up
 * an icon, a name and a short-name text from the coin styleable attributes. Attributes are read by
 * index: 0 is the name size, 1 the icon size, 2 the nick size, 3 show icon and 4 show name.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alsavo.bitmarket.R;

public class CoinView extends ConstraintLayout {

    TextView nameView;
    TextView nickView;

    public CoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.v_coin, this, true);
        final TypedArray a = context.obtainStyledAttributes(attrs, com.albera.bitmarket.R.styleable.coin);
        // Both flags default to false, so with no attributes the icon is hidden and the name view
        // keeps whatever visibility the layout gives it.
        boolean showName = a.getBoolean(4, false);
        boolean showIcon = a.getBoolean(3, false);
        // getDimension returns pixels, hence COMPLEX_UNIT_PX below; the default of 0 means the
        // layout's own size is kept.
        float nameFontSize = a.getDimension(0, 0);
        float iconSize = a.getDimension(1, 0);
        float nickFontSize = a.getDimension(2, 0);
        View iconView = findViewById(R.id.img_coin);
        if (!showIcon) {
            iconView.setVisibility(GONE);
        }
        nameView = findViewById(R.id.tv_name);
        nickView = findViewById(R.id.tv_nick);
        if (showName) {
            nameView.setVisibility(VISIBLE);
            if (nameFontSize > 0) {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameFontSize);
            }
        }
        if (nickFontSize > 0) {
            nickView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickFontSize);
        }
        if (iconSize > 0) {
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            // The icon is made square and truncated to whole pixels, e.g. 40.7 px gives a 40×40
            // icon.
            params.height = params.width = (int) iconSize;
            iconView.setLayoutParams(params);
        }
        a.recycle();
    }

    public String getShortName() {
        return nickView.getText().toString();
    }

    public CoinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
