/*
 * Sets spacing around RecyclerView items and paints divider bars in the gaps. getItemOffsets picks
 * grid or linear spacing from the layout manager; for grids it skips header positions and leaves
 * footers out of the item count. onDrawOver paints a filled bar, mSpace thick, after each visible
 * child. mSpace is the gap between items and mEdgeSpace the outer margin, while mIncludeFirst and
 * mIncludeLast switch the first and last edges and bars. Builder gathers these values with
 * defaults and passes them to the private constructor.
 */
package com.albera.core.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.ceil
import kotlin.math.roundToInt

class BaseItemDecoration(private val mSpace: Int, private val mEdgeSpace: Int,
                         @ColorInt mDividerColor: Int, val mHeaderCount: Int,
                         private val mFooterCount: Int,
                         private val mIncludeFirst: Boolean,
                         private val mIncludeLast: Boolean) : RecyclerView.ItemDecoration() {
    companion object {}

    private var dividerPaint: Paint

    init {
        dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        dividerPaint.color = mDividerColor
        dividerPaint.style = Paint.Style.FILL
    }

    private constructor(builder: Builder): this(builder.space, builder.edgeSpace, builder.dividerColor, builder.headerCount,
            builder.footerCount, builder.includeFirst, builder.includeLast)

    private fun layoutGridOffsets(orientation: Int, spanCount: Int, outRect: Rect, childPosition: Int, itemCount: Int) {
        // Cross-axis space taken from each cell so that inner gaps of mSpace and two outer edges
        // share it evenly; for example, mSpace 12, mEdgeSpace 0 and spanCount 3 give 24 / 3 = 8
        // per cell.
        val estSpace = ((mSpace * (spanCount - 1) + mEdgeSpace * 2) / spanCount.toFloat())
        var left = 0f
        var top = 0f
        val column = childPosition % spanCount
        val row = childPosition / spanCount
        // The row count is rounded up, so 7 items over 3 spans make 3 rows, and position 6 (row 2)
        // is in the last row.
        val isLastRow = ceil(itemCount / spanCount.toDouble()).toInt() == row + 1
        var right = 0f
        var bottom = 0f
        if (orientation == RecyclerView.VERTICAL) {
            bottom = mSpace.toFloat()
            if (mEdgeSpace == 0) {
                // Without edges the offsets ramp across columns: with estSpace 8 and 3 spans,
                // left/right are 0/8, 4/4 and 8/0, so each inner gap adds up to 12 and the outer
                // sides stay 0.
                left = column * estSpace / (spanCount - 1)
                right = estSpace - left
                top = 0f
                if (isLastRow) {
                    bottom = 0f
                }
            } else {
                // The first spanCount positions form the first row, and left carries its top edge
                // for a moment. A grid with only one row takes only this branch, so its bottom
                // stays mSpace.
                if (childPosition < spanCount) {
                    if (mIncludeFirst) {
                        left = mEdgeSpace.toFloat()
                    }
                } else if (isLastRow && mIncludeLast) {
                    bottom = mEdgeSpace.toFloat()
                }

                // the first-row edge value becomes the top offset
                top = left
                // The same ramp, shifted by the edge: mSpace 12, mEdgeSpace 16 and spanCount 3
                // give estSpace ≈ 18.67 and left/right of 16/2.67, 9.33/9.33 and 2.67/16, so the
                // inner gaps stay 12.
                left = (column * (estSpace - mEdgeSpace * 2) / (spanCount - 1) + mEdgeSpace)
                right = estSpace - left
            }
        } else {
            // Horizontal grids mirror the vertical case: the gap goes on the right, and the
            // position within the span decides top and bottom.
            right = mSpace.toFloat()
            if (mEdgeSpace == 0) {
                top = column * estSpace / (spanCount - 1)
                bottom = estSpace - top
                left = 0f
                if (isLastRow) {
                    right = 0f
                }
            } else {
                // Here the first spanCount positions form the first column, which takes the left
                // edge, and the last column takes a right edge instead of mSpace.
                if (childPosition < spanCount) {
                    if (mIncludeFirst) {
                        left = mEdgeSpace.toFloat()
                    }
                } else if (isLastRow && mIncludeLast) {
                    right = mEdgeSpace.toFloat()
                }
                top = (column * (estSpace - mEdgeSpace * 2) / (spanCount - 1) + mEdgeSpace)
                bottom = estSpace - top
            }
        }
        // Float offsets are truncated toward zero, so 2.67 becomes 2.
        outRect.set(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }

    /**
     * Each item takes the gap on its trailing side only. The first item adds a leading edge if
     * mIncludeFirst is set, and the last item gets a trailing edge (if mIncludeLast) instead of a
     * gap. A single item can take both edges.
     */
    private fun layoutLinearOffsets(orientation: Int, outRect: Rect, childPosition: Int, itemCount: Int) {
        if (orientation == RecyclerView.HORIZONTAL) {
            if (childPosition == 0) {
                if (itemCount == 1) {
                    outRect.set(if (mIncludeFirst) mEdgeSpace else 0, 0,
                            if (mIncludeLast) mEdgeSpace else 0, 0)
                } else {
                    outRect.set(if (mIncludeFirst) mEdgeSpace else 0, 0, mSpace, 0)
                }
            } else if (childPosition == itemCount - 1) {
                outRect.set(0, 0, if (mIncludeLast) mEdgeSpace else 0, 0)
            } else {
                outRect.set(0, 0, mSpace, 0)
            }
        } else {
            if (childPosition == 0) {
                if (itemCount == 1) {
                    outRect.set(0, if (mIncludeFirst) mEdgeSpace else 0,
                            0, if (mIncludeLast) mEdgeSpace else 0)
                } else {
                    outRect.set(0, if (mIncludeFirst) mEdgeSpace else 0, 0, mSpace)
                }
            } else if (childPosition == itemCount - 1) {
                outRect.set(0, 0, 0, if (mIncludeLast) mEdgeSpace else 0)
            } else {
                outRect.set(0, 0, 0, mSpace)
            }
        }
    }

    private fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom
        val childCount = parent.childCount
        var i = 0
        while (i < childCount) {
            // Indices count visible children, not adapter positions, so the bars skipped are those
            // of whichever items are on screen first and last.
            if (!mIncludeFirst && i == 0) {
                i++; continue
            }
            if (!mIncludeLast && i == childCount - 1) {
                i++; continue
            }
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The bar starts past the child's right margin and current translation, so it follows
            // items while they animate.
            val left = ((child.right + params.rightMargin
                    + child.translationX.roundToInt()))
            val right = left + mSpace
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(),
                    dividerPaint)
            i++
        }
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        var i = 0
        while (i < childCount) {
            if (!mIncludeFirst && i == 0) {
                i++; continue
            }
            if (!mIncludeLast && i == childCount - 1) {
                i++; continue
            }
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = (child.bottom + params.bottomMargin + child.translationY.roundToInt())
            val bottom = top + mSpace
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(),
                    dividerPaint)
            i++
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Without a layout manager, outRect is left as it is.
        val layoutManager = parent.layoutManager ?: return
        val childPosition = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        if (layoutManager is GridLayoutManager) {
            // Positions below mHeaderCount get no grid offsets, and so does -1 for a view with no
            // adapter position when the count is not negative; the rest are renumbered from 0.
            if (childPosition >= mHeaderCount) {
                layoutGridOffsets(layoutManager.orientation, layoutManager.spanCount,
                        outRect, childPosition - mHeaderCount, itemCount - mHeaderCount - mFooterCount)
            }
        } else if (layoutManager is LinearLayoutManager) {
            // Linear lists use raw positions and the full adapter count, so the header and footer
            // counts do not apply.
            layoutLinearOffsets(layoutManager.orientation, outRect, childPosition, itemCount)
        }


    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager
        // GridLayoutManager extends LinearLayoutManager, so grids also reach this branch and get
        // the per-child linear bars.
        if (layoutManager is LinearLayoutManager) {
            if (layoutManager.orientation == RecyclerView.VERTICAL) {
                drawVertical(c, parent)
            } else {
                drawHorizontal(c, parent)
            }
        }
    }

    /**
     * The fields are public and can be set directly, as inside run, or through the chaining
     * setters. The defaults give no spacing, colour 0 and both ends included.
     */
    class Builder  {
        var space: Int = 0
        var edgeSpace: Int = 0
        @ColorInt var dividerColor: Int = 0
        var headerCount: Int = 0
        var footerCount: Int = 0
        var includeFirst: Boolean = true
        var includeLast: Boolean = true

        fun setSpace(space: Int) = apply { this.space = space }

        fun setDividerColor(@ColorInt color: Int) = apply { dividerColor = color }

        fun build(): BaseItemDecoration {
            return BaseItemDecoration(this)
        }
    }
}
