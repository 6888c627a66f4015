package com.melvilor.reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 提现额度列表: {"code","message","data":[{"saleFlag","income"}]}
 */
public class IncomeSetBean {

    private String code;
    private String message;
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        //1、3 表示该额度缺货
        private int saleFlag;
        //提现额度(整数文本)
        private String income;

        public int getSaleFlag() {
            return saleFlag;
        }

        public void setSaleFlag(int saleFlag) {
            this.saleFlag = saleFlag;
        }

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }
    }
}
