/*
 * Maps the coin leaderboard answer: under data, the total sum and a list of phone number and coin
 * entries, filled by Gson.
 */
package com.melvilor.reader.bean;

import java.util.List;

/**
 * 金币排行榜: {"data":{"sum","list":[{"phoneNum","gold"}]}}
 */
public class RankListBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        //已提现总额
        private String sum;
        private List<ListBean> list;

        public String getSum() {
            return sum;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String phoneNum;
            /**
             * Integer rather than int, so a missing gold stays null; unboxing it without a check
             * would throw.
             */
            private Integer gold;

            public String getPhoneNum() {
                return phoneNum;
            }

            public Integer getGold() {
                return gold;
            }
        }
    }
}
