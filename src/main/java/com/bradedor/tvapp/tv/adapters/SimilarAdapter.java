/*
 * Shows related channels as round logos with no text. A click saves the channel through the static
 * AppSession.saveTv. When the channel has at least one optional media, its first one is also
 * stored through the instance saveTv. The SimilarClickListener is then notified and gets no
 * argument, so it reads the choice from the session. The first cell requests focus when bound.
 */
package com.bradedor.tvapp.tv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.shared.util.AppSession;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SimilarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; each click handler indexes into it with the position captured at bind
     * time.
     */
    private List<TvChannel> similar;
    private Context context;
    private SimilarClickListener listener;

    public SimilarAdapter(Context context, List<TvChannel> similar) {
        this.context = context;
        this.similar = similar;
    }

    public void setOnSimilarClickListener(SimilarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return similar.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so every holder is a SimilarViewHolder.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SimilarViewHolder similarViewHolder = (SimilarViewHolder) holder;

        // A null entry skips the image request.
        if (similar.get(position) != null) {
            // The same image_error drawable serves as placeholder while loading and as fallback on
            // failure, so a recycled cell shows it rather than the previous channel's logo.
            Picasso.get().load(AppSession.smallImageUrl(similar.get(position).getLogoImage()))
                    .placeholder(R.mipmap.image_error)
                    .error(R.mipmap.image_error)
                    .into(similarViewHolder.image);
        }

        // The whole item view is the click target here, while the other adapters use an inner
        // container.
        similarViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The channel is saved first and its first option second, so both are in the
                    // session before onSimilarClick runs; with an empty option list, only the
                    // channel is saved.
                    AppSession.saveTv(similar.get(position));
                    if (similar.get(position).getOptMedia().size() >= 1)
                        AppSession.getInstance().saveTv(similar.get(position).getOptMedia()
                                .get(0));   // pre-selected option when user clicks on similar tv
                    listener.onSimilarClick();
                }
            }
        });
        // Position 0 takes focus each time it is bound.
        if (position == 0)
            holder.itemView.requestFocus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_similar_items, parent, false);
        return new SimilarViewHolder(view);
    }

    /**
     * Holds the logo view of one tv_similar_items cell.
     */
    private class SimilarViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView image;

        SimilarViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.media_image);
        }
    }

    /**
     * Fired after the clicked channel has been saved, so it needs no argument.
     */
    public interface SimilarClickListener {
        void onSimilarClick();
    }
}
