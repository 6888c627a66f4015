/*
 * Maps the personal info answer: a status code and message, and under data the balance, coins,
 * invited count, rate and the three first-time task states. Gson fills the private fields by name,
 * and there are no setters.
 */
package com.melvilor.reader.bean;

/**
 * 个人信息: {"code","message","data":{"balance","gold","students","rate",
 * "appUserVo":{"firstShare","firstInvite","firstRead"}}}
 */
public class OwnInfoBean {

    /**
     * Kept as text, so callers compare it as a string.
     */
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        //零钱
        private String balance;
        //金币
        private String gold;
        //徒弟数
        private int students;
        //兑换比例
        private String rate;
        /**
         * Null when the answer has no appUserVo object, so callers of getAppUserVo() must check
         * it.
         */
        private AppUserVoBean appUserVo;

        public String getBalance() {
            return balance;
        }

        public String getGold() {
            return gold;
        }

        public int getStudents() {
            return students;
        }

        public String getRate() {
            return rate;
        }

        public AppUserVoBean getAppUserVo() {
            return appUserVo;
        }

        public static class AppUserVoBean {
            //首次分享、首次邀请、首次阅读的状态
            private int firstShare;
            /**
             * A missing key leaves these int fields at 0, the same as an explicit 0, so an absent
             * state and a zero state cannot be told apart.
             */
            private int firstInvite;
            private int firstRead;

            public int getFirstShare() {
                return firstShare;
            }

            public int getFirstInvite() {
                return firstInvite;
            }

            public int getFirstRead() {
                return firstRead;
            }
        }
    }
}
