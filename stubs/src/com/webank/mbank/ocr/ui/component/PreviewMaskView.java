// Stand-in for the WeBank cloud OCR SDK (com.webank), which no registry serves: the layer over the camera preview that
// shows the scan tip.
package com.webank.mbank.ocr.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class PreviewMaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tipInfo = "";

    public PreviewMaskView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo == null ? "" : tipInfo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(tipInfo, getWidth() / 2f, getHeight() * 0.8f, paint);
    }
}
