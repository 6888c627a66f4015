/*
 * Shows the payout amounts as a list in which each row holds an amount in yuan and a state label,
 * colored by stock and selection. The two lists are shared with the owner and matched by index. A
 * tap passes the row position to the listener, which decides the selection.
 */
package com.melvilor.reader.module.mine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilor.reader.R;
import com.melvilor.reader.bean.IncomeSetBean;
import com.melvilor.reader.listener.ItemClickListener;

import java.util.List;

/**
 * Amount rows of the payout form. It holds the owner's lists: the owner changes the selected
 * flags in place and calls notifyDataSetChanged. saleFlag 1 or 3 marks an amount out of stock.
 */
public class IncomeSetAdapter extends RecyclerView.Adapter {
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_SELECTED = Color.parseColor("#FF0000");
    private static final int COLOR_OUT_OF_STOCK = Color.parseColor("#999999");

    private LayoutInflater inflater;
    private List<IncomeSetBean.DataBean> incomeSets;
    /**
     * Parallel to incomeSets: index i flags row i. The lists must be the same length and hold no
     * null flag, or binding throws.
     */
    private List<Boolean> selectedFlags;
    private ItemClickListener listener;

    public IncomeSetAdapter(Context context, List<IncomeSetBean.DataBean> incomeSets, List<Boolean> selectedFlags, ItemClickListener listener) {
        this.incomeSets = incomeSets;
        this.selectedFlags = selectedFlags;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_income_set, parent, false);
        return new IncomeSetHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        IncomeSetHolder setHolder = (IncomeSetHolder) holder;
        IncomeSetBean.DataBean bean = incomeSets.get(position);
        // Out of stock takes priority, so a row with saleFlag 3 that is also flagged as selected
        // still shows 缺货 in grey.
        boolean outOfStock = bean.getSaleFlag() == 1 || bean.getSaleFlag() == 3;
        boolean selected = selectedFlags.get(position);

        setHolder.incomeView.setText(bean.getIncome() + "元");
        if (outOfStock) {
            setHolder.stateView.setText("缺货");
            setHolder.incomeView.setTextColor(COLOR_OUT_OF_STOCK);
            setHolder.stateView.setTextColor(COLOR_OUT_OF_STOCK);
        } else if (selected) {
            setHolder.stateView.setText("已选择");
            setHolder.incomeView.setTextColor(COLOR_SELECTED);
            setHolder.stateView.setTextColor(COLOR_SELECTED);
        } else {
            setHolder.stateView.setText("");
            setHolder.incomeView.setTextColor(COLOR_NORMAL);
            setHolder.stateView.setTextColor(COLOR_NORMAL);
        }
        // View.setSelected lets a state-based drawable in the row layout react; an out-of-stock
        // row is never marked selected, which matches its label.
        setHolder.itemView.setSelected(selected && !outOfStock);
        setHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on out-of-stock rows still reach the listener, which decides whether to
                // ignore them. The position is the one captured when the row was bound.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts incomeSets, not selectedFlags.
        return incomeSets.size();
    }

    class IncomeSetHolder extends RecyclerView.ViewHolder {
        TextView incomeView;
        TextView stateView;

        public IncomeSetHolder(View itemView) {
            super(itemView);
            incomeView = (TextView) itemView.findViewById(R.id.tv_income);
            stateView = (TextView) itemView.findViewById(R.id.tv_income_state);
        }
    }
}
