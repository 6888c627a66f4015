/*
 * Reports read reward outcomes: award received, award message, read recorded, and coins.
 */
package com.melvilor.reader.listener;

public interface ReadAwardCallback {
    void onAwardReceived(String data);
    void onAwardMessage(String data);
    void onReadRecorded(String data);
    void onAwardCoins(String data);
}
