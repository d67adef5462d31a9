/*
 * Shows a list of Country items in a RecyclerView, one row per country with its description text,
 * and passes the tapped row's Country to a CountryPickerListener. The list starts null and shows
 * no rows until setCountries supplies one.
 */
package com.albera.bitmarket.ui.authentication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.data.model.Country;

import java.util.List;

public class CounrtyPickerAdapter extends RecyclerView.Adapter<CounrtyPickerAdapter.MyHoler> {

    /**
     * Holds the list reference given to setCountries and stays null until that call.
     */
    List<Country> countries;
    Context context;
    CountryPickerListener listener;

    public CounrtyPickerAdapter(Context context, CountryPickerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MyHoler holder, int position) {
        final Country country = countries.get(position);
        holder.description.setText(country.getDescription());

        // A new listener is set on every bind, so the captured country always matches the row
        // being shown at this position. A null listener makes taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCountryClick(country);
                }

            }
        });
    }

    @Override
    public MyHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the parent only supplies layout params and
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_country_picker, parent, false);
        return new MyHoler(view);
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
        // Rebinds every row, because the whole list may have been replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports zero rows while the list is null, so onBindViewHolder never reads it before
        // setCountries.
        return countries != null ? countries.size() : 0;
    }


    public static class MyHoler extends RecyclerView.ViewHolder {
        public final TextView description;

        public MyHoler(View itemView) {
            super(itemView);

            description = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    public interface CountryPickerListener {
        void onCountryClick(Country country);
    }
}
