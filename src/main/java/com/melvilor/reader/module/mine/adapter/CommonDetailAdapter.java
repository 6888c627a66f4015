/*
 * Shows one income detail tab as a list in which each row holds a remark, a date and an amount
 * followed by a unit. The adapter owns its row list, filled through setData, and the unit depends
 * only on the title given at construction.
 */
package com.melvilor.reader.module.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilor.reader.R;
import com.melvilor.reader.bean.IncomeDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one income detail tab: remark, date and amount. The tab title picks the unit: coins for
 * "金币", yuan for "零钱" and "提现".
 */
public class CommonDetailAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private String incomeType;
    /**
     * The adapter's own list, never null, so getItemCount works before setData is called; it
     * starts empty.
     */
    private List<IncomeDetailBean> details = new ArrayList<>();

    public CommonDetailAdapter(Context context, String incomeType) {
        this.incomeType = incomeType;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows shown with a copy of the given list.
     */
    public void setData(List<IncomeDetailBean> list) {
        // Clearing and refilling in place means a null list empties the tab instead of keeping the
        // old rows. The caller's list object is not kept, so later changes to it do not reach the
        // adapter.
        details.clear();
        if (list != null) {
            details.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_common_detail, parent, false);
        return new DetailHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailHolder detailHolder = (DetailHolder) holder;
        IncomeDetailBean bean = details.get(position);
        detailHolder.remarkView.setText(textOf(bean.getRemark()));
        detailHolder.dateView.setText(textOf(bean.getCreateDate()));
        // Only the exact title 金币 shows coins; every other title, including an unexpected one,
        // shows 元. For example, amount 12.5 on the 零钱 tab reads "12.5元".
        String unit = "金币".equals(incomeType) ? "金币" : "元";
        detailHolder.amountView.setText(textOf(bean.getAmount()) + unit);
    }

    private static String textOf(Object value) {
        // Null becomes empty text rather than "null", so a record missing a field shows a blank; a
        // null amount still gets its unit and reads just "元".
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    class DetailHolder extends RecyclerView.ViewHolder {
        TextView remarkView;
        TextView dateView;
        TextView amountView;

        public DetailHolder(View itemView) {
            super(itemView);
            remarkView = (TextView) itemView.findViewById(R.id.tv_detail_remark);
            dateView = (TextView) itemView.findViewById(R.id.tv_detail_date);
            amountView = (TextView) itemView.findViewById(R.id.tv_detail_amount);
        }
    }
}
