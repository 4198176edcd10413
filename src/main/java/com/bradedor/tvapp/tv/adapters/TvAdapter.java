/*
 * Renders channel cells that each have a name, a logo and a "more" button. Tapping the cell saves
 * the channel through AppSession.saveTv and fires onTvClick. Tapping the button passes the button
 * view and the channel to onTvMenuClick, whose signature matches TvPresenter.showTvMenu, so a menu
 * can be anchored to that button. Both clicks do nothing while no listener is set. The cell at
 * position 0 requests focus whenever it is bound.
 */
package com.bradedor.tvapp.tv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.shared.util.AppSession;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; click handlers index into it with the positions captured at bind time.
     */
    private List<TvChannel> tvs;
    private Context context;
    private OnTvActionListener listener;

    public TvAdapter(Context context, List<TvChannel> tvs) {
        this.context = context;
        this.tvs = tvs;
    }

    public void setOnTvActionListener(OnTvActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tvs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so onCreateViewHolder always inflates tv_items_cell.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        TvViewHolder tvViewHolder = (TvViewHolder) holder;

        // A null entry leaves the cell's views untouched but still wires both click handlers.
        if (tvs.get(position) != null) {
            tvViewHolder.title.setText(tvs.get(position).getName());
            // If the logo fails to load, image_error is shown instead; no placeholder is set.
            Picasso.get().load(AppSession.smallImageUrl(tvs.get(position).getLogoImage()))
                    .error(R.mipmap.image_error)
                    .into(tvViewHolder.image);
        }
        tvViewHolder.cellHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The save is gated by the listener check and happens before onTvClick, so the
                    // listener can read the choice from AppSession.
                    AppSession.saveTv(tvs.get(position));
                    listener.onTvClick();
                }
            }
        });

        // Unlike the cell click, this saves nothing; TvPresenter.showTvMenu saves the channel only
        // once an option is picked.
        tvViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onTvMenuClick(view, tvs.get(position));
            }
        });
        if (position == 0)
            holder.itemView.requestFocus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_items_cell, parent, false);
        return new TvViewHolder(view);
    }

    /**
     * Caches the four views of one tv_items_cell so a bind does not look them up again.
     */
    private class TvViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private Button moreButton;
        private RelativeLayout cellHolder;

        TvViewHolder(View itemView) {
            super(itemView);
            cellHolder = itemView.findViewById(R.id.tv_cell_holder);
            image = itemView.findViewById(R.id.tv_media_image);
            title = itemView.findViewById(R.id.tv_title_name);
            moreButton = itemView.findViewById(R.id.tv_more_menu);
        }

    }

    /**
     * onTvMenuClick gets the tapped button as the menu anchor, plus the channel; onTvClick relies
     * on the channel already saved in AppSession.
     */
    public interface OnTvActionListener {

        void onTvMenuClick(View anchorView, TvChannel tvChannel);

        void onTvClick();
    }

}
