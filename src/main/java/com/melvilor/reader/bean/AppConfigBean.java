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

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        //阅读多久可获得奖励(秒)
        private String duration;
        private int frequency;
        private String faqUrl;
        private String inviteUrl;
        private String registerInfoUrl;
        private AppVersionVoBean appVersionVo;

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public String getFaqUrl() {
            return faqUrl;
        }

        public void setFaqUrl(String faqUrl) {
            this.faqUrl = faqUrl;
        }

        public String getInviteUrl() {
            return inviteUrl;
        }

        public void setInviteUrl(String inviteUrl) {
            this.inviteUrl = inviteUrl;
        }

        public String getRegisterInfoUrl() {
            return registerInfoUrl;
        }

        public void setRegisterInfoUrl(String registerInfoUrl) {
            this.registerInfoUrl = registerInfoUrl;
        }

        public AppVersionVoBean getAppVersionVo() {
            return appVersionVo;
        }

        public void setAppVersionVo(AppVersionVoBean appVersionVo) {
            this.appVersionVo = appVersionVo;
        }

        public static class AppVersionVoBean {
            //按安装渠道区分的开关配置(JSON 字符串)
            private String configData;

            public String getConfigData() {
                return configData;
            }

            public void setConfigData(String configData) {
                this.configData = configData;
            }
        }
    }
}
