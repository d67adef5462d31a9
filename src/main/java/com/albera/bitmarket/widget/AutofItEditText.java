/*
 * An AppCompatEditText that hands text-size fitting to an AutofitHelper, created and attached in
 * the constructor. The getters and setters for max size, min size, precision and size-to-fit pass
 * straight through to that helper. The setLines, setMaxLines and setTextSize overrides update the
 * view first and then copy the same value into the helper, so both keep the same limits.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.albera.bitmarket.biz.market.widget.AutofitHelper;

public class AutofItEditText extends AppCompatEditText implements AutofitHelper.OnTextSizeChangeListener {
    private AutofitHelper autofitHelper;

    public AutofItEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutofit(context, attrs, 0);
    }

    public AutofItEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutofit(context, attrs, defStyle);
    }

    private void initAutofit(Context context, AttributeSet attrs, int defStyle) {
        autofitHelper = AutofitHelper.create(this, attrs, defStyle).attachTo(this);
    }

    @Override
    public void onTextSizeChange(float textSize, float oldTextSize) {
        // Each size change reported to this listener makes the helper recompute its fit.
        autofitHelper.refresh();
    }

    public AutofitHelper getAutofitHelper() {
        return autofitHelper;
    }

    public float getMaxTextSize() {
        return autofitHelper.getMaxTextSize();
    }

    public float getMinTextSize() {
        return autofitHelper.getMinTextSize();
    }

    public float getPrecision() {
        return autofitHelper.getPrecision();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // The field is still null for any call made while the superclass constructor runs, because
        // initAutofit assigns it only afterwards; the guard lets such calls fall through to plain
        // EditText behavior.
        if (autofitHelper != null) {
            autofitHelper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (autofitHelper != null) {
            autofitHelper.setMaxLines(maxLines);
        }
    }

    public void setMaxTextSize(float size) {
        autofitHelper.setMaxTextSize(size);
    }

    /**
     * The int is always read as sp: setMinTextSize(12) sets a 12sp minimum, while setMaxTextSize
     * passes its float without a unit.
     */
    public void setMinTextSize(int size) {
        autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setPrecision(float precision) {
        autofitHelper.setPrecision(precision);
    }

    public void setSizeToFit(boolean sizeToFit) {
        autofitHelper.setSizeToFit(sizeToFit);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (autofitHelper != null) {
            autofitHelper.setTextSize(unit, size);
        }
    }
}
