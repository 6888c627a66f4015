/*
 * Lists rank entries in the nested RecyclerView of the invite screen, one item_invite_rank row per
 * RankBean showing a name and coin text. It keeps the list passed to its constructor rather than a
 * copy, so the owner can refill that list and then call notifyDataSetChanged here.
 */
package com.melvilor.reader.module.invite.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvilor.reader.R;
import com.melvilor.reader.bean.RankBean;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The initial empty list is replaced by the constructor argument.
     */
    private List<RankBean> rankList = new ArrayList<>();

    public RankAdapter(Context context, List<RankBean> rankList) {
        this.context = context;
        this.rankList = rankList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout, so the cast in onBindViewHolder
        // always matches.
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RankItemHolder) holder, position);
    }

    public RankItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_invite_rank, parent, false);
        return new RankItemHolder(view);
    }

    public void bindItem(RankItemHolder holder, int position) {
        RankBean bean = rankList.get(position);

        // Every row loads the same bundled default avatar through Glide; the RankBean is not
        // consulted for the image.
        Glide.with(context)
                .load(R.drawable.default_userhead)
                .into(holder.avatarView);

        holder.nameView.setText(bean.getName());
        holder.coinView.setText(bean.getCoin());
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size, so a notify after refilling it
        // shows the new rows.
        return rankList.size();
    }


    class RankItemHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView coinView;

        public RankItemHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_touxiang);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            coinView = (TextView) itemView.findViewById(R.id.tv_coin);
        }
    }

}
