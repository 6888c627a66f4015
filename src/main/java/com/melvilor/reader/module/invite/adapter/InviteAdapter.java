/*
 * Shows the invite screen as a fixed two-row list. Row 0 is a header with the invite reward and
 * invited-friend count read from App. Row 1 hosts a nested RecyclerView driven by RankAdapter. The
 * rank rows live in one list owned here, which is handed by reference to RankAdapter when the list
 * row is first bound. setRankList refills that same list in place and then notifies both adapters.
 * The header's invite image and payout-rule text both forward clicks to the listener given to the
 * constructor.
 */
package com.melvilor.reader.module.invite.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.reader.R;
import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.RankBean;
import com.melvilor.reader.util.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LIST = 1;

    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    /**
     * Fixed at two rows, header and rank list, matching the only two positions getItemViewType
     * maps.
     */
    private int itemCount = 2;
    /**
     * Filled in place by setRankList and shared with RankAdapter, so it has to stay the same list
     * object for the nested adapter to see new rows.
     */
    private List<RankBean> rankList = new ArrayList<>();
    private RankAdapter rankAdapter;
    /**
     * Total withdrawn amount from App, refreshed in setRankList; here it only feeds the header log
     * line.
     */
    private String withdrawn;


    public InviteAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.withdrawn = App.getInstance().getWithdrawnTotal();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null for any view type other than the two constants, and
        // getItemViewType returns -1 past position 1.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case TYPE_HEADER:
                view = inflater.inflate(R.layout.layout_invite_header, parent, false);
                holder = new HeaderHolder(view);
                break;
            case TYPE_LIST:
                view = inflater.inflate(R.layout.layout_invite_list, parent, false);
                holder = new RankListHolder(view);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Positions are compared with the type constants because the header sits at position 0 and
        // the list at 1, the same values as TYPE_HEADER and TYPE_LIST.
        if (position == TYPE_HEADER) {
            bindHeader((HeaderHolder) holder);
        } else if (position == TYPE_LIST) {
            bindRankList((RankListHolder) holder);
        }
    }

    private void bindHeader(HeaderHolder headerHolder) {
        LogUtils.info("测试邀请", "initHeader:累计提现:" + withdrawn + ";" + App.getInstance().getWithdrawnTotal());
        headerHolder.inviteView.setOnClickListener(clickListener);

        StringBuilder builder = new StringBuilder();
        builder.append("邀请奖励：");
        // This opening font tag is closed by the 金币</font> suffix appended in either branch below.
        builder.append("<font color=\"#ff0000\">");
        String coins = App.getInstance().getInviteReward();
        float coinsNum;
        int coinsLong;
        // Rewards above 10000 are shown in units of 万 with two decimals. For example, "25000"
        // gives 2.5, formatted as 2.50万金币, while exactly "10000" stays 10000金币. The string has to
        // hold an integer for parseInt.
        if (Integer.parseInt(coins) > 10000) {
            coinsLong = Integer.parseInt(coins);
            coinsNum = (float) coinsLong / 10000;
            DecimalFormat df = new DecimalFormat("##0.00");
            coins = df.format(coinsNum) + "万金币</font>";
            builder.append(coins);
        } else {
            coins = coins + "金币</font>";
            builder.append(coins);
        }

        // friend carries the closing tag for the font tag opened in the literal two lines below.
        String friend = App.getInstance().getInvitedCount() + "人</font>";
        // Html.fromHtml turns the font tags into red colour spans around the amounts.
        headerHolder.countView.setText(Html.fromHtml(builder.toString()));
        headerHolder.friendView.setText(Html.fromHtml("邀请好友：<font color=\"#ff0000\">" + friend));
        headerHolder.payoutRuleView.setOnClickListener(clickListener);
    }

    private void bindRankList(RankListHolder listHolder) {
        LogUtils.info("测试邀请", "initRankList");
        // The nested adapter and its layout manager are set up only on the first bind; later binds
        // of this row keep them, and data changes arrive through setRankList.
        if (rankAdapter == null) {
            rankAdapter = new RankAdapter(context, rankList);
            listHolder.recyclerView.setAdapter(rankAdapter);
            listHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * A null list keeps the previous rows but still refreshes withdrawn and redraws both adapters.
     */
    public void setRankList(List<RankBean> list) {
        if (list != null) {
            rankList.clear();
            rankList.addAll(list);
        }
        withdrawn = App.getInstance().getWithdrawnTotal();

        // Rebinds the header so it picks up current App values. Once the nested adapter exists,
        // bindRankList does nothing, so the nested adapter needs its own notify.
        notifyDataSetChanged();
        if (rankAdapter != null) {
            rankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 for any position beyond the two fixed rows.
        int type = -1;
        switch (position) {
            case 0:
                type = TYPE_HEADER;
                break;
            case 1:
                type = TYPE_LIST;
                break;
        }
        return type;
    }

    /**
     * Views of the header row; bindHeader wires the invite image and payout-rule text to the
     * shared click listener.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        TextView countView;
        TextView friendView;
        TextView payoutRuleView;
        ImageView inviteView;

        public HeaderHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            friendView = (TextView) itemView.findViewById(R.id.tv_friend);
            payoutRuleView = (TextView) itemView.findViewById(R.id.tv_payout_rule);
            inviteView = (ImageView) itemView.findViewById(R.id.iv_invite);
        }
    }

    class RankListHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        public RankListHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_list);
        }
    }

}
