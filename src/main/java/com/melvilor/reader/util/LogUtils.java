/*
 * Writes info-level log lines only when the build enables logging.
 */
package com.melvilor.reader.util;

import android.util.Log;

import com.melvilor.reader.BuildConfig;

/**
 * 日志工具，只在 BuildConfig.LOG_ENABLED 时输出
 */
public class LogUtils {

    public static void info(String tag, String msg) {
        if (BuildConfig.LOG_ENABLED) {
            // String.valueOf turns a null tag or message into "null" before it reaches Log.i.
            Log.i(String.valueOf(tag), String.valueOf(msg));
        }
    }
}
