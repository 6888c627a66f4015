/*
 * Shows a vertical list of menu titles, one row per string, and passes each tap's row position to
 * the listener, which maps positions to actions. The titles list belongs to the owner, so a change
 * to it needs a notify call before it shows.
 */
package com.melvilor.reader.module.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilor.reader.R;
import com.melvilor.reader.listener.ItemClickListener;

import java.util.List;

/**
 * Menu rows of the mine tab, one per title; a tap reports the row position.
 */
public class MineMenuAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<String> titles;
    private ItemClickListener listener;

    public MineMenuAdapter(Context context, List<String> titles, ItemClickListener listener) {
        this.titles = titles;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_mine_menu, parent, false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MenuHolder menuHolder = (MenuHolder) holder;
        menuHolder.titleView.setText(titles.get(position));
        menuHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A null listener leaves the rows inert; the position is the one captured when
                    // the row was bound.
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the owner's list on every call, so the list must not be null.
        return titles.size();
    }

    class MenuHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public MenuHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_menu_title);
        }
    }
}
