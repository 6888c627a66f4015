/*
 * Shows newcomer tasks as rows with a title and a state label: red 去完成 for open tasks and grey 已完成
 * for done ones. The done and titles arrays are held by reference, so the owner updates done in
 * place and then notifies. A tap sends the row index to the listener, even for a done task.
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
import com.melvilor.reader.listener.ItemClickListener;

/**
 * Newcomer task rows: the task title and whether it is done. Both arrays share indexes
 * (0 share, 1 invite, 2 read) and a tap reports that index.
 */
public class TasksAdapter extends RecyclerView.Adapter {
    private static final int COLOR_DONE = Color.parseColor("#999999");
    private static final int COLOR_OPEN = Color.parseColor("#FF0000");

    private LayoutInflater inflater;
    /**
     * Must be at least as long as titles, because rows are counted from titles and each row reads
     * done at the same index.
     */
    private boolean[] done;
    private String[] titles;
    private ItemClickListener listener;

    public TasksAdapter(Context context, boolean[] done, String[] titles, ItemClickListener listener) {
        this.done = done;
        this.titles = titles;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_tasks, parent, false);
        return new TaskHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TaskHolder taskHolder = (TaskHolder) holder;
        taskHolder.titleView.setText(titles[position]);
        // For example, done {true, false, false} shows share as 已完成, and invite and read as 去完成.
        if (done[position]) {
            taskHolder.stateView.setText("已完成");
            taskHolder.stateView.setTextColor(COLOR_DONE);
        } else {
            taskHolder.stateView.setText("去完成");
            taskHolder.stateView.setTextColor(COLOR_OPEN);
        }
        taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Done tasks still report taps, and the listener decides what to do with them.
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from titles alone.
        return titles.length;
    }

    class TaskHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView stateView;

        public TaskHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_task_title);
            stateView = (TextView) itemView.findViewById(R.id.tv_task_state);
        }
    }
}
