/*
 * Starts an activity named by its fully qualified class name and passes it one string extra under
 * the given key.
 */
package com.melvilor.reader.util;

import android.content.Context;
import android.content.Intent;

/**
 * 按类名打开页面，并带上一个字符串参数
 */
public class IntentHelper {

    private static final String TAG = "IntentHelper";

    public static void startActivityWithStringExtra(Context context, String className, String key, String value) {
        Class<?> target;
        try {
            target = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.info(TAG, "no such activity: " + className);
            // An unknown class name is logged and nothing starts; no exception reaches the caller.
            return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }
}
