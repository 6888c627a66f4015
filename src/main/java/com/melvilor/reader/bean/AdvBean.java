/*
 * Read-only holder for the advertisement list response, with one DataBean per advertisement giving
 * its id, creation date, title, link and images. The class has no setters, so every field stays
 * null unless set by field-level mapping.
 */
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

        public String getCreateDate() {
            return createDate;
        }

        public String getAdvTitle() {
            return advTitle;
        }

        public String getAdvUrl() {
            return advUrl;
        }

        public String getAdvImgs() {
            return advImgs;
        }
    }
}
