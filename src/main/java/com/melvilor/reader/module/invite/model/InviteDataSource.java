/*
 * Declares the two asynchronous loads of the invite module, the rank list and the user's invite
 * code, each reporting through its own callback with either the result or an error message.
 */
package com.melvilor.reader.module.invite.model;

import com.melvilor.reader.bean.RankBean;

import java.util.List;

public interface InviteDataSource {

    void loadRankList(RankCallback callback);

    void loadInviteCode(InviteCodeCallback callback);


    interface RankCallback {
        void onRankLoaded(List<RankBean> list);

        void onError(String msg);
    }

    interface InviteCodeCallback {
        void onCodeLoaded(String inviteCode);
        void onCodeFailed(String msg);
    }


}
