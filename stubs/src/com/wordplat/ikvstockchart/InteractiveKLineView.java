// Stand-in for ikvStockChart (com.wordplat.ikvstockchart), which no registry serves: a view that draws the newest
// entries of its EntrySet through its KLineRender. Dragging scrolls back in time (asking the handler for older
// entries at the left end, or newer ones at the right end, when enabled), a long press highlights the entry under
// the finger, and taps are reported.
package com.wordplat.ikvstockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wordplat.ikvstockchart.entry.EntrySet;
import com.wordplat.ikvstockchart.render.KLineRender;

public class InteractiveKLineView extends View {
    private final KLineRender render = new KLineRender();
    private final RectF bounds = new RectF();
    private final GestureDetector gestures;
    private KLineHandler handler;
    private boolean enableLeftRefresh, enableRightRefresh, refreshing, highlighting, noMoreData;
    /** How many entries the newest visible one lies before the last entry. */
    private float offset;

    public InteractiveKLineView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (handler != null) handler.onSingleTap(e, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (handler != null) handler.onDoubleTap(e, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                highlighting = true;
                highlightAt(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (highlighting) highlightAt(e2.getX(), e2.getY());
                else scrollBy(dx);
                return true;
            }
        });
    }

    public KLineRender getRender() {
        return render;
    }

    public void setKLineHandler(KLineHandler handler) {
        this.handler = handler;
    }

    public void setEnableLeftRefresh(boolean enable) {
        enableLeftRefresh = enable;
    }

    public void setEnableRightRefresh(boolean enable) {
        enableRightRefresh = enable;
    }

    public void setEntrySet(EntrySet entrySet) {
        render.setEntrySet(entrySet);
        render.setHighlightIndex(-1);
        noMoreData = false;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Ends a refresh; with no entries loaded, the left end asks for no more. */
    public void refreshComplete(boolean loadedMore) {
        refreshing = false;
        noMoreData = !loadedMore;
        invalidate();
    }

    /** Scrolls so the newest visible entry lies that many entries before the last one. */
    public void setScrollOffset(float entries) {
        offset = Math.max(0, Math.min(entries, maxOffset()));
        invalidate();
    }

    public void cancelHighlight() {
        highlighting = false;
        render.setHighlightIndex(-1);
        invalidate();
        if (handler != null) handler.onCancelHighlight();
    }

    private int visibleCount() {
        return Math.max(1, (int) (getWidth() / render.getSizeColor().getCandleWidth()));
    }

    private float maxOffset() {
        return Math.max(0, render.getEntrySet().getEntryList().size() - visibleCount());
    }

    private void scrollBy(float dx) {
        offset += dx / render.getSizeColor().getCandleWidth() * -1;
        if (offset >= maxOffset()) {
            offset = maxOffset();
            if (enableLeftRefresh && !refreshing && !noMoreData && handler != null) {
                refreshing = true;
                handler.onLeftRefresh();
            }
        } else if (offset <= 0) {
            offset = 0;
            if (enableRightRefresh && !refreshing && dx > 0 && handler != null) {
                refreshing = true;
                handler.onRightRefresh();
            }
        }
        invalidate();
    }

    private void highlightAt(float x, float y) {
        int index = render.indexAt(x, bounds);
        if (index < 0) return;
        render.setHighlightIndex(index);
        invalidate();
        if (handler != null) handler.onHighlight(render.getEntrySet().getEntryList().get(index), index, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            highlighting = false;
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = render.getEntrySet().getEntryList().size();
        int end = Math.max(0, size - Math.round(Math.min(offset, maxOffset())));
        render.setVisibleRange(Math.max(0, end - visibleCount()), end);
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        render.draw(canvas, bounds);
    }
}
