/*
 * Maps the common code, message and data answer, keeping data as a raw JSON tree so that its shape
 * is decided only when it is read.
 */
package com.melvilor.reader.bean;

import com.google.gson.JsonElement;

/**
 * 通用应答: {"code","message","data"}，data 可能是对象，也可能是一段文字
 */
public class SmsBean {

    private String code;
    private String message;
    private JsonElement data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 对象/数组的 toString() 是可以再解析的 JSON，文字或数字原样返回，没有 data 时为 null
     */
    public Object getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // A number such as 5 comes back as the string "5".
        if (data.isJsonPrimitive()) {
            return data.getAsString();
        }
        return data;
    }
}
