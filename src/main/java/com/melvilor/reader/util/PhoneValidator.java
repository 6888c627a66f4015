/*
 * Accepts an 11-digit mobile number whose first digit is 1 and whose second digit is 3 to 9.
 */
package com.melvilor.reader.util;

import java.util.regex.Pattern;

/**
 * 手机号码校验: 11 位，以 13-19 开头
 */
public class PhoneValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValid(String phone) {
        // Surrounding spaces are trimmed first, so " 13800138000 " passes; null fails.
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }
}
