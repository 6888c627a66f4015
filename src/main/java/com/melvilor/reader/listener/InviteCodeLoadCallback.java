/*
 * Reports that an invite code was loaded, that loading failed, or that a code is already stored.
 */
package com.melvilor.reader.listener;

public interface InviteCodeLoadCallback {
    void onInviteCodeLoaded(String data);
    void onInviteCodeFailed(String data);
    void onStoredInviteCode(String data);
}
