/*
 * Lists a channel's alternative Channel options as text-only cells. A click stores the chosen
 * option through the instance saveTv of AppSession and then calls
 * OptionSelectionListener.onOptionSelected. That call carries no argument, so the listener must
 * read the selection back from the session. While no listener is set, a click neither saves nor
 * notifies.
 */
package com.bradedor.tvapp.tv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradedor.tvapp.R;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.tv.model.Channel;

import java.util.List;

public class OptionalTvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries are assumed non-null, because getName is called on them without a check.
     */
    private List<Channel> options;
    private OptionSelectionListener listener;

    public OptionalTvAdapter(List<Channel> options) {
        this.options = options;
    }

    public void setOnOptionSelectedListener(OptionSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so viewType is ignored when holders are created.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
        optionViewHolder.name.setText(options.get(position).getName());
        optionViewHolder.cellHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Saving before notifying lets the listener find the new choice in AppSession.
                    AppSession.getInstance().saveTv(options.get(position));
                    listener.onOptionSelected();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.optional_tv_items, parent, false);
        return new OptionViewHolder(view);
    }

    /**
     * Caches the name label and the clickable container of one optional_tv_items cell.
     */
    private class OptionViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private RelativeLayout cellHolder;

        OptionViewHolder(View itemView) {
            super(itemView);

            cellHolder = itemView.findViewById(R.id.opt_tv_cell_holder);
            name= itemView.findViewById(R.id.opt_tv_name);
        }
    }

    /**
     * Fired after the chosen option has been saved in AppSession.
     */
    public interface OptionSelectionListener {
        void onOptionSelected();
    }

}
