/*
 * Plain holder; the adapter reaches the row's views through itemView.
 */
package com.albera.bitmarket.biz.market.remind

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RemindsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
