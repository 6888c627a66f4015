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

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        //已提现总额
        private String sum;
        private List<ListBean> list;

        public String getSum() {
            return sum;
        }

        public void setSum(String sum) {
            this.sum = sum;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String phoneNum;
            private Integer gold;

            public String getPhoneNum() {
                return phoneNum;
            }

            public void setPhoneNum(String phoneNum) {
                this.phoneNum = phoneNum;
            }

            public Integer getGold() {
                return gold;
            }

            public void setGold(Integer gold) {
                this.gold = gold;
            }
        }
    }
}
