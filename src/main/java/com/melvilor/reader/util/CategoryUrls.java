package com.melvilor.reader.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网页新闻各频道的地址: <reader.web>/news/<频道>
 */
public class CategoryUrls {

    private static final String DEFAULT_WEB = "https://news.reader.example";

    private static final Map<String, String> CHANNELS = new HashMap<>();

    static {
        CHANNELS.put("热点", "hot");
        CHANNELS.put("娱乐", "ent");
        CHANNELS.put("搞笑", "funny");
        CHANNELS.put("看点", "focus");
        CHANNELS.put("体育", "sports");
        CHANNELS.put("时尚", "fashion");
        CHANNELS.put("游戏", "game");
        CHANNELS.put("视频", "video");
        CHANNELS.put("本地", "local");
        CHANNELS.put("汽车", "auto");
        CHANNELS.put("军事", "military");
        CHANNELS.put("科技", "tech");
        CHANNELS.put("生活", "life");
        CHANNELS.put("美女", "beauty");
        CHANNELS.put("女人", "women");
        CHANNELS.put("财经", "finance");
        CHANNELS.put("文化", "culture");
        CHANNELS.put("房产", "house");
        CHANNELS.put("图片", "photo");
        CHANNELS.put("手机", "mobile");
    }

    public static String categoryUrl(String title) {
        String base = System.getProperty("reader.web", DEFAULT_WEB);
        String channel = title != null ? CHANNELS.get(title.trim()) : null;
        if (channel == null) {
            //未知频道按标题本身
            try {
                channel = URLEncoder.encode(title != null ? title.trim() : "", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                channel = "";
            }
        }
        return base + "/news/" + channel;
    }
}
