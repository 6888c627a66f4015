/*
 * One leaderboard row built in code: an avatar resource id, a display name and the coin text, all
 * fixed at construction.
 */
package com.melvilor.reader.bean;

/**
 * 排行榜的一行: 头像、(打码的)手机号、金币文字
 */
public class RankBean {

    private int avatar;
    private String name;
    private String coin;

    public RankBean(int avatar, String name, String coin) {
        this.avatar = avatar;
        this.name = name;
        this.coin = coin;
    }

    public String getName() {
        return name;
    }

    public String getCoin() {
        return coin;
    }
}
