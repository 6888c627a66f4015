/*
 * Read-only holder for one income record with its type, amount, remark and date, all kept as text
 * as received; amounts need parsing before any arithmetic.
 */
package com.melvilor.reader.bean;

/**
 * 收益明细中的一条: {"type","amount","remark","createDate"}
 */
public class IncomeDetailBean {

    //收益类型(金币/零钱/提现)
    private String type;
    //数额
    private String amount;
    //说明
    private String remark;
    //时间
    private String createDate;

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateDate() {
        return createDate;
    }
}
