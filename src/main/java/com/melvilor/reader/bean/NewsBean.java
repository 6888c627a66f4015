/*
 * Holds a news list as Gson reads it from JSON: the outer object carries the list under data, and
 * each DataBean is one article with its key, link, title, date, author and up to three thumbnail
 * addresses. Gson fills fields by their names, so each field name must stay equal to its JSON key.
 * DataBean is Serializable, and its toString() writes the object back out as JSON.
 */
package com.melvilor.reader.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻列表: {"data":[{"pk","url","title","date","author_name","thumbnail_pic_s",
 * "thumbnail_pic_s2","thumbnail_pic_s3"}]}
 */
public class NewsBean {

    /**
     * Stays null when the JSON has no data key, so callers must check it before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * Fixed, so a serialized DataBean stays readable as long as the fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        //主键
        private String pk;
        private String url;
        private String title;
        private String date;
        /**
         * The snake case names match the JSON keys; renaming a field, even to camel case, leaves
         * it null after parsing.
         */
        private String author_name;
        private String thumbnail_pic_s;
        private String thumbnail_pic_s2;
        private String thumbnail_pic_s3;

        public String getPk() {
            return pk;
        }

        public void setPk(String pk) {
            this.pk = pk;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public void setAuthor_name(String author_name) {
            this.author_name = author_name;
        }

        public String getThumbnail_pic_s() {
            return thumbnail_pic_s;
        }

        public void setThumbnail_pic_s(String thumbnail_pic_s) {
            this.thumbnail_pic_s = thumbnail_pic_s;
        }

        public String getThumbnail_pic_s2() {
            return thumbnail_pic_s2;
        }

        public void setThumbnail_pic_s2(String thumbnail_pic_s2) {
            this.thumbnail_pic_s2 = thumbnail_pic_s2;
        }

        public String getThumbnail_pic_s3() {
            return thumbnail_pic_s3;
        }

        public void setThumbnail_pic_s3(String thumbnail_pic_s3) {
            this.thumbnail_pic_s3 = thumbnail_pic_s3;
        }

        //阅读记录以这段 JSON 上传，查询历史时再由 Gson 读回
        @Override
        public String toString() {
            // Makes a new Gson on each call; null fields are left out of the output, because Gson
            // skips nulls by default.
            return new Gson().toJson(this);
        }
    }
}
