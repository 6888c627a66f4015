package com.melvilor.reader.bean;

import java.util.List;

/**
 * 广告列表 (queryAdvList): {"data":[{"id","createDate","advTitle","advUrl","advImgs"}]}
 */
public class AdvBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String createDate;
        private String advTitle;
        private String advUrl;
        //多张图片以逗号分隔
        private String advImgs;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getAdvTitle() {
            return advTitle;
        }

        public void setAdvTitle(String advTitle) {
            this.advTitle = advTitle;
        }

        public String getAdvUrl() {
            return advUrl;
        }

        public void setAdvUrl(String advUrl) {
            this.advUrl = advUrl;
        }

        public String getAdvImgs() {
            return advImgs;
        }

        public void setAdvImgs(String advImgs) {
            this.advImgs = advImgs;
        }
    }
}
