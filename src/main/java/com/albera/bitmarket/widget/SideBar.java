/*
 * Vertical alphabet index bar that draws its letters in equal horizontal bands and turns touches
 * into letter selections. dispatchTouchEvent maps the finger's y position to a band, highlights
 * that band, and reports each new letter to the listener and an optional hint TextView. Lifting or
 * cancelling the touch clears the highlight, hides the hint and calls onTouchEnd. setIndexText
 * swaps in a different letter list.
 */
package com.albera.bitmarket.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsavo.bitmarket.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SideBar extends View {
    public static String[] indexLetters = {"#", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"};

    private List<String> letters;
    private int selectedIndex = -1;
    private OnTouchingLetterChangedListener listener;
    private TextView hintView;
    private Paint paint = new Paint();

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLetters();
    }

    private void initLetters() {
        // Arrays.asList gives a fixed-size view over the shared static array, so changes to
        // indexLetters show through in the default list.
        letters = Arrays.asList(indexLetters);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final OnTouchingLetterChangedListener listener = this.listener;
        // The band index is y / height * count, truncated toward zero. With a 540 px bar and 27
        // letters, y 45 gives 2.25 and therefore "B". A finger slightly above the top, say y -5,
        // still truncates to 0. Positions at or below the bottom give an out-of-range index, which
        // is ignored.
        final int index = (int) ((y / getHeight() * letters.size()));
        final int previousIndex = selectedIndex;
        // ACTION_UP and ACTION_CANCEL clear the selection. Down and move fall into default.
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedIndex = -1;
                invalidate();
                if (this.hintView != null) {
                    this.hintView.setVisibility(GONE);
                }
                if (listener != null) {
                    listener.onTouchEnd();
                }
                break;
            default:
                // Callbacks fire only when the band changes, so sliding within one letter does not
                // repeat them. After an up event selectedIndex is -1, so the next touch always
                // reports its letter.
                if (previousIndex != index) {
                    if (index >= 0 && index < letters.size()) {
                        // 滑动点位于索引内
                        if (listener != null) {
                            listener.onLetterChanged(letters.get(index));
                        }
                        if (this.hintView != null) {
                            this.hintView.setText(letters.get(index));
                            this.hintView.setVisibility(View.VISIBLE);
                        }
                        this.selectedIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes every event, so this view receives the rest of the gesture.
        return true;
    }

    /**
     * 绘制字母
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int height = getHeight();
        final int width = getWidth();
        if (letters.isEmpty()) {
            return;
        }
        final int singleHeight = height / letters.size();
        for (int index = 0; index < letters.size(); index++) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.color_primary));
            paint.setAntiAlias(true);
            paint.setTextSize(30);
            // 选中的状态
            if (index == selectedIndex) {
                paint.setColor(Color.parseColor("#08aba6"));
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            final float xPos = width / 2 - paint.measureText(letters.get(index)) / 2;
            // Integer division makes singleHeight the floor of height / count, and each baseline
            // sits at the middle of its band. With 27 letters in 540 px, "A" is drawn at y 30.
            final float yPos = singleHeight * index + singleHeight / 2;
            canvas.drawText(letters.get(index), xPos, yPos, paint);
            paint.reset();
        }
    }

    public void setIndexText(ArrayList<String> datas) {
        letters = datas;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView hintTextView) {
        this.hintView = hintTextView;
    }


    public interface OnTouchingLetterChangedListener {
        void onTouchEnd();

        void onLetterChanged(String s);
    }
}
