/*
 * A LinearLayout that animates children as they are added, removed or change visibility, using a
 * default LayoutTransition set at construction.
 */
package com.albera.core.widget

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class Container @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    init {
        layoutTransition = LayoutTransition()
    }
}
