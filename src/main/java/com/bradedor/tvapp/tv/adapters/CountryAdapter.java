/*
 * Binds a list of Country objects to RecyclerView cells that show each country's name and a flag
 * loaded with Picasso from the URL that AppSession.flagUrl builds. A click on a cell hands the
 * bound Country to the registered OnCountryClickListener. The first cell asks for focus each time
 * it is bound. The list is kept by reference, so a caller that changes it must notify the adapter.
 */
package com.bradedor.tvapp.tv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.model.Country;
import com.bradedor.tvapp.shared.util.AppSession;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read directly by getItemCount and every bind; a null list fails as soon as the RecyclerView
     * asks for the count.
     */
    private List<Country> countries;
    private Context context;
    /**
     * Optional; while it is null, cell clicks do nothing.
     */
    private OnCountryClickListener listener;

    public CountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    public void setOnCountryClickListener(OnCountryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so onCreateViewHolder ignores viewType and always inflates
        // the country cell.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates CountryViewHolder instances.
        CountryViewHolder countryViewHolder = (CountryViewHolder) holder;

        // A null entry gets no text or image request, but it still gets a click handler that
        // passes null to the listener.
        if (countries.get(position) != null) {
            countryViewHolder.name.setText(countries.get(position).getName());
            // If the flag fails to load, the image_error mipmap is shown in its place.
            Picasso.get().load(AppSession.flagUrl(countries.get(position).getLogoImage()))
                    .error(R.mipmap.image_error).into(countryViewHolder.flag);
        }
        // The handler looks up the position captured at bind time, so the list must not be
        // reordered without rebinding.
        countryViewHolder.cellHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onCountryClick(countries.get(position));
            }
        });
        // Focus is requested whenever position 0 is bound, including when that cell is rebound
        // after scrolling back.
        if (position == 0)
            holder.itemView.requestFocus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_items_cell, parent, false);
        return new CountryViewHolder(view);
    }

    /**
     * Looks up the cell's three views once per inflated cell, so a bind does not have to search
     * again.
     */
    private class CountryViewHolder extends RecyclerView.ViewHolder {

        private ImageView flag;
        private TextView name;
        private RelativeLayout cellHolder;

        private CountryViewHolder(View itemView) {
            super(itemView);
            cellHolder = itemView.findViewById(R.id.recycler_cell_holder);
            flag = itemView.findViewById(R.id.country_flag);
            name = itemView.findViewById(R.id.country_name);
        }

    }

    /**
     * Receives the list element at the clicked position, which may be null.
     */
    public interface OnCountryClickListener {
        void onCountryClick(Country country);
    }
}
