/*
 * Connects the invite screen to InviteDataSourceImpl, passing rank-list results and errors
 * straight to InviteView. The invite code comes from AccountStore when one is saved and is
 * otherwise fetched from the server. A fetched code is then cached in App and AccountStore. On
 * success the view receives the code through hideLoading, whether it came from storage or the
 * network.
 */
package com.melvilor.reader.module.invite.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvilor.reader.app.App;
import com.melvilor.reader.bean.RankBean;
import com.melvilor.reader.module.invite.model.InviteDataSource;
import com.melvilor.reader.module.invite.model.InviteDataSourceImpl;
import com.melvilor.reader.module.invite.view.InviteView;
import com.melvilor.reader.module.invite.view.QrcodeActivity;
import com.melvilor.reader.store.AccountStore;

import java.util.List;

public class InvitePresenter {
    private static final String TAG = "InvitePresenter";

    private InviteView view;
    private InviteDataSource dataSource;

    public InvitePresenter(InviteView view) {

        this.view = view;
        this.dataSource = new InviteDataSourceImpl();
    }

    public void loadRankList() {
        dataSource.loadRankList(new InviteDataSource.RankCallback() {
            @Override
            public void onRankLoaded(List<RankBean> list) {
                view.showRankList(list);
            }

            @Override
            public void onError(String msg) {
                view.showMessage(msg);
            }
        });
    }

    public void openQrcodeActivity(Context context) {
        context.startActivity(new Intent(context, QrcodeActivity.class));
    }

    public void loadInviteCode() {
        final AccountStore store = new AccountStore(App.getInstance());
        // The stored code is looked up by the phone value kept in AccountStore.
        String inviteCode = store.readInviteCode(store.readValue("phone"));
        // Only an empty or missing stored code triggers the network request.
        if (TextUtils.isEmpty(inviteCode)) {
            dataSource.loadInviteCode(new InviteDataSource.InviteCodeCallback() {
                @Override
                public void onCodeLoaded(String code) {
                    // The view gets the code first; it is then set in App and saved in
                    // AccountStore under App's phone number.
                    view.hideLoading(code);
                    App.getInstance().setInviteCode(code);
                    store.saveInviteCode(App.getInstance().getPhoneNum(), code);
                }

                @Override
                public void onCodeFailed(String msg) {
                    view.showMessage(msg);
                }
            });
        } else {
            // App gets the stored code the same way it does after a network load.
            App.getInstance().setInviteCode(inviteCode);
            view.hideLoading(inviteCode);
        }
    }
}
