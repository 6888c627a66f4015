/*
 * Read-only holder for the app configuration response. It has a code and message plus a data block
 * with the reward duration, a frequency value, three page URLs and a nested version object. That
 * object's configData is itself a JSON string that must be parsed a second time.
 */
package com.melvilor.reader.bean;

/**
 * App 配置: {"code","data":{"duration","frequency","faqUrl","inviteUrl","registerInfoUrl",
 * "appVersionVo":{"configData"}}}
 */
public class AppConfigBean {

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
        //阅读多久可获得奖励(秒)
        private String duration;
        private int frequency;
        private String faqUrl;
        private String inviteUrl;
        private String registerInfoUrl;
        private AppVersionVoBean appVersionVo;

        /**
         * The duration is text, not a number, so any arithmetic needs a parse first.
         */
        public String getDuration() {
            return duration;
        }

        public int getFrequency() {
            return frequency;
        }

        public String getFaqUrl() {
            return faqUrl;
        }

        public String getInviteUrl() {
            return inviteUrl;
        }

        public String getRegisterInfoUrl() {
            return registerInfoUrl;
        }

        /**
         * Null when the response has no appVersionVo, so reading configData needs a null check at
         * each level.
         */
        public AppVersionVoBean getAppVersionVo() {
            return appVersionVo;
        }

        public static class AppVersionVoBean {
            //按安装渠道区分的开关配置(JSON 字符串)
            private String configData;

            public String getConfigData() {
                return configData;
            }
        }
    }
}
