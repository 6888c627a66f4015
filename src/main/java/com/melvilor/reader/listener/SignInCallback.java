/*
 * Reports whether a sign-in succeeded or failed, with a text.
 */
package com.melvilor.reader.listener;

public interface SignInCallback {
    void onSignInSuccess(String data);
    void onSignInFailed(String data);
}
