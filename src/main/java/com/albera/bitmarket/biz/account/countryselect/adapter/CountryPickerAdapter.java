/*
 * Shows country codes in a RecyclerView, one row of description text each, and hands the tapped
 * CountryCode to a listener. The list comes through setCountries, which redraws every row; until
 * then the adapter reports zero items.
 */
package com.albera.bitmarket.biz.account.countryselect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsavo.bitmarket.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.albera.bitmarket.biz.account.countryselect.item.CountryCode;

import java.util.List;

public class CountryPickerAdapter extends RecyclerView.Adapter<CountryPickerAdapter.MyHolder> {
    /**
     * Null until setCountries is called; getItemCount treats null as empty.
     */
    List<CountryCode> countries;
    Context context;
    CountryPickerAdapter.OnCountrySelectListener listener;

    public interface OnCountrySelectListener {
        void onCountrySelected(CountryCode code);
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public MyHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_desc);
        }
    }

    public CountryPickerAdapter(Context context, CountryPickerAdapter.OnCountrySelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Notifies the listener, if any, then reports the click to Sensors Data tracking.
     */
    @SensorsDataInstrumented
    private void onItemClicked(CountryCode item, View v) {
        if (listener != null) {
            listener.onCountrySelected(item);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        CountryCode currentCode = countries.get(position);
        holder.nameView.setText(currentCode.getDesc());
        // The lambda captures this row's CountryCode, so each rebind replaces the click listener
        // with the current item.
        holder.itemView.setOnClickListener(v -> onItemClicked(currentCode, v));
    }

    @Override
    public CountryPickerAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mainInflater = LayoutInflater.from(context);
        View itemView = mainInflater.inflate(R.layout.item_country_picker, parent, false);
        return new MyHolder(itemView);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list need
     * another notify call to show.
     */
    public void setCountries(List<CountryCode> codes) {
        this.countries = codes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return countries != null ? countries.size() : 0;
    }
}
