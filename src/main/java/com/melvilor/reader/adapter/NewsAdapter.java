/*
 * Binds a list of news items to a RecyclerView, choosing one of two row layouts per item from its
 * thumbnails. getItemViewType picks the one-image layout when the second and third thumbnails are
 * both empty, and the three-image layout otherwise. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills in title, author, formatted date and Glide-loaded images.
 * Clicks on a row's item layout are forwarded to the OnItemClickListener with the bound position.
 */
package com.melvilor.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvilor.reader.R;
import com.melvilor.reader.bean.NewsBean;
import com.melvilor.reader.util.DateFormatter;
import com.melvilor.reader.util.LogUtils;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NewsBean.DataBean> dataList;
    private Context context;

    /**
     * Row type codes returned by getItemViewType and switched on in onCreateViewHolder to choose
     * the layout and holder.
     */
    private final int viewTypeSingle = 1;
    private final int viewTypeSecond = 2;
    private final int viewTypeThird = 3;

    private OnItemClickListener listener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public NewsAdapter(Context context, List<NewsBean.DataBean> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        View view = null;
        switch (viewType) {
            case viewTypeSingle:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_news_item, parent, false);
                itemViewHolder = new FirstViewHolder(view);
                break;
            case viewTypeSecond:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_news_item_second, parent, false);
                itemViewHolder = new SecondViewHolder(view);
                break;
            case viewTypeThird:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_news_item_second, parent, false);
                itemViewHolder = new SecondViewHolder(view);
                break;
        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding branches on the holder's class rather than on the view type, so any holder that
        // is not a SecondViewHolder is bound as a FirstViewHolder.
        if (holder instanceof SecondViewHolder) {
            SecondViewHolder viewHolderSecond = (SecondViewHolder) holder;
            if (dataList != null) {
                NewsBean.DataBean beans = dataList.get(position);
                viewHolderSecond.titleView.setText(beans.getTitle());
                // Each of the three image slots is loaded only when its own URL is non-null.
                if (beans.getThumbnail_pic_s() != null) {
                    Glide.with(context).load(beans.getThumbnail_pic_s()).into(viewHolderSecond.imageFirst);
                }
                if (beans.getThumbnail_pic_s2() != null) {
                    Glide.with(context).load(beans.getThumbnail_pic_s2()).into(viewHolderSecond.imageSecond);
                }
                if (beans.getThumbnail_pic_s3() != null) {
                    Glide.with(context).load(beans.getThumbnail_pic_s3()).into(viewHolderSecond.imageThird);
                }
                viewHolderSecond.authorView.setText(beans.getAuthor_name());
                // The date string comes from the shared DateFormatter instance.
                String stringTime = DateFormatter.getInstance().formatDate(beans.getDate());

                if (stringTime.trim() != "") {
                    viewHolderSecond.timeView.setText(stringTime);
                } else {
                    viewHolderSecond.timeView.setText("");
                }
                // The row view is tagged with its position, and the click listener receives the
                // position captured at bind time together with the clicked layout view. listener
                // must be non-null by the time a row is clicked.
                viewHolderSecond.itemView.setTag(position);
                viewHolderSecond.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position);
                    }
                });
            }

        } else {
            FirstViewHolder viewHolderFirst = (FirstViewHolder) holder;
            if (dataList != null) {
                NewsBean.DataBean beans = dataList.get(position);
                viewHolderFirst.titleView.setText(beans.getTitle());
                String imageUrl = null;

                // The checks run from third to first thumbnail, so the earliest non-null one wins.
                // Example: thumbnail_pic_s null, s2 "a" and s3 "b" gives "a".
                if (beans.getThumbnail_pic_s3() != null) {

                    imageUrl = beans.getThumbnail_pic_s3();
                }
                if (beans.getThumbnail_pic_s2() != null) {

                    imageUrl = beans.getThumbnail_pic_s2();
                }
                if (beans.getThumbnail_pic_s() != null) {

                    imageUrl = beans.getThumbnail_pic_s();
                }
                // A URL with no "http" anywhere, such as one starting with "//", gets "http:"
                // prepended. A null URL is still passed to Glide.
                if (imageUrl != null && imageUrl.contains("http") == false) {
                    imageUrl = "http:" + imageUrl;
                }
                LogUtils.info(this.getClass().getName(), "getTitle=" + beans.getTitle());
                LogUtils.info(this.getClass().getName(), "url=" + imageUrl);
                Glide.with(context).load(imageUrl).into(viewHolderFirst.imageView);

                viewHolderFirst.authorView.setText(beans.getAuthor_name());
                String stringTime = DateFormatter.getInstance().formatDate(beans.getDate());

                if (stringTime.trim() != "广告时间") {
                    viewHolderFirst.timeView.setText(stringTime);
                } else {
                    viewHolderFirst.timeView.setText("");
                    viewHolderFirst.timeView.setVisibility(View.GONE);
                }
                viewHolderFirst.itemView.setTag(position);
                viewHolderFirst.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        NewsBean.DataBean beans = dataList.get(position);

        // TextUtils.isEmpty treats null and "" alike. Example: s2 = "" and s3 = null gives the
        // single-image row, even if thumbnail_pic_s is also empty.
        if (TextUtils.isEmpty(beans.getThumbnail_pic_s2()) && TextUtils.isEmpty(beans.getThumbnail_pic_s3()))
            return viewTypeSingle;
        return viewTypeSecond;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItemViewType and onBindViewHolder are never asked to
        // index it.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Views come from fragment_news_item; that layout's layout_item_news must be a LinearLayout
     * for the cast to succeed.
     */
    class FirstViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;
        private TextView authorView, timeView;
        private LinearLayout itemLayout;

        public FirstViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_titleName);
            imageView = (ImageView) itemView.findViewById(R.id.image_first);
            authorView = (TextView) itemView.findViewById(R.id.txt_advName);
            timeView = (TextView) itemView.findViewById(R.id.txt_time);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item_news);
        }
    }

    /**
     * Views come from fragment_news_item_second; its item layout must be a RelativeLayout, and
     * image_first is the same id the one-image layout uses.
     */
    class SecondViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageFirst, imageSecond, imageThird;
        private TextView authorView, timeView;
        private RelativeLayout itemLayout;

        public SecondViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_second_titleName);
            imageFirst = (ImageView) itemView.findViewById(R.id.image_first);
            imageSecond = (ImageView) itemView.findViewById(R.id.image_second);
            imageThird = (ImageView) itemView.findViewById(R.id.image_third);
            authorView = (TextView) itemView.findViewById(R.id.txt_second_advName);
            timeView = (TextView) itemView.findViewById(R.id.txt_second_time);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_item_second_news);
        }
    }
}
