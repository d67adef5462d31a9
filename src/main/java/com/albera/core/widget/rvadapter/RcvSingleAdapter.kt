package com.albera.core.widget.rvadapter

import android.content.Context
import com.albera.core.widget.rvadapter.holder.RcvHolder

/**
 * Description:<Corresponding to a single type, for custom loop recyclerView adapter><br></br>
 * Caution: <If there is only one type data loop recycleView, then use it
 */
abstract class RcvSingleAdapter<T> constructor(
    context: Context, layoutId: Int, dataList: List<T>?
): RcvMultiAdapter<T>(context, dataList){
    init {
        // One delegate matches every item, so all data rows use layoutId and are bound through
        // convert.
        addItemDelegate(SingleAdapterDelegate(layoutId,this))
    }


     abstract fun convert(holder: RcvHolder, itemData: T, position: Int)
}
