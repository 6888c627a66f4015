/*
 * Reading-history response that can be passed between Android components as a Parcelable. The
 * outer bean carries a code, a message and a list of entries, and each entry wraps one news item
 * as a raw JSON string. Writing and reading must stay in the same order (code, message, then the
 * typed list), or the fields come back shifted.
 */
package com.melvilor.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 阅读历史: {"code","message","data":[{"data": NewsBean.DataBean 的 JSON 字符串}]}
 */
public class HistoryNewsBean implements Parcelable {

    private String code;
    private String message;
    private List<DataBean> data;

    public HistoryNewsBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected HistoryNewsBean(Parcel in) {
        code = in.readString();
        message = in.readString();
        // createTypedArrayList pairs with writeTypedList; a null list written there reads back as
        // null.
        data = in.createTypedArrayList(DataBean.CREATOR);
    }

    public static final Creator<HistoryNewsBean> CREATOR = new Creator<HistoryNewsBean>() {
        @Override
        public HistoryNewsBean createFromParcel(Parcel in) {
            return new HistoryNewsBean(in);
        }

        @Override
        public HistoryNewsBean[] newArray(int size) {
            return new HistoryNewsBean[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
        dest.writeTypedList(data);
    }

    public static class DataBean implements Parcelable {
        //一条新闻(NewsBean.DataBean)的 JSON
        private String data;

        public DataBean() {
        }

        protected DataBean(Parcel in) {
            // Keeps the entry as its JSON text; turning it into a news object is left to whoever
            // reads getData.
            data = in.readString();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public String getData() {
            return data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(data);
        }
    }
}
