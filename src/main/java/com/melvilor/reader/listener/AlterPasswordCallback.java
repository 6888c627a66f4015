/*
 * Reports the two steps of a password change: sending the SMS code, then changing the password.
 */
package com.melvilor.reader.listener;

public interface AlterPasswordCallback {
    void onSmsCodeFailed(String data);
    void onSmsCodeSent(String data, int value);
    void onPasswordChangeFailed(String data);
    void onPasswordChanged(String data, int value);
}
