/*
 * Lists three one-time reward tasks, showing each task's reward text and whether it is done, and
 * passes row taps on to a TasksPresenter. initView reads the reward amounts and completion states
 * from the App singleton into two parallel fixed-size arrays and gives both arrays to the adapter.
 * Index 0 is the share task, 1 is the invite task and 2 is the read task.
 */
package com.melvilor.reader.module.mine.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.melvilor.reader.R;
import com.melvilor.reader.activity.BaseActivity;
import com.melvilor.reader.app.App;
import com.melvilor.reader.listener.ItemClickListener;
import com.melvilor.reader.module.mine.adapter.TasksAdapter;
import com.melvilor.reader.module.mine.presenter.TasksPresenter;

public class TasksActivity extends BaseActivity implements TasksView{
    @BindView(R.id.rv)
    RecyclerView mRv;

    private TasksAdapter adapter;

    private TasksPresenter presenter;

    /**
     * The size 3 matches the three entries filled in initView, and both arrays use the same index
     * for the same task.
     */
    private String[] taskTitles=new String[3];
    private boolean[] taskDone =new boolean[3];

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tasks;
    }

    @Override
    public void initView() {
        toolbar.setTitle("新手任务");
        setSupportActionBar(toolbar);

        // The titles are built once from the current reward values and are not refreshed while the
        // screen is open.
        taskTitles[0]="首次分享成功，奖励"+App.getInstance().getShareReward()+"金币";
        taskTitles[1]="首次成功邀请好友，直接奖励"+App.getInstance().getInviteReward()+"金币";
        taskTitles[2]="首次有效阅读，奖励"+App.getInstance().getReadReward()+"金币";

        // Any nonzero state counts as done; only 0 means not done yet.
        taskDone[0]=App.getInstance().getShareState()!=0?true:false;
        taskDone[1]=App.getInstance().getInviteState()!=0?true:false;
        taskDone[2]=App.getInstance().getReadState()!=0?true:false;
        presenter=new TasksPresenter(this);

        adapter=new TasksAdapter(this, taskDone, taskTitles, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Forwards the raw row position together with this activity, so the presenter
                // receives both a context and the tapped index.
                presenter.handleTask(TasksActivity.this,position);
            }
        });

        mRv.setAdapter(adapter);
        // The layout manager is attached after the adapter, and the list is drawn only once both
        // are set.
        mRv.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getInstance().finishCurrentActivity();
            }
        });
    }


}
