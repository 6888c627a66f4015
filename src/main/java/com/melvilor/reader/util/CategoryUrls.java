/*
 * Builds a news channel page address from a web base and the channel title.
 */
package com.melvilor.reader.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网页新闻各频道的地址: <reader.web>/news/<频道标题(URL编码)>
 */
public class CategoryUrls {

    private static final String DEFAULT_WEB = "https://news.reader.example";

    public static String categoryUrl(String title) {
        // The reader.web system property replaces the default base when it is set.
        String base = System.getProperty("reader.web", DEFAULT_WEB);
        String channel;
        try {
            // A null title gives an empty channel, and the title is trimmed first; inner spaces
            // become +, so "a b" ends in /news/a+b.
            channel = URLEncoder.encode(title != null ? title.trim() : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            channel = "";
        }
        return base + "/news/" + channel;
    }
}
