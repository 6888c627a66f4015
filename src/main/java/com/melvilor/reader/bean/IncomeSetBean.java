/*
 * Read-only holder for the list of withdrawal amounts. Each entry is Serializable, so it can
 * travel in an Intent or Bundle, and its saleFlag tells whether that amount is out of stock.
 */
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

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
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

        public String getIncome() {
            return income;
        }
    }
}
