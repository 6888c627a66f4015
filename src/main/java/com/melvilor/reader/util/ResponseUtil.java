/*
 * Tests server answers and lists for emptiness, and checks a body for the error marker.
 */
package com.melvilor.reader.util;

import com.melvilor.reader.constant.AppConstants;

import java.util.List;

/**
 * 服务端应答的判断
 */
public class ResponseUtil {

    public static boolean isEmpty(String body) {
        // A body of only whitespace counts as empty.
        return body == null || body.trim().length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    //没有内容，或是服务端的错误页
    public static boolean isError(String body) {
        // An empty body counts as an error before the marker is searched for.
        return isEmpty(body) || body.contains(AppConstants.ERROR_MARKER);
    }
}
