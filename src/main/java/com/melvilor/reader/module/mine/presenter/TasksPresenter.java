package com.melvilor.reader.module.mine.presenter;

import android.app.Activity;
import android.content.Intent;

import com.melvilor.reader.activity.MainActivity;
import com.melvilor.reader.module.mine.view.TasksView;

/**
 * Sends the user from a newcomer task to the tab where it is done. MainActivity.onNewIntent reads
 * the "position" extra: 0 (share) and 1 (invite) open the invite tab, 2 (read) the news tab.
 */
public class TasksPresenter {
    private TasksView view;

    public TasksPresenter(TasksView view) {
        this.view = view;
    }

    /**
     * position is passed through unchecked; MainActivity decides which tab it opens.
     */
    public void handleTask(Activity activity, int position) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
