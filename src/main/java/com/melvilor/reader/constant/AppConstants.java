/*
 * Gathers app-wide constants: server addresses that a system property can override, fixed messages
 * and markers, and mutable settings that other code overwrites from the server configuration.
 */
package com.melvilor.reader.constant;

import com.melvilor.reader.R;

/**
 * 全局常量、服务器地址和由服务器配置（queryInitConfig）改写的设置
 */
public class AppConstants {

    /**
     * 后台接口地址
     */
    public static String serverUrl() {
        // System.getProperty returns the default given here unless the reader.server property is
        // set; setting it redirects every address built from this method.
        return System.getProperty("reader.server", "https://203.0.113.10:8446");
    }

    /**
     * 新闻数据地址
     */
    public static String newsUrl() {
        return System.getProperty("reader.news", "http://newswifiapi.dftoutiao.com");
    }

    /**
     * 网页（常见问题、用户协议）地址
     */
    public static String pagesUrl() {
        return System.getProperty("reader.pages", "https://reader.example");
    }

    //服务器出错时返回的是HTML错误页面而不是JSON，响应中含有此标记即为出错
    public static final String ERROR_MARKER = "<html";

    //出错时给用户的提示
    public static final String NETWORK_ERROR_MSG = "网络异常，请稍后再试";
    public static final String SERVER_ERROR_MESSAGE = "服务器异常，请稍后再试";
    public static final String EMPTY_RESPONSE = "服务器没有返回数据";

    //令牌错误时响应中"error"字段的内容
    public static final String ERROR_TOKEN_INVALID = "invalid_token";
    public static final String ERROR_TOKEN_TIMEOUT = "expired_token";

    //排行榜默认头像
    public static final int DEFAULT_AVATAR = R.drawable.default_userhead;

    //分享
    public static final String SHARE_TITLE = "看新闻，领金币";
    public static final String SHARE_DESCRIPTION = "邀请你一起看新闻赚零钱";
    /**
     * An invite link is built as this prefix, then the invite code, then SHARE_URL_SUFFIX. The
     * prefix starts with a slash, so it goes after a server address.
     */
    public static final String SHARE_URL_PREFIX = "/reader-api/api/reader/share?inviteCode=";
    public static final String SHARE_URL_SUFFIX = "&from=qrcode";

    //网页地址，获取App配置后改写
    public static String FAQ_URL = "";
    /**
     * These fields are public and not final, and they start empty until set, so a page opened
     * before the configuration arrives gets an empty address.
     */
    public static String REWARD_RULE_URL = "";
    public static String USER_AGREEMENT_URL = "";

    //阅读多少秒后领取阅读奖励，获取App配置后改写
    public static int READ_NEED_TIME = 30;
    //阅读奖励频率，获取App配置后改写
    public static int READ_FREQUENCY = 1;

    //App配置中按渠道区分的版本及市场开关的键
    public static final String VER_AND_MARKET_SWITCH_KEY = "verAndMarketSwitch";
}
